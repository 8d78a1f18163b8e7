// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit.enchantments;

public enum Enchantment {
    EFFICIENCY
}
