/*
 * Drives the plugin from end to end through the test Server: each test loads it from plugin.yml,
 * acts as players by typing commands, chatting, clicking, using held items and pressing keys, then
 * advances the scheduler by ticks and checks what players were sent, the game state, roles,
 * inventories and scoreboards. Helpers build a game hosted by p0 under code game1, optionally
 * started, and pick players by role, since roles are only dealt at start. The tests rely on phases
 * following each other exactly, so sums of the tick constants land a game on a given phase.
 */
package com.lorlano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the plugin from its plugin.yml on the stand-in server, acting as players do. */
class LorlanoTest {
    /**
     * Phase lengths in ticks at 20 a second: ROUND is 6000, DISCUSSION 900 and VOTING 300, so a
     * full round is 7200 ticks, and tick(ROUND) on a freshly started game reaches discussion, as
     * aRoundRuns... asserts.
     */
    private static final int ROUND = 300 * 20;
    private static final int DISCUSSION = 45 * 20;
    private static final int VOTING = 15 * 20;

    /**
     * A new server per test, so player spots and the tick count start over; the tests also expect
     * the first hosted game to be game1 again each time.
     */
    private Server server;

    @BeforeEach
    void enable() throws Exception {
        // Server.load reads plugin.yml from the test class path, registers its declared commands,
        // builds the main class and calls onEnable; without plugin.yml every test fails with an
        // IOException.
        server = Server.load(getClass().getClassLoader());
    }

    @AfterEach
    void disable() {
        // Runs the plugin's onDisable after each test; tasks still in the scheduler are dropped
        // with the server object.
        server.disable();
    }

    private GameManager games() {
        return LorlanoPlugin.getInstance().getGameManager();
    }

    private void type(Player player, String line) {
        server.command(player, line);
    }

    private static String last(Player player) {
        // The newest message the player was sent; with nothing seen, size() - 1 is -1 and the get
        // throws IndexOutOfBoundsException.
        return player.seen().get(player.seen().size() - 1);
    }

    /** p0 hosts game1 and p1 to p(count-1) join it. */
    private Game hosted(int count) {
        // With count 1 no join is typed and the host is alone in game1.
        type(server.join("p0"), "host");
        for (int i = 1; i < count; i++) {
            type(server.join("p" + i), "join game1");
        }
        return games().getGameByCode("game1");
    }

    private Game started(int count) {
        Game game = hosted(count);
        type(game.getHost(), "start");
        return game;
    }

    private static List<Player> withRole(Game game, Role role) {
        // Players come back in player-list order; with four players the tests take INNOCENT get(0)
        // and get(1), relying on one Spark, one Medic and two innocents.
        return game.getPlayers().stream().filter(p -> game.getRole(p) == role).toList();
    }

    /** Right-clicks the target with an empty hand (slot 8 stays empty in the kit). */
    private void click(Player player, Player target) {
        // The click only fires PlayerInteractEntityEvent, which is how the Spark's mark and the
        // Medic's protection are given; an empty hand keeps kit items out of it.
        player.getInventory().setHeldItemSlot(8);
        server.click(player, target);
    }

    /** Holds the paper with that name and right-clicks it. */
    private void usePaper(Player player, String name) {
        ItemStack[] contents = player.getInventory().getContents();
        // Only hotbar slots 0 to 8 are searched, since setHeldItemSlot selects only those; the
        // first item whose colour-stripped display name matches is held and used as a right-click
        // in the air.
        for (int slot = 0; slot < 9; slot++) {
            if (contents[slot] != null && name.equals(ChatColor.stripColor(contents[slot].getItemMeta().getDisplayName()))) {
                player.getInventory().setHeldItemSlot(slot);
                server.use(player);
                return;
            }
        }
        fail(player.getName() + " has no paper " + name);
    }

    private static List<Material> items(Player player) {
        // Empty slots stay null so slot positions and counts are kept; callers drop nulls or count
        // with Collections.frequency.
        return Arrays.stream(player.getInventory().getContents()).map(i -> i == null ? null : i.getType()).toList();
    }

