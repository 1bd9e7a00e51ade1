// Stand-in for a Paper server, which cannot be had here: just enough of one to load MobScaler and drive its jobs.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

/** A world that holds its living entities, players included. */
public class StandInWorld implements World {

    private final String name;
    private final StandInServer server;
    private final List<LivingEntity> entities = new ArrayList<>();

    StandInWorld(String name, StandInServer server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public Mob spawnEntity(Location location, EntityType type) {
        return spawn(type, location, false, null);
    }

    /** A mob spawns, and CreatureSpawnEvent goes out for it, as on a server. */
    public Mob spawn(EntityType type, Location location, boolean baby, String customName) {
        if (!type.isAlive() || !type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        Mob mob = Mob.create(type, location, baby, customName);
        entities.add(mob);
        // The event goes out after the mob is added and its outcome is never read, so cancelling
        // it cannot stop the spawn as it does on a server.
        server.callEvent(new CreatureSpawnEvent(mob));
        return mob;
    }

    void add(LivingEntity entity) {
        entities.add(entity);
    }
}
