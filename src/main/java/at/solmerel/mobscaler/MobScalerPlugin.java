/*
 * Plugin entry point that writes the default config if none exists, builds the ScaleManager from
 * it, registers the spawn and join listeners and binds the mobscaler command to one
 * MobScalerCommand instance.
 */
package at.solmerel.mobscaler;

import org.bukkit.plugin.java.JavaPlugin;

public class MobScalerPlugin extends JavaPlugin {

    private ScaleManager scaleManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Runs before registration so a manager already exists when any listener or command calls
        // getScaleManager.
        reloadPluginConfig();

        getServer().getPluginManager().registerEvents(new SpawnListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        MobScalerCommand command = new MobScalerCommand(this);
        // getCommand returns null when plugin.yml does not declare the command, and then no
        // executor is set.
        if (getCommand("mobscaler") != null) {
            getCommand("mobscaler").setExecutor(command);
            getCommand("mobscaler").setTabCompleter(command);
        }

        getLogger().info("MobScaler enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("MobScaler disabled.");
    }

    public void reloadPluginConfig() {
        reloadConfig();
        // Each reload builds a fresh manager; MobScalerCommand and PlayerListener fetch it through
        // getScaleManager on every use, so they pick up the new one.
        this.scaleManager = new ScaleManager(this);
    }

    public ScaleManager getScaleManager() {
        return scaleManager;
    }
}
