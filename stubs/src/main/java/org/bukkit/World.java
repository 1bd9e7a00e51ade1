// Stand-in for the Paper/Bukkit API, which no reachable registry serves; it holds only what MobScaler and the stand-in server call.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public interface World {
    String getName();

    List<LivingEntity> getLivingEntities();

    Entity spawnEntity(Location location, EntityType type);
}
