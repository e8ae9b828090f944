/*
 * Plugin entry point that wires the pieces together. Enabling stores a static instance, loads item
 * utilities, builds the Configuration, then registers the AlarmClockHandler and the command
 * executor; disabling closes open clock inventories. Other classes reach the configuration and
 * handler through getInstance.
 */
package AlarmClock;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance;
    private Configuration configuration;
    private AlarmClockHandler alarmClockHandler;

    @Override
    public void onEnable() {
        // Must be set before reload, because the Configuration constructor calls
        // Main.getInstance().
        instance = this;

        ItemStackUtils.loadUtils();

        // false makes the first load save defaults to disk.
        reload(false);

        Bukkit.getPluginManager().registerEvents(alarmClockHandler = new AlarmClockHandler(),this);
        getCommand("alarmclock").setExecutor(new Commands());
    }

    @Override
    public void onDisable() {
        alarmClockHandler.closeInventories();
    }

    public static Main getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public AlarmClockHandler getAlarmClockHandler() {
        return alarmClockHandler;
    }

    public void reload(boolean reload) {
        // Replaces the whole Configuration object; the reload command calls this with true.
        configuration = new Configuration(reload);
    }
}
