/*
 * Implements the /mobscaler command and its tab completion, sending the first argument to one
 * handler per subcommand. Every handler except version checks its own permission node and its
 * arguments. It reports problems to the sender as red chat messages and returns true, so Bukkit
 * never prints its own usage text. Scaling work goes to the ScaleManager fetched from the plugin
 * on each call, so a manager replaced by a reload is used at once. The toggle and randomscale
 * handlers also write their new state into the plugin config and save it.
 */
package at.solmerel.mobscaler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Registered by the plugin as both executor and tab completer for the same command; it keeps no
 * state beyond the plugin reference.
 */
public class MobScalerCommand implements CommandExecutor, TabCompleter {

    private final MobScalerPlugin plugin;

    public MobScalerCommand(MobScalerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the help list is shown; unknown subcommands also reach the default
        // branch below, so any mistyped word produces help rather than an error.
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // Lower-casing with Locale.ROOT lets "RELOAD" or "Reload" match the lowercase case labels
        // whatever the server's default locale is.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "reload" -> { return handleReload(sender); }
            case "info" -> { return handleInfo(sender); }
            case "stats" -> { return handleStats(sender); }
            case "toggle" -> { return handleToggle(sender); }
            case "spawn" -> { return handleSpawn(sender, args); }
            case "setplayer" -> { return handleSetPlayer(sender, args); }
            case "apply" -> { return handleApply(sender); }
            case "version" -> { return handleVersion(sender); }
            case "profile" -> { return handleProfile(sender, args); }
            case "randomscale" -> { return handleRandomScale(sender, args); }
            default -> {
                sendHelp(sender, label);
                return true;
            }
        }
    }

    /**
     * Lists the subcommands under the label the sender actually typed, so an alias appears in the
     * help as it was used.
     */
    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.GOLD + "MobScaler v" + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " reload" + ChatColor.GRAY + " - reload config");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " info" + ChatColor.GRAY + " - show plugin status");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " stats" + ChatColor.GRAY + " - show entity scaling stats");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " toggle" + ChatColor.GRAY + " - enable/disable MobScaler");

        // The hint is built from the manager's current preset names: for presets tiny and giant it
        // reads "<tiny|giant>" in the set's iteration order, and it falls back to "<name>" when
        // there are none.
        Set<String> profiles = plugin.getScaleManager().getAvailableProfiles();
        String profileHint = profiles.isEmpty()
                ? "<name>"
                : "<" + String.join("|", profiles) + ">";
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " profile " + profileHint + ChatColor.GRAY + " - load a size preset");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " randomscale <on|off>" + ChatColor.GRAY + " - toggle chaos random scaling on spawn");

        sender.sendMessage(ChatColor.YELLOW + "/" + label + " spawn <mob> <scale>" + ChatColor.GRAY + " - spawn a scaled mob at your location");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " setplayer <player> <scale>" + ChatColor.GRAY + " - set player scale & save");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " apply" + ChatColor.GRAY + " - re-apply your player scale");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " version" + ChatColor.GRAY + " - show version info");
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("mobscaler.reload")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }
        // reloadPluginConfig rereads the config file and replaces the ScaleManager, so runtime
        // state that exists only in the old manager is dropped.
        plugin.reloadPluginConfig();
        sender.sendMessage(ChatColor.GREEN + "MobScaler config reloaded.");
        return true;
    }

    private boolean handleInfo(CommandSender sender) {
        if (!sender.hasPermission("mobscaler.info")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        sender.sendMessage(ChatColor.GOLD + "MobScaler info:");
        sender.sendMessage(ChatColor.GRAY + "  Enabled: " + ChatColor.WHITE + sm.isEnabled());
        sender.sendMessage(ChatColor.GRAY + "  Version: " + ChatColor.WHITE + plugin.getDescription().getVersion());
        // These two flags are read straight from the config, defaulting to true when the key is
        // missing, rather than through the ScaleManager.
        sender.sendMessage(ChatColor.GRAY + "  Player scaling: " + ChatColor.WHITE + plugin.getConfig().getBoolean("players.enabled", true));
        sender.sendMessage(ChatColor.GRAY + "  Baby scaling: " + ChatColor.WHITE + plugin.getConfig().getBoolean("baby-scaling.enabled", true));
        sender.sendMessage(ChatColor.GRAY + "  Random scaling: " + ChatColor.WHITE + sm.isRandomEnabled());
        return true;
    }

    private boolean handleStats(CommandSender sender) {
        if (!sender.hasPermission("mobscaler.stats")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        // Walks every living entity of every world on the calling thread, so the cost grows with
        // the number of entities.
        int total = 0;
        int scaled = 0;
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity le : world.getLivingEntities()) {
                total++;
                // Entities without a SCALE attribute still count toward the total but never toward
                // the scaled count.
                AttributeInstance scaleAttr = le.getAttribute(Attribute.SCALE);
                if (scaleAttr != null) {
                    double v = scaleAttr.getBaseValue();
                    // Only the base value is compared, without attribute modifiers, using a
                    // tolerance of 0.05: a base of 1.04 counts as default, while 1.06 counts as
                    // scaled.
                    if (Math.abs(v - 1.0) > 0.05) {
                        scaled++;
                    }
                }
            }
        }

        sender.sendMessage(ChatColor.GOLD + "MobScaler stats:");
        sender.sendMessage(ChatColor.GRAY + "  Living entities: " + ChatColor.WHITE + total);
        sender.sendMessage(ChatColor.GRAY + "  With non-default SCALE: " + ChatColor.WHITE + scaled);
        return true;
    }

    private boolean handleToggle(CommandSender sender) {
        if (!sender.hasPermission("mobscaler.toggle")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        // The new state goes to the live manager and is also written to the "enabled" key and
        // saved, so the reloadConfig inside reloadPluginConfig later reads the same value back
        // instead of an older one.
        boolean newState = !sm.isEnabled();
        sm.setEnabled(newState);
        plugin.getConfig().set("enabled", newState);
        plugin.saveConfig();

        sender.sendMessage(ChatColor.GREEN + "MobScaler is now " + (newState ? "enabled" : "disabled") + ".");
        return true;
    }

    private boolean handleRandomScale(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mobscaler.randomscale")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /mobscaler randomscale <on|off>");
            return true;
        }

        // Matching is by prefix on the lower-cased argument, so "ON" and "online" both enable and
        // "OFFLINE" disables; anything else, including a bare "o", prints the usage line.
        String val = args[1].toLowerCase(Locale.ROOT);
        boolean state;
        if (val.startsWith("on")) {
            state = true;
        } else if (val.startsWith("off")) {
            state = false;
        } else {
            sender.sendMessage(ChatColor.RED + "Usage: /mobscaler randomscale <on|off>");
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        sm.setRandomEnabled(state);

        // Saved under random-scaling.enabled for the same reason as in toggle, so the config file
        // holds the chosen state.
        plugin.getConfig().set("random-scaling.enabled", state);
        plugin.saveConfig();

        sender.sendMessage(ChatColor.GREEN + "Random chaos scaling is now " + (state ? "enabled" : "disabled") + ".");
        return true;
    }

    private boolean handleSpawn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mobscaler.spawn")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }
        // The pattern variable binds the sender as a Player, which is needed because the mob
        // spawns at the sender's own location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this.");
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /mobscaler spawn <mob> <scale>");
            return true;
        }

        EntityType type;
        try {
            // Enum lookup on the upper-cased argument, so "zombie" resolves to ZOMBIE; valueOf
            // throws IllegalArgumentException for any name that is not a constant.
            type = EntityType.valueOf(args[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(ChatColor.RED + "Unknown mob type: " + args[1]);
            return true;
        }

        double scale;
        try {
            scale = Double.parseDouble(args[2]);
        } catch (NumberFormatException ex) {
            sender.sendMessage(ChatColor.RED + "Invalid scale: " + args[2]);
            return true;
        }

        // This is the same filter onTabComplete uses, so every suggested type passes it; isAlive
        // is what lets the LivingEntity cast below succeed.
        if (!type.isAlive() || !type.isSpawnable() || type == EntityType.PLAYER) {
            sender.sendMessage(ChatColor.RED + "That entity type cannot be spawned this way.");
            return true;
        }

        LivingEntity entity;
        try {
            entity = (LivingEntity) player.getWorld().spawnEntity(player.getLocation(), type);
        } catch (Exception ex) {
            sender.sendMessage(ChatColor.RED + "Failed to spawn entity type: " + type.name());
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        // The scale is clamped by the manager after spawning, and the clamped value, not the typed
        // one, is both applied and reported.
        scale = sm.clampFactor(scale);

        AttributeInstance scaleAttr = entity.getAttribute(Attribute.SCALE);
        // If the spawned entity has no SCALE attribute it keeps its normal size, while the success
        // message still shows the scale.
        if (scaleAttr != null) {
            scaleAttr.setBaseValue(scale);
        }

        sender.sendMessage(ChatColor.GREEN + "Spawned " + type.name() + " with scale " + scale + ".");
        return true;
    }

    /**
     * No permission check here, so any sender can see the version.
     */
    private boolean handleVersion(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "MobScaler v" + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.GRAY + "Using SCALE attribute on Paper 1.21.4+");
        return true;
    }

    private boolean handleSetPlayer(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mobscaler.setplayer")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /mobscaler setplayer <player> <scale>");
            return true;
        }

        // Only online players are found, and the name must match in full rather than as a prefix.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found: " + args[1]);
            return true;
        }

        double scale;
        try {
            scale = Double.parseDouble(args[2]);
        } catch (NumberFormatException ex) {
            sender.sendMessage(ChatColor.RED + "Invalid scale: " + args[2]);
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        // The manager decides the applied and stored value and returns it, so the reply shows the
        // scale actually set, which may differ from the argument.
        double finalScale = sm.setPlayerScaleAndSave(target, scale);

        sender.sendMessage(ChatColor.GREEN + "Set scale of " + target.getName() + " to " + finalScale + ".");
        return true;
    }

    private boolean handleApply(CommandSender sender) {
        // The player check comes before the permission check here, so the console gets "Only
        // players can use this." whatever its permissions.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this.");
            return true;
        }
        if (!sender.hasPermission("mobscaler.apply")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        ScaleManager sm = plugin.getScaleManager();
        // "command-apply" is passed as the trigger label, in the same way PlayerListener passes
        // "join".
        sm.applyScale(player, "command-apply");
        player.sendMessage(ChatColor.GREEN + "Re-applied your scale settings.");
        return true;
    }

    private boolean handleProfile(CommandSender sender, String[] args) {
        if (!sender.hasPermission("mobscaler.profile")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        // The preset names are fetched once and used both for the usage hint and for the
        // unknown-profile message.
        Set<String> profiles = plugin.getScaleManager().getAvailableProfiles();
        String hint = profiles.isEmpty() ?
                "<name>" :
                "<" + String.join("|", profiles) + ">";

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /mobscaler profile " + hint);
            return true;
        }

        String requestedProfile = args[1];
        // The original text stays in requestedProfile so error messages echo what the user typed.
        String profile = requestedProfile.toLowerCase(Locale.ROOT);

        // Accept names typed with a *_mode suffix by stripping it.
        if (profile.endsWith("_mode")) {
            // Five is the length of "_mode", so "giant_mode" becomes "giant" before the name is
            // resolved.
            profile = profile.substring(0, profile.length() - 5);
        }

        // resolveProfileName returns null when no preset matches; otherwise the name it returns,
        // not the typed one, is used from here on.
        String resolvedProfile = plugin.getScaleManager().resolveProfileName(profile);
        if (resolvedProfile == null) {
            // An empty preset list gets its own message, so a config with no presets can be told
            // apart from a typo.
            if (profiles.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No presets found in config under 'presets'.");
            } else {
                sender.sendMessage(ChatColor.RED + "Unknown profile '" + requestedProfile + "'. Available: " + String.join(", ", profiles));
            }
            return true;
        }

        // applyProfile signals failure through its boolean result, which is turned into a hint to
        // check the presets section.
        boolean ok = plugin.getScaleManager().applyProfile(resolvedProfile);

        if (!ok) {
            sender.sendMessage(ChatColor.RED + "Failed to load profile '" + resolvedProfile + "'. Check your config.yml presets section.");
            return true;
        }

        sender.sendMessage(ChatColor.GREEN + "Loaded MobScaler profile: " + resolvedProfile + ". (/mobscaler reload was done automatically)");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Each branch filters by case-insensitive prefix, and an empty argument is a prefix of
        // everything, so pressing tab on a blank argument lists every option.
        List<String> result = new ArrayList<>();

        if (args.length == 1) {
            String start = args[0].toLowerCase(Locale.ROOT);
            if ("reload".startsWith(start)) result.add("reload");
            if ("info".startsWith(start)) result.add("info");
            if ("stats".startsWith(start)) result.add("stats");
            if ("toggle".startsWith(start)) result.add("toggle");
            if ("profile".startsWith(start)) result.add("profile");
            if ("randomscale".startsWith(start)) result.add("randomscale");

            if ("spawn".startsWith(start)) result.add("spawn");
            if ("setplayer".startsWith(start)) result.add("setplayer");
            if ("apply".startsWith(start)) result.add("apply");
            if ("version".startsWith(start)) result.add("version");
            return result;
        }

        // Enum names are compared in upper case but offered in lower case; handleSpawn upper-cases
        // again, so either form works.
        if (args.length == 2 && args[0].equalsIgnoreCase("spawn")) {
            String start = args[1].toUpperCase(Locale.ROOT);
            for (EntityType type : EntityType.values()) {
                if (!type.isAlive() || !type.isSpawnable() || type == EntityType.PLAYER) continue;
                if (type.name().startsWith(start)) {
                    result.add(type.name().toLowerCase(Locale.ROOT));
                }
            }
            return result;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("setplayer")) {
            String start = args[1].toLowerCase(Locale.ROOT);
            // Suggestions keep each player's real capitalisation, ready for the getPlayerExact
            // lookup in handleSetPlayer.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase(Locale.ROOT).startsWith(start)) {
                    result.add(p.getName());
                }
            }
            return result;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("profile")) {
            String start = args[1].toLowerCase(Locale.ROOT);
            for (String profile : plugin.getScaleManager().getAvailableProfiles()) {
                if (profile.toLowerCase(Locale.ROOT).startsWith(start)) {
                    result.add(profile);
                }
            }
            return result;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("randomscale")) {
            String start = args[1].toLowerCase(Locale.ROOT);
            if ("on".startsWith(start)) result.add("on");
            if ("off".startsWith(start)) result.add("off");
        }

        // Any other position, such as the scale argument of spawn or setplayer, gets an empty
        // list, so the client shows no suggestions.
        return result;
    }
}
