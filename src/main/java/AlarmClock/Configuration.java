/*
 * Loads the plugin config into cached maps of colour-translated messages, the LoadDelay integer
 * and the sound list, and manages one YAML file per clock under AlarmClocks/<uuid>.yml in the data
 * folder. A clock block is identified by the string in its first "AlarmClockBlock" metadata value;
 * every per-clock method does nothing when that metadata is absent. logDefaultAlarmClock creates
 * or fills the file, logAlarmClock writes the settings held by an AlarmClockInventory,
 * openAlarmClock builds a 45-slot menu from the file, and unlogAlarmClock deletes it.
 * getPreviousSound and getNextSound step through the configured sound list with wraparound.
 */
package AlarmClock;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.MetadataValue;

public class Configuration {

    /**
     * Keys are the names under "Messages." without that prefix; values already have '&' codes
     * turned into section-sign colour codes.
     */
    private Map<String,String> messages = new HashMap<>();
    private Map<String,Integer> valuesInteger = new HashMap<>();
    private Map<String,List<String>> valuesStringList = new HashMap<>();
    private String prefix;

    /**
     * When reload is true the merged defaults are not saved back to the file.
     */
    public Configuration(final boolean reload) {

	// Re-reading the file first makes the values taken below match what is currently on disk.
	Main.getInstance().reloadConfig();

	// With copyDefaults on, any key missing from the file takes the default given below, both when
	// read and when saved.
	Main.getInstance().getConfig().options().copyDefaults(true);

	Main.getInstance().getConfig().addDefault("Prefix", "&7[&cAlarm Clock&7] ");

	Main.getInstance().getConfig().addDefault("Messages.InventoryName", "             Alarm Clock");
	Main.getInstance().getConfig().addDefault("Messages.ItemName", "&6Alarm Clock");
	Main.getInstance().getConfig().addDefault("Messages.CurrentTicks", "&6Current Ticks&7: &e%ticks%");
	Main.getInstance().getConfig().addDefault("Messages.CurrentPitch", "&6Current Pitch&7: &e%pitch%");
	Main.getInstance().getConfig().addDefault("Messages.CurrentSound", "&6Current Sound&7: &e%sound%");
	Main.getInstance().getConfig().addDefault("Messages.ClockEnabled", "&aEnabled");
	Main.getInstance().getConfig().addDefault("Messages.ClockDisabled", "&cDisabled");

	Main.getInstance().getConfig().addDefault("Values.LoadDelay", 0);
	Main.getInstance().getConfig().addDefault("Values.Sounds",Arrays.asList("BLOCK_NOTE_HARP","BLOCK_NOTE_SNARE"));

	// On first load the file is written so every default key appears on disk; on a reload the file
	// is left untouched.
	if (!reload) Main.getInstance().saveConfig();

	// '&' colour codes are translated, so "&7[" becomes "§7[".
	prefix = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Prefix"));

	messages.put("InventoryName", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.InventoryName")));
	messages.put("ItemName", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.ItemName")));
	messages.put("CurrentTicks", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.CurrentTicks")));
	messages.put("CurrentPitch", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.CurrentPitch")));
	messages.put("CurrentSound", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.CurrentSound")));
	messages.put("ClockEnabled", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.ClockEnabled")));
	messages.put("ClockDisabled", ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.ClockDisabled")));

		valuesInteger.put("LoadDelay", Main.getInstance().getConfig().getInt("Values.LoadDelay"));
		valuesStringList.put("Sounds", Main.getInstance().getConfig().getStringList("Values.Sounds"));

	}

	public String getPrefix() {
		return prefix;
	}

	public String getMessage(String path) {
		// The path must be one of the seven keys loaded in the constructor; any other key gets
		// null from the map and the replace call throws. A "%prefix%" placeholder inside a message
		// is filled with the translated prefix.
		return messages.get(path).replace("%prefix%", prefix);
	}

	public Integer getInteger(String path) {
		// Only "LoadDelay" is stored, so any other path returns null.
		return valuesInteger.get(path);
	}

	public List<String> getSounds() { return valuesStringList.get("Sounds"); }

	public void logDefaultAlarmClock(Location location) {

		// addDefault with copyDefaults fills only keys the file lacks, so an existing "Enabled:
		// true" survives while missing keys such as RingVolume are added. RingSound defaults to
		// the first configured sound, so the sound list must not be empty.
		if(location.getBlock().hasMetadata("AlarmClockBlock")) {

			final String uuid = location.getBlock().getMetadata("AlarmClockBlock").get(0).asString();

			final File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");
			final FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);

			fileConfiguration.options().copyDefaults(true);

			fileConfiguration.addDefault("Enabled", false);
			fileConfiguration.addDefault("RingTicks", 0);
			fileConfiguration.addDefault("RingRepeatTicks", 1000);
			fileConfiguration.addDefault("RingSound", getSounds().get(0));
			fileConfiguration.addDefault("RingVolume", 0.2d);
			fileConfiguration.addDefault("RingPitch", 1.0d);

			fileConfiguration.addDefault("Location.World", location.getWorld().getName());
			fileConfiguration.addDefault("Location.X", location.getBlockX());
			fileConfiguration.addDefault("Location.Y", location.getBlockY());
			fileConfiguration.addDefault("Location.Z", location.getBlockZ());


			try {
				fileConfiguration.save(file);
				// The reload after saving refreshes this local object only; it is discarded when
				// the method returns.
				fileConfiguration.load(file);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void logAlarmClock(Location location, AlarmClockInventory inventoryAlarmClock) {

		if(location.getBlock().hasMetadata("AlarmClockBlock")) {

			final String uuid = location.getBlock().getMetadata("AlarmClockBlock").get(0).asString();

			final File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");
			final FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);

			fileConfiguration.options().copyDefaults(true);

			// Only these four keys are overwritten; RingRepeatTicks, RingVolume and the location
			// keep whatever the file already held.
			fileConfiguration.set("Enabled", inventoryAlarmClock.isEnabled());
			fileConfiguration.set("RingTicks", inventoryAlarmClock.getRingTicks());
			fileConfiguration.set("RingPitch", inventoryAlarmClock.getRingPitch());
			fileConfiguration.set("RingSound", inventoryAlarmClock.getRingSound());

			try {
				fileConfiguration.save(file);
				fileConfiguration.load(file);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Returns false without opening anything when the block is not a clock, letting the caller
     * fall back to other handling.
     */
    public boolean openAlarmClock(Player player, Location location) {

        if(location.getBlock().hasMetadata("AlarmClockBlock")) {

            final String uuid = location.getBlock().getMetadata("AlarmClockBlock").get(0).asString();

            // 45 slots give five rows of nine; the title comes from the InventoryName message.
            final Inventory inventory = Bukkit.createInventory(null, 45, Main.getInstance().getConfiguration().getMessage("InventoryName"));

            final File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");

            final FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);

            // Missing keys read as false, 0, 0.0 and null respectively.
            final boolean enabled = fileConfiguration.getBoolean("Enabled");
            final int ringTicks = fileConfiguration.getInt("RingTicks");
            final double pitch = fileConfiguration.getDouble("RingPitch");
            final String sound = fileConfiguration.getString("RingSound");

            // Every slot is first filled with a blank pane (data 7); the slots set below then
            // overwrite that filler.
            for(int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, ItemStackUtils.getItem(Material.STAINED_GLASS_PANE,1,7," "));

            // Each setting is a column of three slots nine apart: a button above, a display item
            // in the middle row and a button below. Ticks use slots 10/19/28, pitch 12/21/30 and
            // sound 14/23/32.
            inventory.setItem(10, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§7- §e100 §7Ticks"));
            inventory.setItem(19, ItemStackUtils.getItem(Material.WATCH,1,0,getMessage("CurrentTicks").replace("%ticks%",String.valueOf(ringTicks))));
            inventory.setItem(28, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§7+ §e100 §7Ticks"));

            inventory.setItem(12, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§7- §e0.1"));
            inventory.setItem(21, ItemStackUtils.getItem(Material.NOTE_BLOCK,1,0,getMessage("CurrentPitch").replace("%pitch%",String.valueOf(pitch))));
            inventory.setItem(30, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§7+ §e0.1"));

            inventory.setItem(14, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§6▲"));
            inventory.setItem(23, ItemStackUtils.getItem(Material.RECORD_3,1,0,getMessage("CurrentSound").replace("%sound%",sound)));
            inventory.setItem(32, ItemStackUtils.getItem(Material.WOOD_BUTTON,1,0,"§6▼"));

            // Slot 25 shows ink sack data 10 with the enabled message or data 8 with the disabled
            // message.
            inventory.setItem(25, enabled ? ItemStackUtils.getItem(Material.INK_SACK,1,10,getMessage("ClockEnabled")) : ItemStackUtils.getItem(Material.INK_SACK,1,8,getMessage("ClockDisabled")));

            player.openInventory(inventory);

            return true;
        }
        return false;
    }

    public boolean unlogAlarmClock(Block block) {

		// Returns true for any clock block even when no file existed; the handler is asked to
		// close inventories tied to the block's location after the file is removed.
		if(block.hasMetadata("AlarmClockBlock")) {

			final String uuid = block.getMetadata("AlarmClockBlock").get(0).asString();
			final File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");

			if(file.exists()) {
				file.delete();
			}

			Main.getInstance().getAlarmClockHandler().closeInventory(block.getLocation());

			return true;
		}
		return false;
	}

	/**
	 * Scans the whole list without stopping, so with duplicates the last match decides. With
	 * [HARP, SNARE], "SNARE" gives HARP and "HARP" wraps to SNARE; an unknown sound falls back to
	 * the last entry. The list must not be empty, since the fallback reads index size-1.
	 */
	public String getPreviousSound(final String oldSound) {

    	final List<String> sounds = getSounds();

    	String previousSound = null;

		for(int i = 0; i < sounds.size(); i++) {
			final String sound = sounds.get(i);

			if(sound.equals(oldSound)) {
				if(i-1 >= 0) {
					previousSound = sounds.get(i-1);
				}
				else previousSound = sounds.get(sounds.size()-1);
			}
		}

		if(previousSound == null) previousSound = sounds.get(sounds.size()-1);

		return previousSound;
	}

	/**
	 * Mirrors getPreviousSound in the other direction: with [HARP, SNARE], "HARP" gives SNARE and
	 * "SNARE" wraps to HARP; an unknown sound falls back to the first entry, so the list must not
	 * be empty.
	 */
	public String getNextSound(final String oldSound) {

		final List<String> sounds = getSounds();

		String nextSound = null;

		for(int i = 0; i < sounds.size(); i++) {

			final String sound = sounds.get(i);

			if(sound.equals(oldSound)) {
				if(sounds.size() > i+1) {
					nextSound = sounds.get(i+1);
				}
				else nextSound = sounds.get(0);
			}
		}

		if(nextSound == null) nextSound = sounds.get(0);

		return nextSound;
	}

}
