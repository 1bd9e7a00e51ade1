/*
 * Sends every creature spawn event to the scale manager with reason "spawn", which enables the
 * one-tick height retry and the random multiplier.
 */
package at.solmerel.mobscaler;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class SpawnListener implements Listener {

    private final MobScalerPlugin plugin;

    public SpawnListener(MobScalerPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity entity = event.getEntity();
        plugin.getScaleManager().applyScale(entity, "spawn");
    }
}
