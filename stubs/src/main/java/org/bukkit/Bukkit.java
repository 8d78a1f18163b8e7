// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit;

import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static final ScoreboardManager scoreboardManager = new ScoreboardManager();

    private Bukkit() {
    }

    public static ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
