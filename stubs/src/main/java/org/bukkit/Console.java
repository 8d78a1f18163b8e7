// Stand-in server: its main class, which reads one action a line from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar lorlano-server.jar PLUGIN.jar < actions.txt");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = Server.load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) {
                continue;
            }
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("[server] cannot read \"" + line.trim() + "\": " + e.getMessage());
            }
        }
        server.disable();
    }

    private static void run(Server server, String line) {
        if (line.startsWith("/")) {
            server.command(server.console(), line.substring(1));
            return;
        }
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> server.join(rest);
            case "quit" -> server.quit(rest);
            case "op" -> server.player(rest).setOp(true);
            case "wait" -> server.tick(Math.round(Double.parseDouble(rest) * 20));
            default -> act(server, server.player(words[0]), rest);
        }
    }

    private static void act(Server server, Player player, String line) {
        if (line.startsWith("/")) {
            server.command(player, line.substring(1));
            return;
        }
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "gamemode" -> player.setGameMode(GameMode.valueOf(arg.toUpperCase()));
            case "chat" -> server.chat(player, arg);
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(arg));
            case "inv" -> {
                ItemStack[] contents = player.getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        System.out.println("[" + player.getName() + "] slot " + slot + ": " + contents[slot]);
                    }
                }
            }
            case "use" -> server.use(player);
            case "click" -> server.click(player, server.player(arg));
            case "swap" -> report("swap", server.swap(player));
            case "drop" -> report("drop", server.drop(player));
            case "shoot" -> System.out.println("[server] " + (server.shoot(player, server.player(arg)) ? "damage dealt" : "no damage"));
            case "break" -> report("break", server.breakBlock(player, Material.valueOf(arg.toUpperCase())));
            case "place" -> report("place", server.placeBlock(player, Material.valueOf(arg.toUpperCase())));
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private static void report(String action, boolean wentThrough) {
        System.out.println("[server] " + action + (wentThrough ? " went through" : " was cancelled"));
    }
}
