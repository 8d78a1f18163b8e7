/*
 * Turns each player command into a call on the plugin's GameManager, or on a Game it returns, and
 * reports the result to the sender in colored chat. Each branch fetches the manager from the
 * plugin again, so this class keeps no game state of its own. The manager holds which games exist
 * and who is in them, and Game handles phase changes. Most branches check a game's state before
 * acting: /join and /start need a WAITING game, and /role needs one that is running.
 */
package com.lorlano;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Single executor for every Lorlano command. Dispatch uses the registered command name, so an alias
 * typed as the label reaches the same case.
 */
public class CommandManager implements CommandExecutor {

    /**
     * Supplies the GameManager on every call. It is set once in the constructor.
     */
    private final LorlanoPlugin plugin;

    public CommandManager(LorlanoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders get a reply and stop here. Returning true keeps Bukkit
        // from also printing the command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use Lorlano commands.");
            return true;
        }

        GameManager gm = plugin.getGameManager();

        switch (command.getName().toLowerCase()) {
            case "host" -> {
                if (args.length != 0) {
                    player.sendMessage(ChatColor.RED + "Usage: /host");
                    return true;
                }

                // A null result is reported only as the player already being in a game. No other
                // failure message exists for hosting.
                Game newGame = gm.createGame(player);
                if (newGame != null) {
                    player.sendMessage(ChatColor.GREEN + "Game hosted successfully! Players can join using /join " + newGame.getGameCode());
                } else {
                    player.sendMessage(ChatColor.RED + "You are already in a game!");
                }
                return true;
            }

            case "find" -> {
                player.sendMessage(ChatColor.GOLD + "--- Hosted Games ---");
                Map<String, Game> games = gm.getAllGames();
                if (games.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "No games currently hosted.");
                } else {
                    for (Map.Entry<String, Game> entry : games.entrySet()) {
                        Game g = entry.getValue();
                        // Started and ended games are skipped. The header can therefore be
                        // followed by nothing even when the map is not empty.
                        if (g.getState() == GameState.WAITING) {
                            // For a game with 3 of 10 players, this prints the host's name,
                            // "(3/10)" and the map key, which is the code /join expects.
                            player.sendMessage(ChatColor.YELLOW + g.getHost().getName() + "'s game (" + g.getPlayers().size() + "/" + g.getMaxPlayers() + ") Code: " + entry.getKey());
                        }
                    }
                }
                return true;
            }

            case "join" -> {
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /join <gameCode>");
                    return true;
                }

                Game g = gm.getGameByCode(args[0]);
                // State is checked before joinGame. A started game gets the not-found message
                // rather than the full-or-already-joined one.
                if (g != null && g.getState() == GameState.WAITING) {
                    if (gm.joinGame(player, g)) {
                        player.sendMessage(ChatColor.GREEN + "Joined the game hosted by " + g.getHost().getName());
                    } else {
                        player.sendMessage(ChatColor.RED + "Could not join. Game might be full or you're already in one.");
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Game not found or already started.");
                }
                return true;
            }

            case "cancel" -> {
                if (gm.cancelGame(player)) {
                    player.sendMessage(ChatColor.GREEN + "Your hosted game has been canceled.");
                } else {
                    player.sendMessage(ChatColor.RED + "You are not hosting a game.");
                }
                return true;
            }

            case "start" -> {
                Game hostedGame = null;
                // Finds the sender's hosted game by comparing each host's UUID with the sender's.
                // Only the first match is used.
                for (Game hg : gm.getAllGames().values()) {
                    if (hg.getHost().getUniqueId().equals(player.getUniqueId())) {
                        hostedGame = hg;
                        break;
                    }
                }
                if (hostedGame != null && hostedGame.getState() == GameState.WAITING) {
                    // Game.start refuses with fewer than two players and broadcasts the reason
                    // itself. This branch sends the host nothing either way.
                    hostedGame.start();
                } else {
                    player.sendMessage(ChatColor.RED + "You are not hosting a game or it has already started.");
                }
                return true;
            }

            case "role" -> {
                Game activeGame = gm.getGameByPlayer(player);
                // PLAYING, DISCUSSION and VOTING all count as an active game here.
                if (activeGame != null && activeGame.getState() != GameState.WAITING && activeGame.getState() != GameState.ENDED) {
                    Role r = activeGame.getRole(player);
                    if (r == Role.SPARK) {
                        player.sendMessage(ChatColor.DARK_RED + "You are the Spark! Kill players & avoid detection.");
                    } else if (r == Role.MEDIC) {
                        player.sendMessage(ChatColor.GREEN + "You are the Medic! Protect players from the Spark.");
                    } else {
                        player.sendMessage(ChatColor.AQUA + "You are Innocent! Find the Spark and survive.");
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "You are not in an active game.");
                }
                return true;
            }

            case "helpt4rch" -> {
                player.sendMessage(ChatColor.AQUA + "=== Lorlano Commands ===");
                player.sendMessage(ChatColor.WHITE + "/host - Host a game");
                player.sendMessage(ChatColor.WHITE + "/find - List games");
                player.sendMessage(ChatColor.WHITE + "/join <gameCode> - Join a game");
                player.sendMessage(ChatColor.WHITE + "/cancel - Cancel hosted game");
                player.sendMessage(ChatColor.WHITE + "/start - Start hosted game");
                player.sendMessage(ChatColor.WHITE + "/role - Check your role");
                return true;
            }
        }

        // Reached only for a command name with no matching case. Returning false makes Bukkit show
        // the command's configured usage message.
        return false;
    }
}
