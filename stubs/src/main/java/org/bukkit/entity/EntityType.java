// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit.entity;

/**
 * The entity types that config.yml names, with the player and one type that is not alive. The
 * height in blocks of a standing adult is what the stand-in server measures entities by.
 */
public enum EntityType {
    ZOMBIE(1.95D, true), SKELETON(1.99D, true), CREEPER(1.7D, true), SPIDER(0.9D, true),
    PIGLIN(1.95D, true), VILLAGER(1.95D, true), COW(1.4D, true), PIG(0.9D, true),
    SHEEP(1.3D, true), CHICKEN(0.7D, true), PLAYER(1.8D, false), ARROW(0.0D, true);

    private final double height;
    private final boolean spawnable;

    EntityType(double height, boolean spawnable) {
        this.height = height;
        this.spawnable = spawnable;
    }

    /** Only living types have a height here. */
    public boolean isAlive() {
        return height > 0.0D;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public double getHeight() {
        return height;
    }
}
