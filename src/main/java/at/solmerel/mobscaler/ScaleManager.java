/*
 * Reads scaling settings from the plugin configuration into fields, then sets the SCALE attribute
 * base value of mobs and players from them. A mob's factor turns its measured height into a
 * configured target height, and may then be multiplied by a baby factor and, on spawn, by a random
 * factor. A player's scale starts from a default, is replaced by a UUID or name entry, and is
 * raised by any higher matching permission value. Every result passes through clampFactor before
 * it is written. setPlayerScaleAndSave writes one player's scale to both the live maps and the
 * saved config, while applyProfile copies a preset into sizes, saves, and calls the plugin's
 * reload.
 */
package at.solmerel.mobscaler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;

public class ScaleManager {

    private final MobScalerPlugin plugin;
    private final Logger logger;

    /**
     * Can be flipped at runtime through setEnabled without touching the config; applyScale returns
     * immediately while false.
     */
    private boolean enabled;
    private boolean scalePlayers;
    private boolean ignoreNamed;

    /**
     * After load, minFactor is always above zero and maxFactor is never below it, so clamped
     * factors are positive.
     */
    private double minFactor;
    private double maxFactor;

    /**
     * Holds lowercased world names; when it is non-empty it acts as a whitelist and disabledWorlds
     * is not consulted.
     */
    private Set<String> enabledWorlds;
    private Set<String> disabledWorlds;

    private boolean babyScalingEnabled;
    private double babyDefaultFactor;
    /**
     * Holds only positive factors, because load skips entries at or below zero.
     */
    private Map<EntityType, Double> babyFactorPerEntity;

    private boolean randomEnabled;
    private double randomChance;
    private double randomMinFactor;
    private double randomMaxFactor;

    private double playerDefaultScale;
    private Map<UUID, Double> playerPerUuid;
    private Map<String, Double> playerPerName;        // lowercased
    private Map<String, Double> playerPerPermission;

    // Mob -> target visual height (blocks)
    private Map<EntityType, Double> targetHeights;

    /**
     * load is private and called only here, so settings are read once per manager instance.
     */
    public ScaleManager(MobScalerPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        load();
    }

    private void load() {
        FileConfiguration config = plugin.getConfig();

        this.enabled = config.getBoolean("enabled", true);
        this.scalePlayers = config.getBoolean("players.enabled", true);
        this.ignoreNamed = config.getBoolean("ignore-named-entities", false);

        this.minFactor = config.getDouble("scale-bounds.min", 0.1D);
        this.maxFactor = config.getDouble("scale-bounds.max", 10.0D);

        // Bad bounds are repaired rather than rejected: with min -1 and max 0.05, min becomes 0.1
        // and then max is raised to 0.1.
        if (this.minFactor <= 0.0D) this.minFactor = 0.1D;
        if (this.maxFactor < this.minFactor) this.maxFactor = this.minFactor;

        // worlds
        this.enabledWorlds = new HashSet<>();
        this.disabledWorlds = new HashSet<>();

        ConfigurationSection worldsSection = config.getConfigurationSection("worlds");
        if (worldsSection != null) {
            for (String w : worldsSection.getStringList("enabled-worlds")) {
                enabledWorlds.add(w.toLowerCase(Locale.ROOT));
            }
            for (String w : worldsSection.getStringList("disabled-worlds")) {
                disabledWorlds.add(w.toLowerCase(Locale.ROOT));
            }
        }

        // baby scaling
        ConfigurationSection babySection = config.getConfigurationSection("baby-scaling");
        // A missing baby-scaling section leaves baby scaling on with the 0.5 default.
        this.babyScalingEnabled = (babySection == null) || babySection.getBoolean("enabled", true);
        this.babyDefaultFactor = (babySection != null) ? babySection.getDouble("default-factor", 0.5D) : 0.5D;
        if (this.babyDefaultFactor <= 0.0D) this.babyDefaultFactor = 0.5D;

        this.babyFactorPerEntity = new EnumMap<>(EntityType.class);
        if (babySection != null) {
            ConfigurationSection perEntity = babySection.getConfigurationSection("per-entity");
            if (perEntity != null) {
                for (String key : perEntity.getKeys(false)) {
                    try {
                        EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                        double factor = perEntity.getDouble(key);
                        // Non-positive factors are dropped silently, while unknown type names
                        // reach the warning below.
                        if (factor <= 0.0D) continue;
                        babyFactorPerEntity.put(type, factor);
                    } catch (IllegalArgumentException ex) {
                        logger.warning("Invalid entity type in baby-scaling.per-entity: " + key);
                    }
                }
            }
        }

        // random scaling
        ConfigurationSection randomSection = config.getConfigurationSection("random-scaling");
        if (randomSection != null) {
            this.randomEnabled = randomSection.getBoolean("enabled", false);
            this.randomChance = randomSection.getDouble("chance", 0.25D);
            this.randomMinFactor = randomSection.getDouble("min-factor", 0.5D);
            this.randomMaxFactor = randomSection.getDouble("max-factor", 2.0D);
        } else {
            this.randomEnabled = false;
            this.randomChance = 0.25D;
            this.randomMinFactor = 0.5D;
            this.randomMaxFactor = 2.0D;
        }

        // Chance is forced into 0..1, so 1.5 becomes 1.0 (every spawn rolls) and -0.2 becomes 0.0;
        // a min factor of 0 becomes 0.1.
        if (this.randomChance < 0.0D) this.randomChance = 0.0D;
        if (this.randomChance > 1.0D) this.randomChance = 1.0D;
        if (this.randomMinFactor <= 0.0D) this.randomMinFactor = 0.1D;
        if (this.randomMaxFactor < this.randomMinFactor) this.randomMaxFactor = this.randomMinFactor;

        // players
        this.playerDefaultScale = config.getDouble("players.default-scale", 1.0D);

        this.playerPerUuid = new HashMap<>();
        ConfigurationSection perUuid = config.getConfigurationSection("players.per-uuid");
        if (perUuid != null) {
            for (String uuidStr : perUuid.getKeys(false)) {
                double scale = perUuid.getDouble(uuidStr);
                // Non-positive scales are skipped before the UUID is parsed, so such entries are
                // never reported as invalid.
                if (scale <= 0.0D) continue;
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    playerPerUuid.put(uuid, scale);
                } catch (IllegalArgumentException ex) {
                    logger.warning("Invalid UUID in players.per-uuid: " + uuidStr);
                }
            }
        }

