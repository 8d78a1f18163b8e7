// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit.entity;

public class Arrow implements Entity {
    private final Entity shooter;

    public Arrow(Entity shooter) {
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
