// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.command;

/** A command from plugin.yml; its usage goes to the sender when the executor returns false. */
public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * There is no permission check here, unlike Bukkit's PluginCommand.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return true;
    }
}
