/*
 * Bootstraps the minigame plugin: enabling creates the single GameManager, sends seven commands to
 * one shared CommandManager and registers the player and spectator listeners, while disabling has
 * the manager cancel and drop every game.
 */
package com.lorlano;

import org.bukkit.plugin.java.JavaPlugin;

public class LorlanoPlugin extends JavaPlugin {

    private static LorlanoPlugin instance;
    private GameManager gameManager;

    @Override
    public void onEnable() {
        // Set first so getInstance works for anything created below.
        instance = this;
        gameManager = new GameManager(this);
        
        // 통합된 CommandManager로 각 커맨드를 등록
        CommandManager commandManager = new CommandManager(this);
        // Each of these names must be declared in the plugin descriptor, because getCommand
        // returns null for an undeclared name.
        getCommand("host").setExecutor(commandManager);
        getCommand("find").setExecutor(commandManager);
        getCommand("join").setExecutor(commandManager);
        getCommand("cancel").setExecutor(commandManager);
        getCommand("start").setExecutor(commandManager);
        getCommand("role").setExecutor(commandManager);
        getCommand("helpt4rch").setExecutor(commandManager);
        
        // 리스너 등록
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new SpectatorListener(this), this);
        
        getLogger().info("Lorlano plugin enabled!");
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable stopped before the manager was created.
        if (gameManager != null) {
            gameManager.cleanupAllGames();
        }
        getLogger().info("Lorlano plugin disabled!");
    }
    
    public static LorlanoPlugin getInstance() {
        return instance;
    }
    
    public GameManager getGameManager() {
        return gameManager;
    }
}