    @Test
    void enableBindsTheCommandsAndListenersAndDisableCancelsAGame() {
        Player p0 = server.join("p0");
        // host is last, so p0 ends the loop hosting game1; the earlier replies to start, cancel,
        // role and join come while p0 is in no game.
        for (String command : List.of("find", "role", "cancel", "start", "join", "helpt4rch", "host")) {
            type(p0, command);
            // An unbound command would answer with plugin.yml's usage, an undeclared one as unknown.
            assertFalse(last(p0).startsWith("/" + command) || last(p0).startsWith("Unknown"), command);
        }
        // Outside a game chat is cancelled with this reply instead of being broadcast.
        server.chat(p0, "hello");
        assertEquals("You can only chat during the discussion phase!", last(p0));

        type(server.join("p1"), "join game1");
        type(p0, "start");
        Game game = games().getGameByPlayer(p0);
        // Disabling a running game must end it, and a full round of ticks afterwards checks that
        // no phase task still announces discussion.
        server.disable();
        assertEquals(GameState.ENDED, game.getState());
        server.tick(ROUND);
        assertFalse(p0.seen().contains("--- Discussion Phase! ---"));
    }

    @Test
    void hostCreatesAGameOnce() {
        Player p0 = server.join("p0");
        type(p0, "host");
        assertEquals("Game hosted successfully! Players can join using /join game1", last(p0));
        assertEquals(p0, games().getGameByPlayer(p0).getHost());
        // A player already in a game may not host again, and host with any argument answers with
        // its usage.
        type(p0, "host");
        assertEquals("You are already in a game!", last(p0));
        type(p0, "host now");
        assertEquals("Usage: /host", last(p0));
    }

    @Test
    void findListsWaitingGamesOnly() {
        Player p9 = server.join("p9");
        type(p9, "find");
        assertEquals("No games currently hosted.", last(p9));
        hosted(2);
        type(p9, "find");
        assertEquals("p0's game (2/10) Code: game1", last(p9));
        // Once game1 starts, find shows only its header, so running games are not listed; (2/10)
        // above shows a cap of ten.
        type(server.player("p0"), "start");
        type(p9, "find");
        assertEquals("--- Hosted Games ---", last(p9));
    }

    @Test
    void joinAddsThePlayerWhateverTheCodesCase() {
        Game game = hosted(1);
        Player p1 = server.join("p1");
        // The code is typed in upper case and still finds game1.
        type(p1, "join GAME1");
        assertEquals("Joined the game hosted by p0", last(p1));
        assertEquals(game, games().getGameByPlayer(p1));
        type(p1, "join");
        assertEquals("Usage: /join <gameCode>", last(p1));
    }

    @Test
    void joinRefusesUnknownStartedFullAndTakenGames() {
        // Ten players fill game1, so p10 is refused as full; p1, already in game1, gets the same
        // refusal for game2, and after start game1 takes no joins at all.
        Game game = hosted(10);
        Player p10 = server.join("p10");
        type(p10, "join game9");
        assertEquals("Game not found or already started.", last(p10));
        type(p10, "join game1");
        assertEquals("Could not join. Game might be full or you're already in one.", last(p10));
        assertEquals(10, game.getPlayers().size());

        Player p1 = server.player("p1");
        type(p10, "host");
        type(p1, "join game2");
        assertEquals("Could not join. Game might be full or you're already in one.", last(p1));

        type(game.getHost(), "start");
        type(server.join("p11"), "join game1");
        assertEquals("Game not found or already started.", last(server.player("p11")));
    }

    @Test
    void cancelEndsTheHostsGameOnly() {
        Game game = hosted(2);
        Player p1 = server.player("p1");
        type(p1, "cancel");
        assertEquals("You are not hosting a game.", last(p1));
        // p1 was refused because it only joined; the host's cancel ends the game, frees its
        // players and removes its code.
        type(game.getHost(), "cancel");
        assertEquals("Your hosted game has been canceled.", last(game.getHost()));
        assertEquals(GameState.ENDED, game.getState());
        assertNull(games().getGameByPlayer(p1));
        assertNull(games().getGameByCode("game1"));
    }

