/*
 * Copies the bundled default YAML files into the data folder when they are absent, loads the
 * messages and rewards configs, then builds the managers, wires the rlgl command, registers three
 * listeners and optionally registers a PlaceholderAPI expansion. Other classes reach this shared
 * state through the getters, so every manager field stays null until onEnable has run. On disable
 * the game manager is shut down before arena and stats data are saved. reloadAll reloads the
 * configs and tells the existing arena and stats managers to load again, without building new
 * managers.
 */
package com.caldeto.rlgl;

import com.caldeto.rlgl.arena.ArenaManager;
import com.caldeto.rlgl.command.RLGLCommand;
import com.caldeto.rlgl.game.GameManager;
import com.caldeto.rlgl.listener.PlayerMoveListener;
import com.caldeto.rlgl.listener.PlayerStateListener;
import com.caldeto.rlgl.listener.ToolListener;
import com.caldeto.rlgl.manager.ArenaWizardService;
import com.caldeto.rlgl.manager.InventorySnapshotManager;
import com.caldeto.rlgl.manager.RewardManager;
import com.caldeto.rlgl.manager.SetupToolManager;
import com.caldeto.rlgl.manager.StatsManager;
import com.caldeto.rlgl.placeholder.RLGLPlaceholderExpansion;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RLGLPlugin extends JavaPlugin {
    /**
     * Each manager field is set once in onEnable and never replaced, not even by reloadAll.
     */
    private ArenaManager arenaManager;
    private GameManager gameManager;
    private InventorySnapshotManager inventorySnapshotManager;
    private SetupToolManager setupToolManager;
    private ArenaWizardService wizardService;
    private StatsManager statsManager;
    private RewardManager rewardManager;
    private FileConfiguration messagesConfig;
    private FileConfiguration rewardsConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        saveResourceIfMissing("messages.yml");
        saveResourceIfMissing("rewards.yml");
        saveResourceIfMissing("arenas.yml");
        saveResourceIfMissing("stats.yml");

        // Runs before any manager is constructed, so messagesConfig and rewardsConfig are already
        // non-null by the time a constructor could call message or the config getters.
        loadSecondaryConfigs();

        arenaManager = new ArenaManager(this);
        inventorySnapshotManager = new InventorySnapshotManager();
        setupToolManager = new SetupToolManager(this);
        wizardService = new ArenaWizardService(this);
        statsManager = new StatsManager(this);
        rewardManager = new RewardManager(this);
        // Constructed last, so when its constructor runs every other manager getter already
        // returns a non-null instance.
        gameManager = new GameManager(this);

        RLGLCommand command = new RLGLCommand(this);
        // Bukkit returns null for a command missing from plugin.yml; the guard skips wiring
        // instead of throwing.
        if (getCommand("rlgl") != null) {
            getCommand("rlgl").setExecutor(command);
            getCommand("rlgl").setTabCompleter(command);
        }

        getServer().getPluginManager().registerEvents(new PlayerMoveListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerStateListener(this), this);
        getServer().getPluginManager().registerEvents(new ToolListener(this), this);

        // The flag defaults to true when the key is absent, so the expansion is registered unless
        // it is turned off or PlaceholderAPI is not installed.
        if (getConfig().getBoolean("placeholderapi.enabled", true) && getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new RLGLPlaceholderExpansion(this).register();
        }
    }

    @Override
    public void onDisable() {
        // Each field is checked because onDisable can run after an onEnable that stopped before
        // reaching its construction.
        if (gameManager != null) {
            gameManager.shutdown();
        }
        if (arenaManager != null) {
            arenaManager.save();
        }
        if (statsManager != null) {
            statsManager.save();
        }
    }

    /**
     * Assumes onEnable completed; reuses the current manager instances and only reloads their
     * data.
     */
    public void reloadAll() {
        reloadConfig();
        loadSecondaryConfigs();
        arenaManager.load();
        statsManager.load();
    }

    /**
     * Checking existence first leaves a file the server owner has already edited untouched, since
     * saveResource is never called for it.
     */
    private void saveResourceIfMissing(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            saveResource(name, false);
        }
    }

    private void loadSecondaryConfigs() {
        messagesConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
        rewardsConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "rewards.yml"));
    }

    /**
     * The configured prefix is put in front of the message, and a missing path gives a visible
     * placeholder instead of null; with prefix "&7[RLGL] " and an absent path "a.b" the result is
     * "&7[RLGL] &cMissing message: a.b". Asking for "prefix" itself returns the prefix once rather
     * than twice.
     */
    public String message(String path) {
        String prefix = messagesConfig.getString("prefix", "");
        String value = messagesConfig.getString(path, "&cMissing message: " + path);
        if ("prefix".equals(path)) {
            return prefix;
        }
        return prefix + value;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public InventorySnapshotManager getInventorySnapshotManager() {
        return inventorySnapshotManager;
    }

    public SetupToolManager getSetupToolManager() {
        return setupToolManager;
    }

    public ArenaWizardService getWizardService() {
        return wizardService;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public FileConfiguration getRewardsConfig() {
        return rewardsConfig;
    }
}
