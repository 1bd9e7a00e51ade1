// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();
}