    @Test
    void startDealsRolesGivesTheKitHidesNametagsAndRunsRoundOne() {
        Game game = hosted(3);
        // Only the host may start; with three players one of each role is dealt, and every kit,
        // read in slot order without empties and repeats, is crossbow, arrow, axe and sign.
        type(server.player("p1"), "start");
        assertEquals("You are not hosting a game or it has already started.", last(server.player("p1")));
        type(game.getHost(), "start");

        assertEquals(GameState.PLAYING, game.getState());
        assertEquals(1, withRole(game, Role.SPARK).size());
        assertEquals(1, withRole(game, Role.MEDIC).size());
        assertEquals(1, withRole(game, Role.INNOCENT).size());
        for (Player p : game.getPlayers()) {
            assertEquals(List.of(Material.CROSSBOW, Material.ARROW, Material.NETHERITE_AXE, Material.OAK_SIGN), items(p).stream().filter(m -> m != null).distinct().toList());
            // Nametags are hidden by putting each player in a scoreboard team whose
            // NAME_TAG_VISIBILITY is NEVER.
            assertEquals(Team.OptionStatus.NEVER, p.getScoreboard().getEntryTeam(p.getName()).getOption(Team.Option.NAME_TAG_VISIBILITY));
            assertTrue(p.seen().contains("--- Round 1/5 Started! ---"));
        }
    }

    @Test
    void startNeedsTwoPlayers() {
        Game game = hosted(1);
        // A lone host cannot start, and the game stays WAITING.
        type(game.getHost(), "start");
        assertEquals("Not enough players to start. Need at least 2.", last(game.getHost()));
        assertEquals(GameState.WAITING, game.getState());
    }

    @Test
    void roleTellsEachPlayerItsRoleOnceStarted() {
        Game game = hosted(3);
        // Before start the host is in a game but not an active one, so role is refused.
        type(game.getHost(), "role");
        assertEquals("You are not in an active game.", last(game.getHost()));
        type(game.getHost(), "start");
        for (Player p : game.getPlayers()) {
            type(p, "role");
        }
        assertEquals("You are the Spark! Kill players & avoid detection.", last(withRole(game, Role.SPARK).get(0)));
        assertEquals("You are the Medic! Protect players from the Spark.", last(withRole(game, Role.MEDIC).get(0)));
        assertEquals("You are Innocent! Find the Spark and survive.", last(withRole(game, Role.INNOCENT).get(0)));
    }

    @Test
    void helpListsTheCommands() {
        Player p0 = server.join("p0");
        type(p0, "helpt4rch");
        // Seven lines for a player who has seen nothing else: the header first and the /role line
        // last.
        assertEquals(7, p0.seen().size());
        assertEquals("=== Lorlano Commands ===", p0.seen().get(0));
        assertEquals("/role - Check your role", last(p0));
    }

    @Test
    void consoleIsTurnedAway() {
        List<String> replies = new ArrayList<>();
        // A method reference acts as the console sender and collects its replies; the command is
        // refused before any game is made.
        server.command(replies::add, "host");
        assertEquals(List.of("Only players can use Lorlano commands."), replies);
        assertTrue(games().getAllGames().isEmpty());
    }

    @Test
    void livingChatInDiscussionAndGhostChatReachesGhostsAndAdminsOfTheGame() {
        Game game = started(4);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player medic = withRole(game, Role.MEDIC).get(0);
        Player ghost = withRole(game, Role.INNOCENT).get(0);
        Player living = withRole(game, Role.INNOCENT).get(1);
        // Four players give two innocents: one dies from the Spark's mark when the round ends, the
        // other stays alive. The Medic is made op to show ghost chat reaches ops inside the game,
        // while the op outsider, in no game, must not get it.
        Player outsider = server.join("admin");
        outsider.setOp(true);
        medic.setOp(true);
        click(spark, ghost);
        // One round later the game is in discussion, when the living may chat, and their line
        // reaches every player, the outsider included.
        server.tick(ROUND);

        server.chat(living, "who?");
        assertEquals(living.getName() + ": who?", last(outsider));
        server.chat(ghost, "boo");
        // Ghost chat is sent with a [DEAD] prefix, and only to ghosts and ops of the same game.
        String dead = "[DEAD] " + ghost.getName() + ": boo";
        assertEquals(dead, last(ghost));
        assertEquals(dead, last(medic));
        assertNotEquals(dead, last(living));
        assertNotEquals(dead, last(outsider));
    }

