// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit;

public record Location(double x, double y, double z) {
}
