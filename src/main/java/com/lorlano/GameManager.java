package com.lorlano;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Tracks games and players: each player can belong to at most one game at a time.
 */
public class GameManager {
    private final LorlanoPlugin plugin;
    /**
     * Holds games keyed by their generated code ("game1", "game2", ...).
     */
    private final Map<String, Game> codeToGameMap = new HashMap<>();
    private final Map<UUID, Game> playerToGameMap = new HashMap<>();
    private int nextGameId = 1;

    public GameManager(LorlanoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * 게임을 생성할 때 고유 gameCode를 생성하고 host를 등록합니다.
     */
    public Game createGame(Player host) {
        // 플레이어가 이미 게임에 참여 중인 경우 새로운 게임 생성 제한
        if (playerToGameMap.containsKey(host.getUniqueId())) {
            return null;
        }
        // The counter only increases, so codes are never reused while the plugin runs. For
        // example, the third game is "game3".
        String gameCode = "game" + (nextGameId++);
        Game game = new Game(plugin, host, gameCode);
        codeToGameMap.put(gameCode, game);
        // The host joins through joinGame so that the host also gets a playerToGameMap entry.
        joinGame(host, game);
        return game;
    }

    /**
     * 플레이어를 게임에 참여시킵니다.
     */
    public boolean joinGame(Player player, Game game) {
        // A player already mapped to any game, this one included, is refused.
        if (playerToGameMap.containsKey(player.getUniqueId())) {
            // 이미 다른 게임에 참여 중
            return false;
        }
        if (game.addPlayer(player)) {
            playerToGameMap.put(player.getUniqueId(), game);
            return true;
        }
        return false;
    }

    /**
     * 플레이어가 게임에서 탈퇴합니다.
     */
    public void leaveGame(Player player) {
        // The mapping is removed first, so the leaving player no longer counts as in a game when
        // cancel or end logic runs.
        Game game = playerToGameMap.remove(player.getUniqueId());
        if (game != null) {
            game.removePlayer(player);
            // 호스트가 나간 경우 게임을 취소함.
            if (game.getHost().getUniqueId().equals(player.getUniqueId())) {
                cancelGame(player);
            } else if (game.getState() != GameState.WAITING && game.getState() != GameState.ENDED) {
                // 게임 진행 중 인원 부족 체크
                if (game.getPlayers().size() < 2) {
                    game.endGame(ChatColor.RED + "Not Enough Players!");
                }
            }
        }
    }

    /**
     * 호스트가 생성한 게임을 삭제합니다.
     */
    public boolean cancelGame(Player host) {
        Game gameToRemove = null;
        // codeToGameMap에서 해당 호스트를 가진 게임(첫 번째로 발견되는 게임)을 삭제
        for (Map.Entry<String, Game> entry : codeToGameMap.entrySet()) {
            if (entry.getValue().getHost().getUniqueId().equals(host.getUniqueId())) {
                gameToRemove = entry.getValue();
                // Removing during iteration is only valid because the loop breaks right after.
                // Keep the break, or the next step throws ConcurrentModificationException.
                codeToGameMap.remove(entry.getKey());
                break;
            }
        }
        if (gameToRemove != null) {
            gameToRemove.cancel();
            for (Player p : gameToRemove.getPlayers()) {
                playerToGameMap.remove(p.getUniqueId());
            }
            return true;
        }
        return false;
    }

    /**
     * 고유 gameCode를 기반으로 게임을 반환합니다.
     * @param code 게임 고유 코드 (예: game2)
     * @return 게임 객체 또는 null
     */
    public Game getGameByCode(String code) {
        // Generated codes are all lowercase, so "GAME2" and "game2" find the same game.
        return codeToGameMap.get(code.toLowerCase());
    }

    /**
     * 플레이어가 속한 게임을 반환합니다.
     * @param player 플레이어 객체
     * @return 게임 객체 또는 null
     */
    public Game getGameByPlayer(Player player) {
        return playerToGameMap.get(player.getUniqueId());
    }

    public Map<String, Game> getAllGames() {
        // Returns the live map, so changes made by the caller alter the manager's state.
        return codeToGameMap;
    }
    /**
     * 플러그인 종료 시 모든 게임을 정리합니다.
     */
    public void cleanupAllGames() {
        for (Game game : codeToGameMap.values()) {
            game.cancel();
        }
        // Both maps are cleared only after every game has been cancelled.
        codeToGameMap.clear();
        playerToGameMap.clear();
    }
}