        this.playerPerName = new HashMap<>();
        ConfigurationSection perName = config.getConfigurationSection("players.per-name");
        if (perName != null) {
            for (String name : perName.getKeys(false)) {
                double scale = perName.getDouble(name);
                if (scale <= 0.0D) continue;
                // Lowercased to match the lookup in applyPlayerScale, which lowercases the player
                // name the same way.
                playerPerName.put(name.toLowerCase(Locale.ROOT), scale);
            }
        }

        this.playerPerPermission = new HashMap<>();
        ConfigurationSection perPerm = config.getConfigurationSection("players.per-permission");
        if (perPerm != null) {
            for (String perm : perPerm.getKeys(false)) {
                double scale = perPerm.getDouble(perm);
                if (scale <= 0.0D) continue;
                playerPerPermission.put(perm, scale);
            }
        }

        // sizes -> visual body heights
        this.targetHeights = new EnumMap<>(EntityType.class);
        ConfigurationSection sizes = config.getConfigurationSection("sizes");
        if (sizes != null) {
            for (String key : sizes.getKeys(false)) {
                try {
                    EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    double height = sizes.getDouble(key);
                    // Invalid heights are skipped, and a type with no entry here is left untouched
                    // by applyScale.
                    if (height <= 0.0D) {
                        logger.warning("Height for " + key + " must be > 0, skipping.");
                        continue;
                    }
                    targetHeights.put(type, height);
                } catch (IllegalArgumentException ex) {
                    logger.warning("Invalid entity type in sizes: " + key);
                }
            }
        } else {
            logger.warning("No 'sizes' section found in config.yml!");
        }

        logger.info("MobScaler config loaded: enabled=" + enabled
                + ", scalePlayers=" + scalePlayers
                + ", babyScaling=" + babyScalingEnabled
                + ", randomScaling=" + randomEnabled
                + ", entries=" + targetHeights.size());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRandomEnabled() {
        return randomEnabled;
    }

    public void setRandomEnabled(boolean state) {
        this.randomEnabled = state;
    }

    /**
     * With enabled-worlds [World], only a world named world in any case passes; with both lists
     * empty, every world passes.
     */
    public boolean isWorldEnabled(World world) {
        String name = world.getName().toLowerCase(Locale.ROOT);
        if (!enabledWorlds.isEmpty()) {
            return enabledWorlds.contains(name);
        }
        return !disabledWorlds.contains(name);
    }

