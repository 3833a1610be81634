// Stand-in for Paper's API, not the real one.
package org.bukkit.command;

/** A command declared in plugin.yml; the plug-in plugs in who runs and completes it. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
}
