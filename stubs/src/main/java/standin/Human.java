// Stand-in for a Paper server, which cannot be had here: just enough of one to load MobScaler and drive its jobs.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/** A player who joined the stand-in server; what they are sent is printed. */
public class Human extends Mob implements Player {

    private final String name;
    private final boolean op;
    private final Set<String> permissions;

    Human(String name, Location location, boolean op, Set<String> permissions) {
        super(EntityType.PLAYER, location, false, null);
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    /** The UUID that an offline-mode server gives this name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An operator holds every permission here, even those Bukkit defaults to false, and a
        // non-operator holds none that default to true.
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.print(name, message);
    }
}