    /**
     * Core: apply (or re-apply) scale to a living entity (mob or player).
     */
    public void applyScale(LivingEntity entity, String reason) {
        // Global switch, world filter and named-entity filter run before the player and mob
        // branches, so they apply to both.
        if (!enabled) {
            return;
        }

        if (!isWorldEnabled(entity.getWorld())) {
            return;
        }

        if (ignoreNamed && entity.getCustomName() != null) {
            return;
        }

        // Case 1: player
        if (entity instanceof Player player) {
            if (!scalePlayers) {
                return;
            }
            applyPlayerScale(player, reason);
            return;
        }

        // Case 2: mob
        EntityType type = entity.getType();
        Double targetHeight = targetHeights.get(type);
        if (targetHeight == null) {
            return;
        }

        // Entities without a SCALE attribute are left alone.
        AttributeInstance scaleAttr = entity.getAttribute(Attribute.SCALE);
        if (scaleAttr == null) {
            return;
        }

        double currentScale = scaleAttr.getBaseValue();
        // The negated comparison also catches NaN, so any unusable base value is treated as scale
        // 1.
        if (!(currentScale > 0.0D)) {
            currentScale = 1.0D;
        }

        double measuredHeight = entity.getHeight();
        if (measuredHeight <= 0.0D) {
            // Height not ready (spawn tick), delay + abort this tick
            if ("spawn".equalsIgnoreCase(reason)) {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // The entity may have despawned or died during the one-tick wait.
                    if (!entity.isValid() || entity.isDead()) return;
                    applyScale(entity, "spawn-delayed");
                });
            }
            return;
        }

        // Dividing by the current scale assumes height grows in proportion to scale: 3.9 measured
        // at scale 2 gives 1.95, so re-applying does not compound earlier scaling.
        double unscaledHeight = measuredHeight / currentScale;
        if (unscaledHeight <= 0.0D) {
            return;
        }

        // With target 0.975 and unscaled height 1.95, the factor is 0.5.
        double factor = targetHeight / unscaledHeight;

        // Baby-specific multiplier
        if (babyScalingEnabled && isBaby(entity)) {
            // A baby with factor 0.5 and baby factor 0.5 ends at 0.25 before clamping.
            double babyFactor = getBabyFactor(type);
            factor = factor * babyFactor;
        }

        // Random multiplier (only on fresh spawn)
        if (randomEnabled && ("spawn".equalsIgnoreCase(reason) || "spawn-delayed".equalsIgnoreCase(reason))) {
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            if (rng.nextDouble() < randomChance) {
                double rf;
                // The two-argument nextDouble needs origin below bound, so equal bounds use the
                // minimum directly.
                if (randomMaxFactor > randomMinFactor) {
                    rf = rng.nextDouble(randomMinFactor, randomMaxFactor);
                } else {
                    rf = randomMinFactor;
                }
                factor *= rf;
            }
        }

        // Clamping comes after every multiplier: with bounds 0.1 to 10, a product of 0.05 is
        // written as 0.1.
        factor = clampFactor(factor);

        scaleAttr.setBaseValue(factor);
    }

    /**
     * Ageable is tested first; Zombie and Piglin carry their own baby flag, and any other entity
     * counts as adult.
     */
    private boolean isBaby(LivingEntity entity) {
        if (entity instanceof Ageable ageable) {
            return !ageable.isAdult();
        }
        if (entity instanceof Zombie zombie) {
            return zombie.isBaby();
        }
        if (entity instanceof Piglin piglin) {
            return piglin.isBaby();
        }
        return false;
    }

    /**
     * A positive per-type entry overrides the default; otherwise babyDefaultFactor, which load
     * keeps positive, is used.
     */
    private double getBabyFactor(EntityType type) {
        Double factor = babyFactorPerEntity.get(type);
        if (factor != null && factor > 0.0D) {
            return factor;
        }
        return babyDefaultFactor;
    }

    /**
     * UUID beats name, and permissions can only raise the result: default 1.0, UUID 0.8 and a
     * matching permission at 1.2 give 1.2, while a permission at 0.5 is ignored.
     */
    private void applyPlayerScale(Player player, String reason) {
        AttributeInstance scaleAttr = player.getAttribute(Attribute.SCALE);
        if (scaleAttr == null) {
            return;
        }

        // 1) start with default
        double scale = playerDefaultScale;

        // 2) per-UUID override
        Double byUuid = playerPerUuid.get(player.getUniqueId());
        if (byUuid != null && byUuid > 0.0D) {
            scale = byUuid;
        } else {
            // 3) per-name override
            String lower = player.getName().toLowerCase(Locale.ROOT);
            // The name entry is consulted only when no positive UUID entry exists.
            if (playerPerName.containsKey(lower)) {
                scale = playerPerName.get(lower);
            }
        }

        // 4) permission overrides (pick the highest matching)
        for (Map.Entry<String, Double> entry : playerPerPermission.entrySet()) {
            String perm = entry.getKey();
            if (player.hasPermission(perm)) {
                double permScale = entry.getValue();
                if (permScale > scale) {
                    scale = permScale;
                }
            }
        }

        // 5) clamp globally
        scale = clampFactor(scale);

        scaleAttr.setBaseValue(scale);
    }

    /**
     * With bounds 0.1 and 10, 12 becomes 10, 0.05 becomes 0.1, and values in range pass unchanged.
     */
    public double clampFactor(double factor) {
        if (factor < minFactor) {
            factor = minFactor;
        }
        if (factor > maxFactor) {
            factor = maxFactor;
        }
        return factor;
    }

    /**
     * Apply new player scale based on base scale factor, and also update config for this player.
     */
    public double setPlayerScaleAndSave(Player player, double scale) {
        // The clamped value is what gets applied, stored and returned, so a request of 12 reports
        // 10 to the caller.
        scale = clampFactor(scale);

        AttributeInstance scaleAttr = player.getAttribute(Attribute.SCALE);
        if (scaleAttr != null) {
            scaleAttr.setBaseValue(scale);
        }

        // update live maps
        playerPerUuid.put(player.getUniqueId(), scale);
        String lowerName = player.getName().toLowerCase(Locale.ROOT);
        // Removing the name entry keeps a stale lowercase key out of the live map; the UUID entry
        // already takes precedence in applyPlayerScale.
        playerPerName.remove(lowerName); // to avoid conflicting mapping

        // update config
        FileConfiguration config = plugin.getConfig();
        // The key is the UUID's string form, which load parses back with UUID.fromString.
        config.set("players.per-uuid." + player.getUniqueId(), scale);

        // if old name scale existed, remove to avoid confusion
        ConfigurationSection perNameSection = config.getConfigurationSection("players.per-name");
        if (perNameSection != null) {
            for (String key : perNameSection.getKeys(false)) {
                // Matched ignoring case because config keys keep their original case while the
                // live map was lowercased.
                if (key.equalsIgnoreCase(player.getName())) {
                    config.set("players.per-name." + key, null);
                }
            }
        }

        // The live maps are already current, so the saved file only matters for the next load.
        plugin.saveConfig();
        return scale;
    }

    /**
     * Get all profile names from config.yml -> presets.*
     */
    public Set<String> getAvailableProfiles() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection presets = config.getConfigurationSection("presets");
        if (presets == null) {
            return Set.of();
        }

        // Keys are sorted ignoring case, and keys that differ only in case collapse to one entry;
        // the empty result above is immutable.
        Set<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        out.addAll(presets.getKeys(false));
        return out;
    }

    /**
     * Resolve profile key ignoring case (returns null if not found).
     */
    public String resolveProfileName(String profileName) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection presets = config.getConfigurationSection("presets");
        if (presets == null) {
            return null;
        }

        // The first case-insensitive match in the section's key order wins.
        for (String key : presets.getKeys(false)) {
            if (key.equalsIgnoreCase(profileName)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Apply a named profile (presets.<name>) to config.yml "sizes".
     */
    public boolean applyProfile(String profileName) {
        FileConfiguration config = plugin.getConfig();

        ConfigurationSection presets = config.getConfigurationSection("presets");
        if (presets == null) {
            return false;
        }

        String actualKey = resolveProfileName(profileName);
        if (actualKey == null) {
            return false;
        }

        ConfigurationSection preset = presets.getConfigurationSection(actualKey);
        if (preset == null) {
            return false;
        }

        // Replace sizes section
        ConfigurationSection sizesSection = config.createSection("sizes");
        for (String key : preset.getKeys(false)) {
            sizesSection.set(key, preset.getDouble(key));
        }

        // Saving first means the new sizes are written out before reloadPluginConfig is called.
        plugin.saveConfig();
        plugin.reloadPluginConfig();
        return true;
    }
}
