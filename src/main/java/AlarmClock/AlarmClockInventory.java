/*
 * Editable copy of one clock's enabled flag, ring ticks, pitch and sound, read from the same
 * AlarmClocks/<uuid>.yml file as AlarmClockBlock. The handler changes it through the setters while
 * a player's menu is open, then copies it into the live block and saves it when the menu closes.
 */
package AlarmClock;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AlarmClockInventory
{

	private boolean enabled;
	/**
	 * Day time to ring, kept by the menu between 0 and 23900 in steps of 100.
	 */
	private int ringTicks;
	/**
	 * Pitch, kept by the menu between 0 and 2 and rounded to one decimal place.
	 */
	private double ringPitch;
	private String ringSound;
	
	public AlarmClockInventory(String uuid)
	{
		File file = new File(Main.getInstance().getDataFolder(), "AlarmClocks/" + uuid + ".yml");
		FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);
		this.enabled = fileConfiguration.getBoolean("Enabled");
		this.ringTicks = fileConfiguration.getInt("RingTicks");
		this.ringPitch = fileConfiguration.getDouble("RingPitch");
		this.ringSound = fileConfiguration.getString("RingSound");
	}
	
	public int getRingTicks()
	{
		return ringTicks;
	}
	
	public double getRingPitch()
	{
		return ringPitch;
	}
	
	public String getRingSound() 
	{
		return ringSound;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setRingTicks(int ringTicks)
	{
		this.ringTicks = ringTicks;
	}
	
	public void setRingPitch(double ringPitch)
	{
		this.ringPitch = ringPitch;
	}
	
	public void setRingSound(String ringSound)
	{
		this.ringSound = ringSound;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
}
