/*
 * Holds one alarm clock's settings, loaded from AlarmClocks/<uuid>.yml in the plugin data folder,
 * together with its ringing state while the server runs. AlarmClockHandler keys these objects by
 * block location and compares getRingTicks with world time. It then uses the ringing flag and
 * currentFullTime to decide how long the sound repeats. When a player closes the clock's menu,
 * update copies the edits back from an AlarmClockInventory.
 */
package AlarmClock;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AlarmClockBlock
{
	
	/**
	 * World full time recorded when ringing starts; the handler stops the ringing once full time
	 * passes this value plus ringRepeatTicks.
	 */
	private long currentFullTime;
	/**
	 * Day time, in the scale of World.getTime, at which the clock starts ringing.
	 */
	private int ringTicks;
	private int ringRepeatTicks;
	private double ringPitch;
	private double ringVolume;
	private String ringSound;
	private boolean enabled;
	private World world;
	private boolean ringing;
	private Location location;
	
	public AlarmClockBlock(String uuid)
	{
		File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");
		FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);
		this.ringTicks = fileConfiguration.getInt("RingTicks");
		this.ringRepeatTicks = fileConfiguration.getInt("RingRepeatTicks");
		this.ringPitch = fileConfiguration.getDouble("RingPitch");
		this.ringVolume = fileConfiguration.getDouble("RingVolume");
		this.enabled = fileConfiguration.getBoolean("Enabled");
		this.ringSound = fileConfiguration.getString("RingSound");
		this.world = Bukkit.getWorld(fileConfiguration.getString("Location.World"));
		int x = fileConfiguration.getInt("Location.X");
		int y = fileConfiguration.getInt("Location.Y");
		int z = fileConfiguration.getInt("Location.Z");
		// When the named world is not loaded, location stays null.
		if(world != null)
			this.location = new Location(world, x, y, z);
	}
	
	public long getCurrentFullTime()
	{
		return currentFullTime;
	}
	
	public int getRingTicks()
	{
		return ringTicks;
	}
	
	public int getRingRepeatTicks()
	{
		return ringRepeatTicks;
	}
	
	public double getRingPitch()
	{
		return ringPitch;
	}
	
	public double getRingVolume()
	{
		return ringVolume;
	}
	
	public String getRingSound() 
	{
		return ringSound;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public World getWorld()
	{
		return world;
	}

	
	public void setRinging(boolean ringing)
	{
		this.ringing = ringing;
	}
	
	public boolean isRinging()
	{
		return ringing;
	}
	
	public Location getLocation()
	{
		return location;
	}
	
	public void setCurrentFullTime(long currentFullTime)
	{
		this.currentFullTime = currentFullTime;
	}
	
	
	/**
	 * Copies ticks, pitch, sound and the enabled flag from the menu copy; volume and repeat ticks
	 * keep the values read from the file.
	 */
	public void update(AlarmClockInventory alarmClockInventory)
	{
		this.ringTicks = alarmClockInventory.getRingTicks();
		this.ringPitch = alarmClockInventory.getRingPitch();
		this.ringSound = alarmClockInventory.getRingSound();
		this.enabled = alarmClockInventory.isEnabled();
		// Disabling a clock that is ringing clears its flag, and the handler's sound loop then
		// drops it from its ringing list without playing.
		if(!enabled && isRinging())
			this.setRinging(false);
	}
}
