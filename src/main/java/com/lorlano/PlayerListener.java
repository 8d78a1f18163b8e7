/*
 * Enforces the game's rules on Bukkit events for players who are registered in a game. Each
 * handler looks up the player's game through the GameManager and does nothing when there is none,
 * then gates on the game state and on whether the player is a ghost. Chat is limited to the
 * discussion phase, role abilities fire during play, paper items cast votes during voting, and
 * damage and block edits are suppressed during play. Quitting leaves the game, and every joining
 * player gets a fixed skin texture.
 */
package com.lorlano;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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

public class PlayerListener implements Listener {
    
    private final LorlanoPlugin plugin;

    public PlayerListener(LorlanoPlugin plugin) {
        this.plugin = plugin;
    }

    // 1. 채팅 관리
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // A null game means the sender is in no game, so server chat is left untouched.
        Game game = plugin.getGameManager().getGameByPlayer(player);
        if (game != null) {
            if (game.isGhost(player)) {
                // Ghost chat is cancelled and re-sent by hand, so only other ghosts and holders of
                // lorlano.admin in the same game see it, grey and tagged; this happens in every
                // state, discussion included.
                event.setCancelled(true);
                // 사망한 플레이어의 채팅은 사망한 플레이어와 관리자에게만 전달
                for (Player p : game.getPlayers()) {
                    if (game.isGhost(p) || p.hasPermission("lorlano.admin")) { // 관리자 허용
                        p.sendMessage(ChatColor.GRAY + "[DEAD] " + player.getName() + ": " + event.getMessage());
                    }
                }
            } else if (game.getState() != GameState.DISCUSSION) {
                // Living players are muted in every state except DISCUSSION, including WAITING in
                // the lobby.
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You can only chat during the discussion phase!");
            } else {
                // Bukkit fills the two %s slots with the sender's display name and the message,
                // giving an aqua name and white text.
                event.setFormat(ChatColor.AQUA + "%s" + ChatColor.WHITE + ": %s");
            }
        }
    }

    // 2. 엔티티 상호작용 관리 (Spark 마크, Medic 보호, 관전자 클릭 방지)
    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // Clicks on mobs, armour stands and other non-player entities are ignored.
        if (!(event.getRightClicked() instanceof Player)) return; // 플레이어만 처리

        Player clicker = event.getPlayer();
        Player target = (Player) event.getRightClicked();
        Game game = plugin.getGameManager().getGameByPlayer(clicker);

        // Abilities only work in PLAYING, and ghosts cannot use them.
        if (game == null || game.getState() != GameState.PLAYING || game.isGhost(clicker)) return;

        // 같은 게임의 살아있는 플레이어만 대상으로 지정 가능
        if (!game.getPlayers().contains(target) || game.isGhost(target)) return;

        // Any role other than SPARK or MEDIC falls through with no effect.
        Role r = game.getRole(clicker);
        if (r == Role.SPARK) {
            // The Spark needs an empty main hand, so clicking while holding any item sends a
            // message instead of marking.
            if (clicker.getInventory().getItemInMainHand().getType() == Material.AIR) {
                game.markPlayer(clicker, target);
            } else {
                clicker.sendMessage(ChatColor.RED + "You must have an empty hand to mark someone!");
            }
        } else if (r == Role.MEDIC) {
            // Medic protection has no hand requirement.
            game.protectPlayer(clicker, target);
        }
    }

    // 3. Spark "스왑" 방지 및 자동 스왑 효과
    @EventHandler
    public void onSwapItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(player);

        if (game == null || game.getState() != GameState.PLAYING || game.isGhost(player)) return;

        // Cancelled for every living player during play, so the off-hand key never moves items;
        // for the Spark, the key is reused as the trigger for a random swap.
        event.setCancelled(true);

        if (game.getRole(player) == Role.SPARK) {
            game.tryRandomSwap(player);
        } else {
            player.sendMessage(ChatColor.GRAY + "Only the Spark can swap places.");
        }
    }

    // 4. "Drop" 키 방지
    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(player);

        if (game == null || game.getState() != GameState.PLAYING || game.isGhost(player)) return;

        // Same rule as the swap-hands key: dropping is blocked during play, and the drop key is a
        // second Spark swap trigger, so either key works.
        event.setCancelled(true);

        if (game.getRole(player) == Role.SPARK) {
            game.tryRandomSwap(player);
        } else {
            player.sendMessage(ChatColor.GRAY + "Only the Spark can swap places.");
        }
    }

    // 5. 데미지 처리 (화살 명중 시 이름표 공개)
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        Game game = plugin.getGameManager().getGameByPlayer(victim);

        // Outside PLAYING, or for victims in no game, damage proceeds normally.
        if (game != null && game.getState() == GameState.PLAYING) {
            // Cancelled before any other check, so melee hits and arrows from any source deal no
            // damage during play; an arrow only matters for the reveal below.
            event.setCancelled(true); // 모든 데미지를 무효화
            if (event.getDamager() instanceof Arrow) {
                Arrow arrow = (Arrow) event.getDamager();
                if (arrow.getShooter() instanceof Player) {
                    Player shooter = (Player) arrow.getShooter();
                    Game shooterGame = plugin.getGameManager().getGameByPlayer(shooter);
                    // Arrows from players in no game or in another game still deal no damage but
                    // reveal nothing.
                    if (shooterGame != null && shooterGame.equals(game)) {
                        // Checked before revealing, so a later arrow from the same shooter reveals
                        // nothing and only repeats the warning, while its damage stays cancelled.
                        if (game.hasUsedCrossbow(shooter)) {
                            shooter.sendMessage(ChatColor.RED + "You can only use your crossbow once per game!");
                            return;
                        }
                        game.revealNametag(victim);
                        // The used flag is what blocks any later reveal from this shooter,
                        // whatever happens to the crossbow item.
                        game.markUsedCrossbow(shooter);
                        game.removeCrossbow(shooter);
                        shooter.sendMessage(ChatColor.YELLOW + "You hit a player! That is: " + victim.getName());
                        shooter.sendMessage(ChatColor.RED + "Your crossbow has been consumed.");
                    }
                }
            }
        }
    }

    // 6. 플레이어 퇴장 처리
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // leaveGame clears the player's mapping; if the quitter hosted, the whole game is
        // cancelled, and a running game left with fewer than two players ends.
        plugin.getGameManager().leaveGame(player);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(player);

        // Votes are only taken from living players during VOTING, and only on right-clicks at air
        // or a block, so left-clicks are ignored.
        if (game == null || game.getState() != GameState.VOTING || game.isGhost(player)) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (item != null && item.getType() == Material.PAPER && item.hasItemMeta()) {
            // The vote is the item's display name with colour codes stripped; a coloured "Skip
            // Vote" becomes "Skip Vote" and is sent as "skip", while any other name is passed as
            // it is.
            String vote = ChatColor.stripColor(item.getItemMeta().getDisplayName());
            
            // "Skip Vote" 선택 시 처리
            if (vote.equals("Skip Vote")) {
                game.registerVote(player, "skip");
            } else {
                game.registerVote(player, vote);
            }
        }
    }
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(player);

        // Blocks are only protected during PLAYING; in other states, and for ghosts, edits go
        // through.
        if (game == null || game.getState() != GameState.PLAYING || game.isGhost(player)) return;
        
        // 크리에이티브 모드 관리자의 블록 파괴 허용
        if (player.getGameMode() == GameMode.CREATIVE && player.hasPermission("lorlano.admin")) return;

        // 표지판 파괴는 허용
        if (event.getBlock().getType().name().endsWith("SIGN")) return;

        event.setCancelled(true); // 일반 유저의 블록 파괴 금지
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(player);

        if (game == null || game.getState() != GameState.PLAYING || game.isGhost(player)) return;

        // 크리에이티브 모드 관리자의 블록 설치 허용
        if (player.getGameMode() == GameMode.CREATIVE && player.hasPermission("lorlano.admin")) return;

        // 표지판 설치는 허용
        if (event.getBlockPlaced().getType().name().endsWith("SIGN")) return;

        event.setCancelled(true); // 일반 유저의 블록 설치 금지
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Runs for every joining player, whether in a game or not, and overwrites the textures
        // property of their profile.
        Player player = event.getPlayer();

        // 1. 기존 PlayerProfile 가져오기
        PlayerProfile profile = player.getPlayerProfile();

        // 2. 새 Steve 스킨 속성 준비
        String steveTextureValue = "ewogICJ0aW1lc3RhbXAiIDogMTYyMjEyNDc0NjczNSwKICAicHJvZmlsZUlkIiA6ICI0ZjU2ZTg2ODk2OGU0ZWEwYmNjM2M2NzRlNzQ3ODdjOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJDVUNGTDE1IiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlL2I5MDY5NmViYzc0Y2U3YTkwMGVjOGFiZWVjMGRjMWNjYjM1MzRjMWI4YmE2Y2JkOWU4M2M1Y2Q3ZjM4MWZiNDgiCiAgICB9CiAgfQp9"; // Steve 스킨 텍스처 값
        // Paired with the value above in one textures property; the two strings are only used
        // together.
        String steveTextureSignature = "uck2rZ1YnYir1hz+FyZa+lsEIcUsBnk3rGwGuU3BfDFHSwVjS8nl214U5txODvQirvPQ56+Zo+7y8szNvWmzlxFrZkb6ICTQ1ULC9uZCwODQwymcLrMZoAbcd7l37JfZOS9bkMAuK+oduOZ+uyb9tKtUNmSndKMtQQxevmzKzui6nrAYZuE7xwoJQeXtkmVe0cRNMb/yefLaBf6owN1ieif1NHWm8kcmlM7hQ4L3IfevtevR4XbqLl1LfbdrWfCt8dz5rAxllBVJ9Vz2aUbV/CDCqWhx6U0N72bOKz99GyxOVpTpVOquU1rUIT61Q4Ecl3Mepci8WXAFXRc/mGMheby3/nTFHwnLeqA9ocGtArFcwWbgm74He54Wfm7zc5+VZz/1tge0fIGieTRlDv0irUCLA4yuH/MeUEj6wz5bOoRNZsPs6nfQD5JkcQQDWZNUuyZer0++jppI4FMNdP3Cmse3sal6wxPz8bjPSrGKM/MV5EhCc0PnQMbs3S7tqMsx5e/r+O03AZ381Q566lqfauUjoSU7P/qgayMsbOOPHV1A4MRt3Ml+cf9IetmbZ5NdOHRmx1I71Qp3NCzMIlCPDHwl9mhrkcR4RGd9q6yGc2ifl4k3jlUixRt6TFwF8RNHzzJSe2DgZiI26oVbV1h6SDOxqrpU5pbPzjK/5YpG8EU="; // Steve 서명
        
        // 새 속성 설정
        profile.setProperty(new ProfileProperty("textures", steveTextureValue, steveTextureSignature));

        // 3. 플레이어에게 새롭게 적용
        player.setPlayerProfile(profile);
    }
}
