/*
 * Reapplies a player's scale each time they join by handing the player to the current ScaleManager
 * with the trigger label "join".
 */
package at.solmerel.mobscaler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {

    private final MobScalerPlugin plugin;

    public PlayerListener(MobScalerPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getScaleManager().applyScale(event.getPlayer(), "join");
    }
}
