// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit;

public enum Material {
    AIR, ARROW, CROSSBOW, NETHERITE_AXE, PAPER,
    // Blocks a typed line can name.
    STONE, DIRT, OAK_PLANKS, OAK_SIGN, OAK_WALL_SIGN
}