    @Test
    void theMarkKillsAtTheEndOfTheRoundUnlessTheMedicProtected() {
        Game game = started(3);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player medic = withRole(game, Role.MEDIC).get(0);
        Player innocent = withRole(game, Role.INNOCENT).get(0);
        // The Spark's click only marks; the kill comes when ROUND ticks have passed, making the
        // innocent a ghost in spectator mode and announcing it.
        click(spark, innocent);
        server.tick(ROUND);
        assertTrue(game.isGhost(innocent));
        assertEquals(GameMode.SPECTATOR, innocent.getGameMode());
        assertTrue(medic.seen().contains("Someone was killed by the Spark!"));

        // Discussion and voting pass with no votes into round 2; the Medic protects itself before
        // the Spark marks it, so it lives and a message says so.
        server.tick(DISCUSSION + VOTING);
        click(medic, medic);
        click(spark, medic);
        server.tick(ROUND);
        assertFalse(game.isGhost(medic));
        assertTrue(medic.seen().contains("The Spark tried to kill, but the Medic protected them!"));
    }

    @Test
    void onlyTheFirstMarkAndProtectionOfARoundCount() {
        Game game = started(4);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player medic = withRole(game, Role.MEDIC).get(0);
        Player first = withRole(game, Role.INNOCENT).get(0);
        Player second = withRole(game, Role.INNOCENT).get(1);
        // The Medic protects first then second, the Spark marks second then first; second dies and
        // first lives, so only the first click of each counts.
        click(medic, first);
        click(medic, second);
        click(spark, second);
        click(spark, first);
        server.tick(ROUND);
        assertTrue(game.isGhost(second));
        assertFalse(game.isGhost(first));
    }

    @Test
    void theSparkSwapsPlacesThenWaitsAndOthersAreRefused() {
        Game game = started(2);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player other = withRole(game, Role.MEDIC).get(0);
        Location sparkAt = spark.getLocation();
        Location otherAt = other.getLocation();
        // swap returns false because the plugin cancels the key press, yet the two have traded
        // places; with two players the other one is the only target. The drop key right after is
        // refused as on cooldown, and for a non-Spark both keys are refused and nobody moves.
        assertFalse(server.swap(spark));
        assertEquals(otherAt, spark.getLocation());
        assertEquals(sparkAt, other.getLocation());
        assertFalse(server.drop(spark));
        assertEquals("Swap ability is on cooldown!", last(spark));
        assertFalse(server.swap(other));
        assertEquals("Only the Spark can swap places.", last(other));
        assertFalse(server.drop(other));
        assertEquals("Only the Spark can swap places.", last(other));
        assertEquals(sparkAt, other.getLocation());
    }

