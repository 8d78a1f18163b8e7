// Stand-in server: loads the plugin from its plugin.yml and runs its commands, events and scheduler.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Each player action fires the event a real server fires and, where no handler cancels it, does
 * what the server then does. Ticks (20 a second) move only through tick.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final CommandSender console = message -> System.out.println("[console] " + ChatColor.stripColor(message));
    private JavaPlugin plugin;
    private long currentTick;
    private int joins;

    /** Creates the main class that plugin.yml on this class loader names, and enables it. */
    @SuppressWarnings("unchecked")
    public static Server load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml");
            }
            description = new Yaml().load(in);
        }
        Server server = new Server();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> server.commands.put(name.toLowerCase(), new PluginCommand(name, String.valueOf(command.getOrDefault("usage", "/" + name)))));
        server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(server, (String) description.get("name"), server.commands);
        server.plugin.onEnable();
        return server;
    }

    public static Server load(Path jar) throws IOException, ReflectiveOperationException {
        return load(new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader()));
    }

    public void disable() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender console() {
        return console;
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Each player who joins stands on a spot of its own. */
    public Player join(String name) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player player = new Player(name, new Location(10 * joins++, 64, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(player(name)));
        players.remove(name);
    }

    /** A typed command line without its slash. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = pluginManager.callEvent(new AsyncPlayerChatEvent(player, message));
        if (!event.isCancelled()) {
            for (Player p : players.values()) {
                p.sendMessage(String.format(event.getFormat(), player.getName(), message));
            }
        }
    }

    /** A right-click in the air with the held item. */
    public void use(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item.getType() == Material.AIR ? null : item));
    }

    public void click(Player player, Player other) {
        pluginManager.callEvent(new PlayerInteractEntityEvent(player, other));
    }

    /** The swap-hands key; true when it went through. */
    public boolean swap(Player player) {
        return !pluginManager.callEvent(new PlayerSwapHandItemsEvent(player)).isCancelled();
    }

    /** The drop key; true when it went through. */
    public boolean drop(Player player) {
        return !pluginManager.callEvent(new PlayerDropItemEvent(player)).isCancelled();
    }

    /** An arrow that the shooter shot hits the victim; true when damage is dealt. */
    public boolean shoot(Player shooter, Player victim) {
        return !pluginManager.callEvent(new EntityDamageByEntityEvent(new Arrow(shooter), victim)).isCancelled();
    }

    public boolean breakBlock(Player player, Material type) {
        return !pluginManager.callEvent(new BlockBreakEvent(new Block(type), player)).isCancelled();
    }

    public boolean placeBlock(Player player, Material type) {
        return !pluginManager.callEvent(new BlockPlaceEvent(new Block(type), player)).isCancelled();
    }

    /** Schedules a task for BukkitRunnable; a period of 0 runs it once. */
    public BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Lets that many ticks run, each running the tasks whose tick has come. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.runAt(currentTick)) {
                    tasks.remove(task);
                }
            }
        }
    }
}
