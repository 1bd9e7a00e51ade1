// Stand-in for a Paper server, which cannot be had here: just enough of one to load MobScaler and drive its jobs.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.Zombie;

/** A living entity, whose height follows its type, its SCALE base value and its age. */
public class Mob implements LivingEntity {

    private final EntityType type;
    private final Location location;
    private final boolean baby;
    private final String customName;
    private final AttributeInstance scale = new AttributeInstance() {
        private double base = 1.0D;

        @Override
        public double getBaseValue() {
            return base;
        }

        @Override
        public void setBaseValue(double value) {
            base = value;
        }
    };

    Mob(EntityType type, Location location, boolean baby, String customName) {
        this.type = type;
        this.location = location;
        this.baby = baby;
        this.customName = customName;
    }

    /** Animals and villagers age; zombies and piglins keep a baby flag of their own. */
    static Mob create(EntityType type, Location location, boolean baby, String customName) {
        return switch (type) {
            case COW, PIG, SHEEP, CHICKEN, VILLAGER -> new Animal(type, location, baby, customName);
            case ZOMBIE -> new ZombieMob(location, baby, customName);
            case PIGLIN -> new PiglinMob(location, baby, customName);
            default -> new Mob(type, location, baby, customName);
        };
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    /**
     * Always valid and never dead, since nothing here removes or kills a mob; on a server both
     * change once it dies or is removed.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    /** Baby mobs are half size in the game. */
    @Override
    public double getHeight() {
        return type.getHeight() * scale.getBaseValue() * (baby ? 0.5D : 1.0D);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Only SCALE exists here, and any other attribute gives null, whereas a Paper living
        // entity also has health, speed and more.
        return attribute == Attribute.SCALE ? scale : null;
    }

    public boolean isBaby() {
        return baby;
    }

    public boolean isAdult() {
        return !baby;
    }

    static final class Animal extends Mob implements Ageable {
        Animal(EntityType type, Location location, boolean baby, String customName) {
            super(type, location, baby, customName);
        }
    }

    static final class ZombieMob extends Mob implements Zombie {
        ZombieMob(Location location, boolean baby, String customName) {
            super(EntityType.ZOMBIE, location, baby, customName);
        }
    }

    static final class PiglinMob extends Mob implements Piglin {
        PiglinMob(Location location, boolean baby, String customName) {
            super(EntityType.PIGLIN, location, baby, customName);
        }
    }
}