    @Test
    void anArrowRevealsTheVictimOncePerGameAndDealsNoDamage() {
        Game game = started(3);
        Player p0 = server.player("p0");
        Player p1 = server.player("p1");
        Player p2 = server.player("p2");
        Player outsider = server.join("outsider");
        // An outsider's arrow is cancelled and reveals nothing: p2 keeps its hiding team entry.
        assertFalse(server.shoot(outsider, p2));
        assertNotNull(p2.getScoreboard().getEntryTeam("p2"));

        // A hit inside the game deals no damage but takes the victim out of its team, showing its
        // nametag and telling the game; the shooter loses its crossbow.
        assertFalse(server.shoot(p1, p2));
        assertNull(p2.getScoreboard().getEntryTeam("p2"));
        assertTrue(p0.seen().contains("p2's nametag has been revealed!"));
        assertFalse(items(p1).contains(Material.CROSSBOW));
        // A second shot is refused, and p0 stays hidden.
        assertFalse(server.shoot(p1, p0));
        assertEquals("You can only use your crossbow once per game!", last(p1));
        assertNotNull(p0.getScoreboard().getEntryTeam("p0"));
        // After a full round p1's kit comes back without the crossbow, so one reveal is all a
        // player gets per game.
        server.tick(ROUND + DISCUSSION + VOTING);
        assertEquals(List.of(Material.ARROW, Material.NETHERITE_AXE, Material.OAK_SIGN), items(p1).stream().filter(m -> m != null).distinct().toList());
    }

    @Test
    void aRoundRunsDiscussionAndBlindVotingAndTheGameEndsOnAWin() {
        Game game = started(3);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player medic = withRole(game, Role.MEDIC).get(0);
        Player innocent = withRole(game, Role.INNOCENT).get(0);
        server.tick(ROUND);
        assertEquals(GameState.DISCUSSION, game.getState());
        server.tick(DISCUSSION);
        assertEquals(GameState.VOTING, game.getState());
        for (Player p : game.getPlayers()) {
            // Voting blinds every player for 300 ticks, the VOTING length, and each of the three
            // players holds four papers; the tie test shows one of them is Skip Vote.
            assertTrue(p.seen().contains("effect BLINDNESS for 300 ticks"));
            assertEquals(4, Collections.frequency(items(p), Material.PAPER));
        }
        // Two of the three votes name the innocent, the Spark's vote counting like any other.
        usePaper(spark, innocent.getName());
        usePaper(medic, innocent.getName());
        assertEquals("Vote registered for " + innocent.getName(), last(medic));
        server.tick(VOTING);
        assertTrue(game.isGhost(innocent));
        assertTrue(spark.seen().contains(innocent.getName() + " was voted out. They were Innocent."));
        // Round 2's start is the second-to-last message the Spark saw, and its kit, crossbow
        // included, is given again.
        assertEquals("--- Round 2/5 Started! ---", spark.seen().get(spark.seen().size() - 2));
        assertEquals(List.of(Material.CROSSBOW, Material.ARROW, Material.NETHERITE_AXE, Material.OAK_SIGN), items(spark).stream().filter(m -> m != null).distinct().toList());

        // In round 2 the Medic's single vote is enough to vote out the Spark, which ends the game
        // with an Innocent win.
        server.tick(ROUND + DISCUSSION);
        usePaper(medic, spark.getName());
        server.tick(VOTING);
        assertTrue(medic.seen().contains("The Innocents have won!"));
        // Ending resets every player: out of the game, in survival, with an empty inventory and
        // the main scoreboard.
        for (Player p : List.of(spark, medic, innocent)) {
            assertNull(games().getGameByPlayer(p));
            assertEquals(GameMode.SURVIVAL, p.getGameMode());
            assertTrue(items(p).stream().allMatch(m -> m == null));
            assertEquals(Bukkit.getScoreboardManager().getMainScoreboard(), p.getScoreboard());
        }
    }

    @Test
    void aTieASkipOrNoVotesVoteNobodyOut() {
        // Round 1 is a two-to-two tie, round 2 has two skips against one vote and round 3 has no
        // votes; each ends with nobody out, three times in all.
        Game game = started(4);
        server.tick(ROUND + DISCUSSION);
        usePaper(server.player("p0"), "p1");
        usePaper(server.player("p1"), "p1");
        usePaper(server.player("p2"), "p2");
        usePaper(server.player("p3"), "p2");
        // Ends round 1's voting and runs round 2 up to its voting phase.
        server.tick(VOTING + ROUND + DISCUSSION);
        usePaper(server.player("p0"), "Skip Vote");
        usePaper(server.player("p1"), "Skip Vote");
        usePaper(server.player("p2"), "p1");
        server.tick(VOTING + ROUND + DISCUSSION + VOTING);
        assertEquals(3, Collections.frequency(server.player("p0").seen(), "No one was voted out."));
        assertTrue(game.getPlayers().stream().noneMatch(game::isGhost));
    }

