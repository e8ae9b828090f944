/*
 * Handles the alarmclock command for senders holding the alarmclock.admin permission. With no
 * arguments it prints usage, "reload" rebuilds the plugin's Configuration, and "give <player>
 * <amount>" builds textured clock items and hands them to an online player. All messages use the
 * prefix and item name from the current Configuration.
 */
package AlarmClock;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Both the command name and the permission must match, otherwise the sender gets no reply
		// at all.
		if (cmd.getName().equalsIgnoreCase("alarmclock") && sender.hasPermission("alarmclock.admin")) {

			if (args.length == 0) {
				sender.sendMessage("§7/alarmclock give <player> <amount> §8| §9Give Clock's");
				sender.sendMessage("§7/alarmclock reload §8| §9Reload the configuration");
			}

			if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
				sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§aReloading the configuration..");
				Main.getInstance().reload(true);
				sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§aReloading complete.");
			}

			if (args.length == 3 && args[0].equalsIgnoreCase("give")) {

				final String playerName = args[1];
				final String amountValue = args[2];
				final int amount;

				// Any parse failure, for example "ten", reports the bad text and stops before the
				// player is looked up.
				try {
					amount = Integer.parseInt(amountValue);
				}
				catch (Exception e) {
					sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + amountValue + " §7is not a valid number");
					return false;
				}

				// getPlayerExact matches only a full name of an online player, so a partial name
				// such as "Ste" gives null.
				final Player player = Bukkit.getPlayerExact(playerName);

				if (player == null) {
					sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + playerName + " §7is not online!");
					return false;
				}

				// The amount becomes the stack size, and every give call writes a fresh random
				// UUID into the item's AlarmClockOwner NBT tag, so each batch carries its own
				// owner value.
				final ItemStack alarmClockItem = ItemStackUtils.getTexturedNBTItem(amount, Main.getInstance().getConfiguration().getMessage("ItemName"), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjg2YjlkNThiY2QxYTU1NWY5M2U3ZDg2NTkxNTljZmQyNWI4ZGQ2ZTliY2UxZTk3MzgyMjgyNDI5MTg2MiJ9fX0=", "{AlarmClockOwner:\"" + UUID.randomUUID().toString() + '"' + "}");
				// addItem returns the stacks that did not fit, keyed by argument index; they are
				// dropped at the player's location so a full inventory loses nothing.
				final Map<Integer,ItemStack> lostItems = player.getInventory().addItem(alarmClockItem);

				if (!lostItems.isEmpty()) {
					for (final ItemStack itemStack : lostItems.values()) {
						player.getWorld().dropItem(player.getLocation(), itemStack);
					}
				}

				// The raw amount text is echoed, so "05" is shown as "05x".
				sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + playerName + " §7received §6" + amountValue + "x §7( " + Main.getInstance().getConfiguration().getMessage("ItemName") + " §7)");

			}

		}

		return false;
	}

}
