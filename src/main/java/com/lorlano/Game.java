/*
 * Runs one hidden-role match from a waiting lobby through repeated round, discussion and voting
 * phases. It ends when one side wins or five rounds pass. start deals one Spark, one Medic and
 * Innocents for everyone else. Each phase then stores a Bukkit task in currentTimerTask that
 * starts the next phase: startRound, endRound, startDiscussion, startVoting, endVoting, then
 * startRound again. All phases share the living, ghost and role collections. killPlayer moves a
 * player from living to ghost, and checkWinConditions reads the living list to decide when endGame
 * stops the cycle. markPlayer, protectPlayer, registerVote and tryRandomSwap act only in the phase
 * each checks for.
 */
package com.lorlano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class Game {
    private final LorlanoPlugin plugin;
    private final Player host;
    private final String gameCode;
    /**
     * The round counter is compared after it is incremented. Five rounds are played, and the sixth
     * call to startRound ends the game.
     */
    private final int maxRounds = 5;
    /**
     * Checked only by addPlayer, which also requires WAITING, so the cap applies only before
     * start.
     */
    private final int maxPlayers = 10;
    private int currentRound = 0;
    private GameState state = GameState.WAITING;
    /**
     * Everyone who joined. Broadcasts go to this list, and start copies it into livingPlayers.
     */
    private final List<Player> players = new ArrayList<>();
    private final List<Player> livingPlayers = new ArrayList<>();
    /**
     * Players killed by killPlayer. They are removed from livingPlayers at the same time.
     */
    private final List<Player> ghosts = new ArrayList<>();
    /**
     * Filled once in assignRoles. A player without an entry gets null from getRole.
     */
    private final Map<Player, Role> roles = new HashMap<>();

    /**
     * Keyed by UUID and never cleared. A player marked here loses the crossbow at every later kit
     * rebuild.
     */
    private final Set<UUID> usedCrossbowPlayers = new HashSet<>();
    /**
     * This field and the two below are reset at the start of every round, so a mark or protection
     * lasts one round only.
     */
    private Player sparkMarkedPlayer = null;
    private Player medicProtectedPlayer = null;
    private boolean medicUsedAbility = false;
    private long sparkLastSwapTime = 0;
    /**
     * Millisecond timestamps per player, kept across rounds. A missing entry reads as 0, so a
     * player's first swap is never on cooldown.
     */
    private final Map<Player, Long> lastSwapTime = new HashMap<>();
    /**
     * The pending phase task. Each phase overwrites it, and endGame, cancel and killPlayer cancel
     * it.
     */
    private BukkitTask currentTimerTask;

    /**
     * Voter to vote string. Cleared when voting starts, so votes never carry over between rounds.
     */
    private final Map<Player, String> votes = new HashMap<>();

    private Scoreboard gameScoreboard;
    private Team hiddenNametagTeam;
    private Scoreboard spectatorScoreboard;
    private Team sparkTeam;
    private Team medicTeam;
    private Team innocentTeam;

    public Game(LorlanoPlugin plugin, Player host, String gameCode) {
        this.plugin = plugin;
        this.host = host;
        this.gameCode = gameCode;

        this.gameScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        this.hiddenNametagTeam = gameScoreboard.registerNewTeam("HiddenNames");
        // Entries on this team have their nametags hidden from anyone viewing gameScoreboard.
        // Every player is given this board at start.
        hiddenNametagTeam.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);

        // Only ghosts are shown this board. Its three teams color names and add role prefixes, so
        // the dead can see who holds which role.
        this.spectatorScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        this.sparkTeam = spectatorScoreboard.registerNewTeam("Spark");
        sparkTeam.setColor(ChatColor.RED);
        sparkTeam.setPrefix(ChatColor.DARK_RED + "[SPARK] " + ChatColor.RED);

        this.medicTeam = spectatorScoreboard.registerNewTeam("Medic");
        medicTeam.setColor(ChatColor.GREEN);
        medicTeam.setPrefix(ChatColor.DARK_GREEN + "[MEDIC] " + ChatColor.GREEN);

        this.innocentTeam = spectatorScoreboard.registerNewTeam("Innocent");
        innocentTeam.setColor(ChatColor.AQUA);
        innocentTeam.setPrefix(ChatColor.DARK_AQUA + "[INNO] " + ChatColor.AQUA);
    }

    public Player getHost() {
        return host;
    }

    public String getGameCode() {
        return gameCode;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public GameState getState() {
        return state;
    }

    public boolean isGhost(Player p) {
        return ghosts.contains(p);
    }

    public Role getRole(Player p) {
        return roles.get(p);
    }

    /**
     * Refuses once the game has left WAITING or holds maxPlayers. It does not check for a player
     * already in the list.
     */
    public boolean addPlayer(Player player) {
        if (this.state == GameState.WAITING && players.size() < maxPlayers) {
            players.add(player);
            return true;
        }
        return false;
    }

    public void removePlayer(Player player) {
        players.remove(player);
        livingPlayers.remove(player);
        ghosts.remove(player);
        hiddenNametagTeam.removeEntry(player.getName());
        // Returning the main scoreboard makes the hidden-nametag and role-prefix boards stop
        // applying to this player.
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    public boolean hasUsedCrossbow(Player p) {
        return usedCrossbowPlayers.contains(p.getUniqueId());
    }

    public void markUsedCrossbow(Player p) {
        usedCrossbowPlayers.add(p.getUniqueId());
    }

    public void removeCrossbow(Player p) {
        // Scans every slot. Inventory.remove drops all stacks matching the found item, so every
        // crossbow goes.
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null && item.getType() == Material.CROSSBOW) {
                p.getInventory().remove(item);
            }
        }
    }

    public void start() {
        // Two players are the minimum that keeps shuffled.get(1) in assignRoles in range.
        if (players.size() < 2) {
            broadcast(ChatColor.RED + "Not enough players to start. Need at least 2.");
            return;
        }

        // Filled before the round starts because the timer, votes and win checks all read
        // livingPlayers. The state stays WAITING until startRound sets PLAYING.
        livingPlayers.addAll(players);
        assignRoles();

        for (Player p : players) {
            p.setScoreboard(gameScoreboard);
            hiddenNametagTeam.addEntry(p.getName());
            setupPlayerInventory(p);
        }

        startRound();
    }

    private void assignRoles() {
        // After the shuffle, index 0 becomes the Spark and index 1 the Medic. With exactly two
        // players the loop below adds no Innocents.
        List<Player> shuffled = new ArrayList<>(players);
        Collections.shuffle(shuffled);
        
        Player spark = shuffled.get(0);
        roles.put(spark, Role.SPARK);
        sparkTeam.addEntry(spark.getName());
        spark.sendMessage(ChatColor.DARK_RED + "You are the Spark! Right click someone to mark them for death at the end of the round. Press F to swap places (2.5m cooldown).");
        // The title fades in for 10 ticks, stays 60 and fades out over 10.
        spark.sendTitle(ChatColor.DARK_RED + "SPARK", "Kill players & avoid detection", 10, 60, 10);

        Player medic = shuffled.get(1);
        roles.put(medic, Role.MEDIC);
        medicTeam.addEntry(medic.getName());
        medic.sendMessage(ChatColor.GREEN + "You are the Medic! Right click someone once per round to protect them from the Spark.");
        medic.sendTitle(ChatColor.GREEN + "MEDIC", "Protect players from the Spark", 10, 60, 10);

        for (int i = 2; i < shuffled.size(); i++) {
            Player innocent = shuffled.get(i);
            roles.put(innocent, Role.INNOCENT);
            innocentTeam.addEntry(innocent.getName());
            innocent.sendMessage(ChatColor.AQUA + "You are Innocent! Find out who the Spark is.");
            innocent.sendTitle(ChatColor.AQUA + "INNOCENT", "Find the Spark and survive", 10, 60, 10);
        }
    }

    private void setupPlayerInventory(Player p) {
        // Clearing first means later calls after voting rebuild the kit rather than adding to it.
        p.getInventory().clear();
        p.setGameMode(GameMode.SURVIVAL);
        
        p.getInventory().addItem(new ItemStack(Material.CROSSBOW));
        p.getInventory().addItem(new ItemStack(Material.ARROW));
        
        ItemStack axe = new ItemStack(Material.NETHERITE_AXE);
        axe.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
        ItemMeta axeMeta = axe.getItemMeta();
        axeMeta.setDisplayName(ChatColor.GOLD + "Sign Breaker");
        axe.setItemMeta(axeMeta);
        p.getInventory().addItem(axe);
        
        p.getInventory().addItem(new ItemStack(Material.OAK_SIGN, 64));
        p.getInventory().addItem(new ItemStack(Material.OAK_SIGN, 64));
        p.getInventory().addItem(new ItemStack(Material.OAK_SIGN, 64));
    }

    public void revealNametag(Player player) {
        hiddenNametagTeam.removeEntry(player.getName());
        broadcast(ChatColor.YELLOW + player.getName() + "'s nametag has been revealed!");
    }

    private void startRound() {
        // Example: after the fifth vote this call makes currentRound 6, which is greater than 5,
        // so the game ends with the Spark surviving.
        currentRound++;
        if (currentRound > maxRounds) {
            endGame(ChatColor.GOLD + "All rounds completed! The Spark survived!");
            return;
        }

        state = GameState.PLAYING;
        sparkMarkedPlayer = null;
        medicProtectedPlayer = null;
        medicUsedAbility = false;
        sparkLastSwapTime = 0;
        
        broadcast(ChatColor.YELLOW + "--- Round " + currentRound + "/" + maxRounds + " Started! ---");
        broadcast(ChatColor.GRAY + "You have 5 minutes until the discussion phase.");

        // Fires 20 ticks after scheduling and every 20 ticks after that. secondsLeft drops before
        // each check, so the first run sees 299, and the 300th run reaches 0 and calls endRound.
        currentTimerTask = new BukkitRunnable() {
            int secondsLeft = 5 * 60;
            @Override
            public void run() {
                // Stops the countdown if the game left PLAYING, for example when killPlayer
                // already ended it.
                if (state != GameState.PLAYING) {
                    cancel();
                    return;
                }
                secondsLeft--;
                if (secondsLeft == 60) {
                    broadcast(ChatColor.YELLOW + "60 seconds left in the round!");
                } else if (secondsLeft == 30) {
                    broadcast(ChatColor.YELLOW + "30 seconds left in the round!");
                } else if (secondsLeft == 10) {
                    broadcast(ChatColor.RED + "10 seconds left in the round!");
                } else if (secondsLeft <= 0) {
                    cancel();
                    endRound();
                }
            }
        }.runTaskTimer(plugin, 20, 20);
    }

    /**
     * The Spark's mark resolves only here, at the end of the timer. Protection saves the marked
     * player only when it is the same player.
     */
    private void endRound() {
        if (sparkMarkedPlayer != null) {
            if (sparkMarkedPlayer.equals(medicProtectedPlayer)) {
                broadcast(ChatColor.AQUA + "The Spark tried to kill, but the Medic protected them!");
            } else {
                killPlayer(sparkMarkedPlayer);
                broadcast(ChatColor.RED + "Someone was killed by the Spark!");
            }
        }

        // killPlayer may already have ended the game
        if (state == GameState.ENDED || checkWinConditions()) return;

        startDiscussion();
    }

    private void startDiscussion() {
        state = GameState.DISCUSSION;
        broadcast(ChatColor.YELLOW + "--- Discussion Phase! ---");
        broadcast(ChatColor.GRAY + "You have 45 seconds to chat and discuss who the Spark is.");

        // 45 * 20 = 900 ticks, which is 45 seconds at 20 ticks per second.
        currentTimerTask = new BukkitRunnable() {
            @Override
            public void run() {
                startVoting();
            }
        }.runTaskLater(plugin, 45 * 20);
    }

    private void startVoting() {
        state = GameState.VOTING;
        votes.clear();
        broadcast(ChatColor.YELLOW + "--- Voting Phase! ---");
        broadcast(ChatColor.GRAY + "You have 15 seconds to vote. Right-click a paper in your inventory! You are now blinded!");

        // Each living player gets one named paper per living player, including themselves, plus a
        // skip paper. Clearing the inventory removes the kit, which endVoting restores.
        for (Player p : livingPlayers) {
            // Blindness II (amplifier 1) for 300 ticks, without ambient effect or particles,
            // matching the 15-second vote window.
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 15 * 20, 1, false, false));
            p.getInventory().clear();
            for (Player target : livingPlayers) {
                ItemStack paper = new ItemStack(Material.PAPER);
                ItemMeta meta = paper.getItemMeta();
                meta.setDisplayName(ChatColor.AQUA + target.getName());
                paper.setItemMeta(meta);
                p.getInventory().addItem(paper);
            }
            ItemStack skip = new ItemStack(Material.PAPER);
            ItemMeta skipMeta = skip.getItemMeta();
            skipMeta.setDisplayName(ChatColor.YELLOW + "Skip Vote");
            skip.setItemMeta(skipMeta);
            p.getInventory().addItem(skip);
        }

        currentTimerTask = new BukkitRunnable() {
            @Override
            public void run() {
                endVoting();
            }
        }.runTaskLater(plugin, 15 * 20);
    }

    public void registerVote(Player voter, String vote) {
        // Only living players may vote, and only once. Clearing the inventory afterwards takes
        // away the remaining papers.
        if (state != GameState.VOTING || !livingPlayers.contains(voter) || votes.containsKey(voter)) return;
        votes.put(voter, vote);
        voter.sendMessage(ChatColor.GREEN + "Vote registered for " + vote);
        voter.getInventory().clear();
    }

    private void endVoting() {
        // Example: votes A, A, B tally to A=2 and B=1, so A is voted out. A=1 and B=1 flag a tie
        // and no one leaves. With no votes, mostVoted stays null.
        Map<String, Integer> tally = new HashMap<>();
        for (String v : votes.values()) {
            tally.put(v, tally.getOrDefault(v, 0) + 1);
        }

        String mostVoted = null;
        int maxVotes = 0;
        boolean tie = false;
        for (Map.Entry<String, Integer> entry : tally.entrySet()) {
            if (entry.getValue() > maxVotes) {
                maxVotes = entry.getValue();
                mostVoted = entry.getKey();
                tie = false;
            } else if (entry.getValue() == maxVotes) {
                tie = true;
            }
        }

        if (tie || mostVoted == null || mostVoted.equalsIgnoreCase("skip")) {
            broadcast(ChatColor.GRAY + "No one was voted out.");
        } else {
            Player kicked = null;
            for (Player p : livingPlayers) {
                // Names are matched case-insensitively against living players. A vote string that
                // names no one alive leads to the invalid-target message.
                if (p.getName().equalsIgnoreCase(mostVoted)) {
                    kicked = p;
                    break;
                }
            }
            if (kicked != null) {
                killPlayer(kicked);
                Role r = roles.get(kicked);
                if (r == Role.SPARK) {
                    broadcast(ChatColor.RED + kicked.getName() + " was voted out. They were the Spark!");
                } else {
                    broadcast(ChatColor.GREEN + kicked.getName() + " was voted out. They were Innocent.");
                }
            } else {
                broadcast(ChatColor.GRAY + "Invalid vote target. No one was voted out.");
            }
        }

        // A true result means endGame has already run, so neither the kit nor the next round is
        // set up.
        if (checkWinConditions()) return;

        // Voting replaced the kit with papers, so the living get it back, less a consumed crossbow.
        for (Player p : livingPlayers) {
            setupPlayerInventory(p);
            if (hasUsedCrossbow(p)) removeCrossbow(p);
        }
        startRound();
    }

    private void killPlayer(Player player) {
        // The ghost gets an inventory of papers naming each player still alive.
        livingPlayers.remove(player);
        ghosts.add(player);
        player.setGameMode(GameMode.SPECTATOR);
        player.setScoreboard(spectatorScoreboard);
        player.sendMessage(ChatColor.RED + "You have died! You are now a ghost.");
        player.getInventory().clear();
        
        for (Player p : livingPlayers) {
            ItemStack paper = new ItemStack(Material.PAPER);
            ItemMeta meta = paper.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + p.getName());
            paper.setItemMeta(meta);
            player.getInventory().addItem(paper);
        }

        // Only a death during PLAYING (a Spark kill from endRound) checks for a win here.
        // endVoting makes its own check after a vote-out.
        if (state == GameState.PLAYING) {
            boolean sparkAlive = false;
            boolean innocentsAlive = false;
            for (Player p : livingPlayers) {
                if (roles.get(p) == Role.SPARK) sparkAlive = true;
                else innocentsAlive = true;
            }
            if (!sparkAlive || !innocentsAlive) {
                // Stops whatever phase task is pending before the win check can end the game.
                if (currentTimerTask != null) {
                    currentTimerTask.cancel();
                }
                checkWinConditions();
            }
        }
    }

    private boolean checkWinConditions() {
        boolean sparkAlive = false;
        boolean innocentsAlive = false;
        // Any living player who is not the Spark, the Medic included, counts toward the innocents.
        for (Player p : livingPlayers) {
            if (roles.get(p) == Role.SPARK) sparkAlive = true;
            else innocentsAlive = true;
        }

        // The Spark check runs first. If no one is alive at all, the Innocents win.
        if (!sparkAlive) {
            endGame(ChatColor.GREEN + "The Innocents have won!");
            return true;
        } else if (!innocentsAlive) {
            endGame(ChatColor.RED + "The Spark has won!");
            return true;
        }
        return false;
    }

    public void endGame(String message) {
        state = GameState.ENDED;
        if (currentTimerTask != null) {
            currentTimerTask.cancel();
        }
        // A null message ends the game without the Game Over announcement.
        if (message != null) {
            broadcast(ChatColor.GOLD + "=== Game Over ===");
            broadcast(message);
        }
        
        // Every joined player, ghosts included, goes back to SURVIVAL with an empty inventory and
        // the main scoreboard.
        for (Player p : players) {
            hiddenNametagTeam.removeEntry(p.getName());
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            p.getInventory().clear();
            p.setGameMode(GameMode.SURVIVAL);
            p.sendMessage(ChatColor.GRAY + "Returning to lobby...");
        }
        // Has the manager cancel the game this host runs. /cancel also uses cancelGame.
        plugin.getGameManager().cancelGame(host);
    }

    /**
     * Stops the timer and marks the game ENDED, but only restores scoreboards. Inventories and
     * game modes are left as they are.
     */
    public void cancel() {
        if (currentTimerTask != null) {
            currentTimerTask.cancel();
        }
        state = GameState.ENDED;
        for (Player p : players) {
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    public void broadcast(String message) {
        for (Player p : players) {
            p.sendMessage(message);
        }
    }

    public void markPlayer(Player spark, Player target) {
        if (roles.get(spark) != Role.SPARK || state != GameState.PLAYING) return;
        // Only the first mark in a round counts. Later attempts are ignored without a message.
        if (sparkMarkedPlayer != null) {
            return;
        }
        sparkMarkedPlayer = target;
        spark.sendMessage(ChatColor.RED + "You have marked someone for death.");
    }

    public void protectPlayer(Player medic, Player target) {
        if (roles.get(medic) != Role.MEDIC || state != GameState.PLAYING) return;
        // Protection can be given once per round. startRound clears medicUsedAbility.
        if (medicUsedAbility) {
            return;
        }
        medicProtectedPlayer = target;
        medicUsedAbility = true;
        medic.sendMessage(ChatColor.GREEN + "You have protected someone this round.");
    }

    public void tryRandomSwap(Player player) {
        if (state != GameState.PLAYING) return;
        if (!livingPlayers.contains(player)) return;
        long now = System.currentTimeMillis();
        long lastTime = lastSwapTime.getOrDefault(player, 0L);
        // The cooldown is 30000 ms. Example: a swap 12000 ms after the last one is refused.
        if (now - lastTime < 30000) {
            player.sendMessage(ChatColor.RED + "Swap ability is on cooldown!");
            return;
        }
        List<Player> others = new ArrayList<>(livingPlayers);
        others.remove(player);
        if (others.isEmpty()) return;
        Player target = others.get(new Random().nextInt(others.size()));
        // Both locations are captured before either teleport, so each player lands on the other's
        // original spot.
        Location playerLoc = player.getLocation();
        Location targetLoc = target.getLocation();
        player.teleport(targetLoc);
        target.teleport(playerLoc);
        lastSwapTime.put(player, now);
        player.sendMessage(ChatColor.DARK_AQUA + "Swapped places with a random player.");
        target.sendMessage(ChatColor.DARK_AQUA + "You were suddenly swapped with a random player!");
    }
}