    @Test
    void theSparkWinsAfterFiveRounds() {
        Game game = started(2);
        // Two players and no actions: after five full rounds the Spark wins and the game ends.
        server.tick(5 * (ROUND + DISCUSSION + VOTING));
        assertTrue(game.getHost().seen().contains("All rounds completed! The Spark survived!"));
        assertEquals(GameState.ENDED, game.getState());
    }

    @Test
    void theHostQuittingCancelsAndTooFewPlayersEndTheGame() {
        Game game = started(2);
        // p1 leaving a running two-player game leaves too few players, so it ends and the host is
        // freed.
        server.quit("p1");
        assertTrue(game.getHost().seen().contains("Not Enough Players!"));
        assertEquals(GameState.ENDED, game.getState());
        assertNull(games().getGameByPlayer(game.getHost()));

        // The next hosted game gets code game2; when its host p2 quits, the game ends and p0, who
        // joined it, is freed.
        type(server.join("p2"), "host");
        Game second = games().getGameByCode("game2");
        type(game.getHost(), "join game2");
        server.quit("p2");
        assertEquals(GameState.ENDED, second.getState());
        assertNull(games().getGameByPlayer(game.getHost()));
    }

    @Test
    void blocksAreKeptInPlayButSignsAndCreativeAdmins() {
        started(2);
        Player p0 = server.player("p0");
        Player p1 = server.player("p1");
        Player outsider = server.join("outsider");
        // In a game, blocks other than signs can be neither broken nor placed.
        assertFalse(server.breakBlock(p0, Material.STONE));
        assertFalse(server.placeBlock(p0, Material.STONE));
        assertTrue(server.breakBlock(p0, Material.OAK_SIGN));
        assertTrue(server.placeBlock(p0, Material.OAK_WALL_SIGN));
        // Creative mode alone does not allow it; an op in creative may break and place any block,
        // and a player in no game is not held back.
        p1.setGameMode(GameMode.CREATIVE);
        assertFalse(server.breakBlock(p1, Material.STONE));
        p1.setOp(true);
        assertTrue(server.breakBlock(p1, Material.STONE));
        assertTrue(server.placeBlock(p1, Material.STONE));
        assertTrue(server.breakBlock(outsider, Material.STONE));
    }

    @Test
    void joiningTheServerSetsTheSteveSkin() {
        // Joining puts a textures property on the profile; only the start of its value and
        // signature is compared.
        ProfileProperty textures = server.join("p0").getPlayerProfile().getProperty("textures");
        assertTrue(textures.value().startsWith("ewog"));
        assertTrue(textures.signature().startsWith("uck2"));
    }

    @Test
    void aGhostsPaperTeleportsItToTheLivingPlayerItNames() {
        Game game = started(3);
        Player spark = withRole(game, Role.SPARK).get(0);
        Player medic = withRole(game, Role.MEDIC).get(0);
        Player ghost = withRole(game, Role.INNOCENT).get(0);
        // The innocent dies in round 1. At voting the two living players each use a paper naming
        // the other: for the living these are votes, not teleports, so the Medic stays put, and
        // one vote each is a tie, so the game goes on.
        click(spark, ghost);
        server.tick(ROUND + DISCUSSION);
        Location medicAt = medic.getLocation();
        usePaper(medic, spark.getName());
        usePaper(spark, medic.getName());
        assertEquals(medicAt, medic.getLocation());
        server.tick(VOTING);
        assertEquals(GameState.PLAYING, game.getState());

        // The ghost's papers naming living players take it to them; medicAt still holds because
        // the Medic has not moved.
        usePaper(ghost, spark.getName());
        assertEquals(spark.getLocation(), ghost.getLocation());
        usePaper(ghost, medic.getName());
        assertEquals(medicAt, ghost.getLocation());
    }
}
