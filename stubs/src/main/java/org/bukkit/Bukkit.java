// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

/** Static access to the running server, as plug-ins use it. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    // A real server sets this once; the stand-in sets it for each server it starts.
    public static void setServer(Server server) {
        // Replaces any server set earlier, whereas Bukkit's setServer throws once a server is set.
        Bukkit.server = server;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
