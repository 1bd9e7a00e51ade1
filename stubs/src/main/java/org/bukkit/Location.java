// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit;

/** Only the world: nothing that runs here reads a position within it. */
public class Location {

    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
