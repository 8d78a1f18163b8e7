package com.lorlano;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SpectatorListener implements Listener {

    private final LorlanoPlugin plugin;

    public SpectatorListener(LorlanoPlugin plugin) {
        this.plugin = plugin;
    }

    // 관전자 종이 사용 시 해당 플레이어에게 이동
    @EventHandler
    public void onGhostInteract(PlayerInteractEvent event) {
        Player ghost = event.getPlayer();
        Game game = plugin.getGameManager().getGameByPlayer(ghost);

        // Only ghosts watch; the papers of the living are votes, handled in PlayerListener.
        if (game == null || !game.isGhost(ghost)) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.PAPER || !item.hasItemMeta()) return;

        // The paper's display name, colours stripped, names the player to watch.
        String name = ChatColor.stripColor(item.getItemMeta().getDisplayName());
        for (Player target : game.getPlayers()) {
            if (target.getName().equals(name) && !game.isGhost(target)) {
                ghost.teleport(target.getLocation());
                return;
            }
        }
    }
}
