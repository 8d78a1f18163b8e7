// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

/** What the player would see is printed as "[name] ..." without colour codes, and kept in seen(). */
public class Player implements Entity, CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> seen = new ArrayList<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private PlayerProfile profile = new PlayerProfile();
    private boolean op;

    public Player(String name, Location location) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location location) {
        this.location = location;
        show("teleported to " + location);
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        show("game mode " + gameMode);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Permissions default to operators only, as plugin.yml's "default: op" says. */
    public boolean hasPermission(String permission) {
        // The permission name is ignored: every check passes for an operator and fails for anyone
        // else, whereas Bukkit resolves each permission from its own default and any granted
        // permissions.
        return op;
    }

    public PlayerProfile getPlayerProfile() {
        return profile.copy();
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade-in, stay and fade-out times are ignored, and only the title and subtitle text
        // is recorded.
        show("title " + title + " / " + subtitle);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        show("effect " + effect.type() + " for " + effect.duration() + " ticks");
        return true;
    }

    public List<String> seen() {
        return seen;
    }

    private void show(String text) {
        text = ChatColor.stripColor(text);
        seen.add(text);
        System.out.println("[" + name + "] " + text);
    }
}
