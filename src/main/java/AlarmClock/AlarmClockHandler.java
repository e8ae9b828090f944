/*
 * Tracks placed alarm-clock skull blocks, rings each one at its set day time and lets players edit
 * it in a chest menu. The constructor schedules three tasks: a one-off load of every saved clock
 * file, a once-per-second check that starts ringing, and a 4-tick loop that plays the sound until
 * the repeat window ends. The place, break and explode handlers keep block metadata, the
 * alarmClockBlocks map and the saved files in step. Opening a clock records the player's location
 * and an AlarmClockInventory edit copy. Menu clicks change that copy, and closing the menu pushes
 * it into the live block and saves it.
 */
package AlarmClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class AlarmClockHandler implements Listener
{
	
	/**
	 * Maps each player with an open clock menu to that clock's block location; having an entry
	 * means a menu is open and blocks opening a second one.
	 */
	private Map<Player, Location> interactLocation = new HashMap<Player, Location>();
	/**
	 * Per-player edit copy of the clock's settings, changed by menu clicks and applied only when
	 * the menu closes.
	 */
	private Map<Player, AlarmClockInventory> inventoryAlarmClocks = new HashMap<Player, AlarmClockInventory>();
	/**
	 * Live clocks keyed by block location, so look-ups need an equal world and coordinates.
	 */
	private Map<Location, AlarmClockBlock> alarmClockBlocks = new HashMap<Location, AlarmClockBlock>();
	/**
	 * Clocks whose sound is playing right now, walked by the 4-tick sound loop.
	 */
	private List<AlarmClockBlock> ringingAlarmClocks = new ArrayList<AlarmClockBlock>();
	private DecimalFormat decimalDoubleFormat = new DecimalFormat("0.0");
	
	public AlarmClockHandler()
	{
		File folder = new File(Main.getInstance().getDataFolder(), "AlarmClocks");
		if(!folder.exists())
			folder.mkdirs();
		
		// Waits LoadDelay seconds, multiplied by 20 ticks, before scanning; a file whose world is
		// not loaded at that moment is skipped and not retried.
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				for(File file : folder.listFiles())
				{
					FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);
					String world = fileConfiguration.getString("Location.World");
					World bukkitWorld = Bukkit.getWorld(world);
					if(bukkitWorld != null)
					{
						int x = fileConfiguration.getInt("Location.X");
						int y = fileConfiguration.getInt("Location.Y");
						int z = fileConfiguration.getInt("Location.Z");
						Location location = new Location(bukkitWorld, x, y, z);
						// Tags the block with the uuid taken from the file name, so the click and
						// break handlers can find the clock's file again.
						location.getBlock().setMetadata("AlarmClockBlock", new FixedMetadataValue(Main.getInstance(), file.getName().replace(".yml", "")));
						alarmClockBlocks.put(location, new AlarmClockBlock(file.getName().replace(".yml", "")));
					}
				}
			}
		}.runTaskLater(Main.getInstance(), 20 * Main.getInstance().getConfiguration().getInteger("LoadDelay"));
		
		// Runs every 20 ticks; the window that passes both checks below is 30 ticks wide, so with
		// time advancing one tick per server tick at least one run falls inside it.
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				for(AlarmClockBlock alarmClockBlock : alarmClockBlocks.values())
				{
					// A clock starts ringing only if day time is at or past ringTicks, inside the
					// isSimilarTime window, not already ringing and enabled; for ringTicks 6000
					// this means day time 6000 to 6029.
					if(alarmClockBlock.getWorld().getTime() >= alarmClockBlock.getRingTicks())
						if(isSimilarTime(alarmClockBlock))
							if(!alarmClockBlock.isRinging())
								if(alarmClockBlock.isEnabled())
								{
									alarmClockBlock.setRinging(true);
									// Stores full time rather than day time, because full time
									// keeps growing across midnight while day time wraps back to
									// zero.
									alarmClockBlock.setCurrentFullTime(alarmClockBlock.getWorld().getFullTime());
									ringingAlarmClocks.add(alarmClockBlock);
								}
				}
			}
		}.runTaskTimer(Main.getInstance(), 20, 20);
		
		// Plays or ends the sound every 4 ticks for each ringing clock.
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				for(int i = 0; i < ringingAlarmClocks.size(); i++)
				{
					AlarmClockBlock alarmClockBlock = ringingAlarmClocks.get(i);
					if(alarmClockBlock.isRinging())
					{
						String sound = alarmClockBlock.getRingSound();
						long worldTime = alarmClockBlock.getWorld().getFullTime();
						long time = alarmClockBlock.getCurrentFullTime() + alarmClockBlock.getRingRepeatTicks();
						// Example: start 1000 and repeat 200 keep the sound playing while full
						// time is at most 1200; the first run after that clears the flag and drops
						// the clock.
						if(worldTime > time)
						{
							alarmClockBlock.setRinging(false);
							ringingAlarmClocks.remove(alarmClockBlock);
						}
						else
							alarmClockBlock.getWorld().playSound(alarmClockBlock.getLocation(), Sound.valueOf(sound), (float)alarmClockBlock.getRingVolume(), (float)alarmClockBlock.getRingPitch());
					}
					else
						ringingAlarmClocks.remove(alarmClockBlock);
				}
			}
		}.runTaskTimer(Main.getInstance(), 4, 4);
	}
	
	@EventHandler(ignoreCancelled = true)
	public void clickAlarmClock(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();
		// Reacts only to a right-click on a skull by a player who has no clock menu open.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK)
			if(e.getClickedBlock() != null)
				if(e.getClickedBlock().getType() == Material.SKULL)
					if(!interactLocation.containsKey(player))
					{
						// The configuration call decides whether a menu opens; the tracking state
						// is created only in that case.
						boolean opened = Main.getInstance().getConfiguration().openAlarmClock(player, e.getClickedBlock().getLocation());
						if(opened)
						{
							// Reads the uuid tag that placeAlarmClock or the load task set on the
							// block.
							String uuid = e.getClickedBlock().getMetadata("AlarmClockBlock").get(0).asString();
							interactLocation.put(player, e.getClickedBlock().getLocation());
							inventoryAlarmClocks.put(player, new AlarmClockInventory(uuid));
						}
					}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void placeAlarmClock(BlockPlaceEvent e)
	{
		ItemStack itemStack = e.getItemInHand();
		if(itemStack.getType() == Material.SKULL_ITEM)
		{
			// A placed skull counts as a clock only if the item's NBT parses as a JSON object with
			// an AlarmClockOwner entry; otherwise the method returns and the skull stays an
			// ordinary block.
			String nbtTags = ItemStackUtils.getNBTTags(itemStack);
			if(nbtTags == null)
				return;
			JsonElement element = new JsonParser().parse(nbtTags);
			if(element == null)
				return;
			if(!(element instanceof JsonObject))
				return;
			JsonObject jsonObject = element.getAsJsonObject();
			if(jsonObject == null)
				return;
			JsonElement jsonElement = jsonObject.get("AlarmClockOwner");
			if(jsonElement == null)
				return;
			String uuid = jsonElement.getAsString();	
			if(uuid != null)
			{
				e.getBlock().setMetadata("AlarmClockBlock", new FixedMetadataValue(Main.getInstance(), uuid));
				// logDefaultAlarmClock runs before the AlarmClockBlock constructor, which reads
				// AlarmClocks/<uuid>.yml.
				Main.getInstance().getConfiguration().logDefaultAlarmClock(e.getBlock().getLocation());
				alarmClockBlocks.put(e.getBlock().getLocation(), new AlarmClockBlock(uuid));
			}
		}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void breakAlarmClock(BlockBreakEvent e)
	{
		if(e.getBlock().getType() == Material.SKULL)
		{
			// unlogAlarmClock returning true marks the skull as a clock; only then is the normal
			// drop replaced.
			boolean removed = Main.getInstance().getConfiguration().unlogAlarmClock(e.getBlock());
			if(removed)
			{
				// Cancelling the event and setting the block to air prevents the normal skull
				// drop, so the clock item below is the only drop.
				e.setCancelled(true);
				e.getBlock().setType(Material.AIR);
				if(e.getPlayer().getGameMode() != GameMode.CREATIVE)
				{
					// The dropped item carries AlarmClockOwner with this block's uuid, the tag
					// placeAlarmClock reads back. The metadata must be read here, before
					// removeMetadata clears it.
					ItemStack alarmClockItem = ItemStackUtils.getTexturedNBTItem(1, Main.getInstance().getConfiguration().getMessage("ItemName"), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjg2YjlkNThiY2QxYTU1NWY5M2U3ZDg2NTkxNTljZmQyNWI4ZGQ2ZTliY2UxZTk3MzgyMjgyNDI5MTg2MiJ9fX0=", "{AlarmClockOwner:\"" + e.getBlock().getMetadata("AlarmClockBlock").get(0).asString() + '"' + "}");
					e.getBlock().getWorld().dropItem(e.getBlock().getLocation(), alarmClockItem);
				}
				alarmClockBlocks.remove(e.getBlock().getLocation());
				e.getBlock().removeMetadata("AlarmClockBlock", Main.getInstance());
			}
		}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void explodeAlarmClock(BlockExplodeEvent e)
	{
		for(int i = 0; i < e.blockList().size(); i++)
		{
			Block block = e.blockList().get(i);
			if(block.getType() == Material.SKULL)
			{
				boolean removed = Main.getInstance().getConfiguration().unlogAlarmClock(block);
				if(removed)
				{
					// Taking the clock out of the explosion's list stops the explosion from
					// breaking it, since this code clears it and drops the item instead.
					e.blockList().remove(block);
					// Stepping the index back keeps the block that shifted into slot i from being
					// skipped; with [A, clock, B], removing the clock at 1 moves B to 1, i becomes
					// 0, and the loop increment returns to 1.
					i--;
					block.setType(Material.AIR);
					ItemStack alarmClockItem = ItemStackUtils.getTexturedNBTItem(1, Main.getInstance().getConfiguration().getMessage("ItemName"), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjg2YjlkNThiY2QxYTU1NWY5M2U3ZDg2NTkxNTljZmQyNWI4ZGQ2ZTliY2UxZTk3MzgyMjgyNDI5MTg2MiJ9fX0=", "{AlarmClockOwner:\"" + block.getMetadata("AlarmClockBlock").get(0).asString() + '"' + "}");
					block.getWorld().dropItem(block.getLocation(), alarmClockItem);
					alarmClockBlocks.remove(block.getLocation());
					block.removeMetadata("AlarmClockBlock", Main.getInstance());
				}
			}
		}
	}
		
	@EventHandler(ignoreCancelled = true)
	public void explodeAlarmClock(EntityExplodeEvent e)
	{
		// Handles entity explosions in the same steps as block explosions, so the two methods must
		// be changed together.
		for(int i = 0; i < e.blockList().size(); i++)
		{
			Block block = e.blockList().get(i);
			if(block.getType() == Material.SKULL)
			{
				boolean removed = Main.getInstance().getConfiguration().unlogAlarmClock(block);
				if(removed)
				{
					e.blockList().remove(block);
					i--;
					block.setType(Material.AIR);
					ItemStack alarmClockItem = ItemStackUtils.getTexturedNBTItem(1, Main.getInstance().getConfiguration().getMessage("ItemName"), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjg2YjlkNThiY2QxYTU1NWY5M2U3ZDg2NTkxNTljZmQyNWI4ZGQ2ZTliY2UxZTk3MzgyMjgyNDI5MTg2MiJ9fX0=", "{AlarmClockOwner:\"" + block.getMetadata("AlarmClockBlock").get(0).asString() + '"' + "}");
					block.getWorld().dropItem(block.getLocation(), alarmClockItem);
					alarmClockBlocks.remove(block.getLocation());
					block.removeMetadata("AlarmClockBlock", Main.getInstance());
				}
			}
		}
	}
	
	@EventHandler
	public void clickAlarmClockInventory(InventoryClickEvent e)
	{
		if(e.getCurrentItem() == null)
			return;
		Player player = (Player)e.getWhoClicked();
		if(e.getInventory().getName().equals(Main.getInstance().getConfiguration().getMessage("InventoryName")))
		{
			// Cancels every click while the menu is on top, including clicks in the player's own
			// inventory, so no items move; only clicks inside the menu itself change settings.
			e.setCancelled(true);
			if(e.getClickedInventory().getName().equals(Main.getInstance().getConfiguration().getMessage("InventoryName")))
    		{
				Inventory inventory = e.getClickedInventory();
				AlarmClockInventory inventoryAlarmClock = inventoryAlarmClocks.get(player);
				
				// Slots 10/28 lower/raise ring time by 100 ticks, kept within 0..23900 (day time
				// never reaches 24000), and slot 19 shows the result.
				if(e.getSlot() == 10)
				{
					int newRingTicks = inventoryAlarmClock.getRingTicks() - 100;
					if(newRingTicks < 0)
						newRingTicks = 0;
					inventoryAlarmClock.setRingTicks(newRingTicks);
					inventory.setItem(19, ItemStackUtils.getItem(Material.WATCH, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentTicks").replace("%ticks%", String.valueOf(inventoryAlarmClock.getRingTicks()))));
				}
				
				if(e.getSlot() == 28)
				{
					int newRingTicks = inventoryAlarmClock.getRingTicks() + 100;
					if(newRingTicks > 23900)
						newRingTicks = 23900;
					inventoryAlarmClock.setRingTicks(newRingTicks);
					inventory.setItem(19, ItemStackUtils.getItem(Material.WATCH, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentTicks").replace("%ticks%", String.valueOf(inventoryAlarmClock.getRingTicks()))));
				}
				
				// Slots 12 and 30 lower and raise pitch by 0.1 within 0 to 2, and slot 21 shows
				// the result.
				if(e.getSlot() == 12)
				{
					double newRingPitch = inventoryAlarmClock.getRingPitch() - 0.1D;
					if(newRingPitch < 0.0D)
						newRingPitch = 0.0D;
					// Formatting with "0.0" rounds away double drift; for example, 0.2 + 0.1 gives
					// 0.30000000000000004 and becomes "0.3". The comma is replaced because
					// DecimalFormat uses the default locale's decimal separator, which
					// Double.parseDouble would reject.
					inventoryAlarmClock.setRingPitch(Double.parseDouble(decimalDoubleFormat.format(newRingPitch).replace(",", ".")));
					inventory.setItem(21, ItemStackUtils.getItem(Material.NOTE_BLOCK, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentPitch").replace("%pitch%", String.valueOf(inventoryAlarmClock.getRingPitch()))));
				}
				
				if(e.getSlot() == 30)
				{
					double newRingPitch = inventoryAlarmClock.getRingPitch() + 0.1D;
					if(newRingPitch > 2.0D)
						newRingPitch = 2.0D;
					inventoryAlarmClock.setRingPitch(Double.parseDouble(decimalDoubleFormat.format(newRingPitch).replace(",", ".")));
					inventory.setItem(21, ItemStackUtils.getItem(Material.NOTE_BLOCK, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentPitch").replace("%pitch%", String.valueOf(inventoryAlarmClock.getRingPitch()))));
				}
				
				if(e.getSlot() == 14)
				{
					// Slots 14 and 32 step to the previous and next sound in the configuration's
					// order, and slot 23 shows the choice.
					String newRingSound = Main.getInstance().getConfiguration().getPreviousSound(inventoryAlarmClock.getRingSound());
					inventoryAlarmClock.setRingSound(newRingSound);
					inventory.setItem(23, ItemStackUtils.getItem(Material.RECORD_3, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentSound").replace("%sound%", newRingSound)));
				}
				
				if(e.getSlot() == 32)
				{
					String newRingSound = Main.getInstance().getConfiguration().getNextSound(inventoryAlarmClock.getRingSound());
					inventoryAlarmClock.setRingSound(newRingSound);
					inventory.setItem(23, ItemStackUtils.getItem(Material.RECORD_3, 1, 0, Main.getInstance().getConfiguration().getMessage("CurrentSound").replace("%sound%", newRingSound)));
				}
				
				if(e.getSlot() == 25)
				{
					// The item's data value is the toggle state: this branch writes 10 together
					// with ClockEnabled and 8 together with ClockDisabled.
					if(inventory.getItem(25).getData().getData() == 10)
					{
						inventoryAlarmClock.setEnabled(false);
						inventory.setItem(25, ItemStackUtils.getItem(Material.INK_SACK, 1, 8, Main.getInstance().getConfiguration().getMessage("ClockDisabled")));
					}
					else
					{
						inventoryAlarmClock.setEnabled(true);
						inventory.setItem(25, ItemStackUtils.getItem(Material.INK_SACK, 1, 10, Main.getInstance().getConfiguration().getMessage("ClockEnabled")));
					}
				}
    		}
		}
	}
	
	@EventHandler
	public void closeInventory(InventoryCloseEvent e)
	{
		// Matches the menu by its title and then saves the player's edits.
		if(e.getInventory().getName().equals(Main.getInstance().getConfiguration().getMessage("InventoryName")))
		{
			Player player = (Player)e.getPlayer();
			runInventoryUpdate(player);
		}
	}
	
	/**
	 * Closes every menu open on the clock at this location and stops the clock's ringing.
	 */
	public void closeInventory(Location location)
	{
		// Iterate over a copy: closing fires the close event, which removes entries from the map
		for(Map.Entry<Player, Location> entry : new HashMap<Player, Location>(interactLocation).entrySet())
			if(entry.getValue().equals(location))
				entry.getKey().closeInventory();
		if(alarmClockBlocks.containsKey(location))
		{
			AlarmClockBlock alarmClockBlock = alarmClockBlocks.get(location);
			alarmClockBlock.setRinging(false);
			if(ringingAlarmClocks.contains(alarmClockBlock))
				ringingAlarmClocks.remove(alarmClockBlock);
		}
	}
	
	private boolean isSimilarTime(AlarmClockBlock alarmClockBlock)
	{
		long time = alarmClockBlock.getWorld().getTime();
		int ringTicks = alarmClockBlock.getRingTicks();
		// The bounds are strict, so for ringTicks 6000 only day times 5971 to 6029 return true.
		if(time - 30 < ringTicks && time + 30 > ringTicks)
			return true;
		return false;
	}
	
	private void runInventoryUpdate(Player player)
	{
		// Does nothing for a player who has no clock menu open; this also makes a repeat call for
		// the same player harmless.
		if(interactLocation.containsKey(player))
		{
			AlarmClockInventory inventoryAlarmClock = inventoryAlarmClocks.get(player);
			
			Location location = interactLocation.get(player);
			// Throws if the clock at this location is not tracked.
			alarmClockBlocks.get(location).update(inventoryAlarmClock);
			
			// Saves the edited settings for the location after the live block has been updated.
			Main.getInstance().getConfiguration().logAlarmClock(location, inventoryAlarmClock);
			
			interactLocation.remove(player);
			inventoryAlarmClocks.remove(player);
		}
	}
	
	public void closeInventories()
	{
		// Iterate over a copy: runInventoryUpdate removes entries from the map
		for(Player player : new ArrayList<Player>(interactLocation.keySet()))
		{
			player.closeInventory();
			// If closeInventory already fired the close event, that event removed the entries, and
			// this call finds none and returns.
			runInventoryUpdate(player);
		}
	}
}
