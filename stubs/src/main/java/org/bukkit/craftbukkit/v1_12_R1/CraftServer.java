// Stand-in Minecraft 1.12 server (see README).
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, "world", run by ticks; plug-ins loaded from their plugin.yml; one console action a
 * line, as the README lists them.
 */
public class CraftServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final List<File> pluginFiles;
    private final World world;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public CraftServer(File folder, PrintStream out, File... pluginFiles) {
        this.folder = folder;
        this.out = out;
        this.pluginFiles = Arrays.asList(pluginFiles);
        world = new World("world", out);
        Bukkit.setServer(this);
    }

    /** Runs in the server's folder: enables plugins/*.jar, then reads actions until stop. */
    public static void main(String[] args) throws Exception {
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        CraftServer server = new CraftServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"), jars == null ? new File[0] : jars);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do line = in.readLine(); while (server.console(line == null ? "stop" : line));
    }

    public void enable() throws Exception {
        for (File file : pluginFiles) {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Map<?, ?> description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            Map<String, PluginCommand> pluginCommands = new HashMap<>();
            Map<?, ?> declared = (Map<?, ?>) description.get("commands");
            for (Map.Entry<?, ?> entry : declared == null ? new HashMap<>().entrySet() : declared.entrySet()) {
                // Only the usage of each command is read from plugin.yml. Aliases, permission and
                // description are ignored here, so a command answers only to its declared name,
                // unlike on the server.
                Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
                pluginCommands.put(entry.getKey().toString(), new PluginCommand(entry.getKey().toString(), usage == null ? null : usage.toString()));
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
            plugin.init(new File(folder, "plugins/" + description.get("name")), pluginCommands);
            commands.putAll(pluginCommands);
            plugins.add(plugin);
            out.println("Enabling " + description.get("name") + " " + description.get("version"));
            plugin.onEnable();
        }
    }

    public void disable() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            pluginManager.unregisterAll(plugin);
            tasks.removeIf(task -> task.plugin == plugin);
        }
        plugins.clear();
        commands.clear();
    }

    public boolean console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    disable();
                    return false;
                case "reload":
                    disable();
                    enable();
                    break;
                case "join":
                    // No PlayerJoinEvent is called when a player joins here, unlike on the server.
                    players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), world, out));
                    out.println(words[1] + " joined");
                    break;
                case "tick":
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
                    break;
                case "explode":
                    explode(words[1].equals("entity"), block(words, 2));
                    break;
                default:
                    if (words[0].startsWith("/")) command(console, line.trim());
                    else act(words[0].replace(":", ""), words, line);
            }
        } catch (Exception e) {
            out.println("can't do \"" + line.trim() + "\": " + e);
        }
        return true;
    }

    private void act(String name, String[] words, String line) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " has not joined");
        Inventory inventory = player.getInventory();
        switch (words[1]) {
            case "gamemode":
                player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                break;
            case "item":
                inventory.addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1, (short) 0));
                break;
            case "place":
                place(player, block(words, 2), words.length > 5 ? Integer.parseInt(words[5]) : 0);
                break;
            case "rightclick":
                pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words, 2)));
                break;
            case "click":
                Inventory top = player.getOpenInventory();
                int raw = Integer.parseInt(words[2]);
                boolean inTop = raw < top.getSize();
                pluginManager.callEvent(new InventoryClickEvent(player, top, inTop ? top : inventory, inTop ? raw : raw - top.getSize()));
                break;
            case "close":
                player.closeInventory();
                break;
            case "break":
                BlockBreakEvent event = new BlockBreakEvent(block(words, 2), player);
                pluginManager.callEvent(event);
                // A break that is not cancelled only turns the block to air. Nothing drops here,
                // unlike a survival break on the server.
                if (!event.isCancelled()) event.getBlock().setType(Material.AIR);
                break;
            case "pickup":
                List<ItemStack> dropped = world.getDroppedItems();
                for (ItemStack item : new ArrayList<>(dropped)) {
                    dropped.remove(item);
                    dropped.addAll(inventory.addItem(item).values());
                    out.println(name + " picks up " + item);
                }
                break;
            case "inventory":
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) inventory.show(player, slot);
                }
                break;
            default:
                if (!words[1].startsWith("/")) throw new IllegalArgumentException("unknown action " + words[1]);
                command(player, line.substring(line.indexOf('/')).trim());
        }
    }

    /** Sets the block from the stack in the slot, then uses up one item unless the event is cancelled. */
    private void place(Player player, Block block, int slot) {
        ItemStack hand = player.getInventory().getItem(slot);
        Material before = block.getType();
        block.setType(hand.getType() == Material.SKULL_ITEM ? Material.SKULL : hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand);
        pluginManager.callEvent(event);
        if (event.isCancelled()) block.setType(before);
        else if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
        else player.getInventory().setItem(slot, null);
    }

    /** Takes the blocks that are not air within one block of the centre; those left in the list become air. */
    private void explode(boolean byEntity, Block centre) {
        List<Block> blocks = new ArrayList<>();
        Location at = centre.getLocation();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block block = world.getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
                    if (block.getType() != Material.AIR) blocks.add(block);
                }
            }
        }
        Event event = byEntity ? new EntityExplodeEvent(blocks) : new BlockExplodeEvent(blocks);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) for (Block block : blocks) block.setType(Material.AIR);
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.substring(1).split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Block block(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    /** One server tick: the world's time goes on, then the tasks that are due run. */
    private void tick() {
        currentTick++;
        world.setFullTime(world.getFullTime() + 1);
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due != currentTick) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Called by BukkitRunnable; a delay under one tick runs on the next tick. */
    public void schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delay), period));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size is not checked here. The server keeps the holder and
        // rejects a size that is not a multiple of 9.
        return new Inventory(size, title, out);
    }

    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
