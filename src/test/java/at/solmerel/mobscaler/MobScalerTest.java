/*
 * Loads the MobScaler plug-in into a StandInServer over a temporary plugins folder and checks it
 * from outside: each test writes config.yml, starts the server, then acts through commands, spawns
 * and joins. Results come from three places: the lines a sender is sent, captured from standard
 * output as "[name] message"; entity heights and SCALE base values; and the config.yml the plug-in
 * saves back. start must run before any other helper. A second start in one test builds a fresh
 * server over the same folder with the new settings. Sizes behave as heights in blocks, while
 * spawn and the player settings take scale factors.
 */
package at.solmerel.mobscaler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Human;
import standin.StandInServer;
import standin.StandInWorld;

/** Each test loads the plug-in into the stand-in server, as the console does, and drives it there. */
class MobScalerTest {

    /**
     * JUnit gives each test its own empty folder, so no config.yml or saved change carries over
     * between tests; the plug-in's data folder is MobScaler inside it.
     */
    @TempDir
    Path plugins;

    /**
     * Null until start or a test builds one, and every helper below goes through it.
     */
    private StandInServer server;

    /** Writes the bundled config.yml with the given path/value pairs set, then enables the plug-in. */
    private void start(Object... settings) throws Exception {
        // Read relative to the working directory, so the tests expect to run from the project
        // root; this bundled file is the base that every test edits.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        // settings alternate path and value, so an odd count fails on settings[i + 1]; a null
        // value removes the path, which start("presets", null) relies on.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // Written before the server loads, so the plug-in finds a config.yml already there and its
        // default copy, which leaves an existing file alone, does not replace the edits.
        config.save(configFile());
        server = new StandInServer();
        server.load(plugins.toFile());
    }

    private File configFile() {
        return plugins.resolve("MobScaler/config.yml").toFile();
    }

    private YamlConfiguration saved() {
        // Reads the file on disk, not the plug-in's in-memory config, so it shows only what the
        // plug-in has actually saved.
        return YamlConfiguration.loadConfiguration(configFile());
    }

    /** What the sender is sent for the command line, with a tick run after it. */
    private String run(CommandSender sender, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Messages reach the test only through System.out, so output goes to a buffer for the
        // length of the command and its tick.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            server.dispatchCommand(sender, line);
            // One tick after dispatch, so the test reads output and state as they stand after that
            // tick, not straight after the command.
            server.tick();
        } finally {
            // Restored in finally, so a failing command cannot leave System.out redirected for the
            // assertions and tests that follow.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private String console(String line) {
        // The console's lines come out prefixed "[CONSOLE] ", as the expected strings show.
        return run(server.console, line);
    }

    private LivingEntity summon(String worldName, EntityType type, boolean baby, String name) {
        StandInWorld world = server.getWorld(worldName);
        // Spawned at the world's spawn location; a non-null name gives the mob the custom name
        // that ignore-named-entities looks at.
        LivingEntity mob = world.spawn(type, world.getSpawnLocation(), baby, name);
        server.tick();
        return mob;
    }

    private double height(EntityType type) {
        // Always an unnamed adult in world, so the result is the size configured for that type
        // there.
        return summon("world", type, false, null).getHeight();
    }

    private static double scale(LivingEntity entity) {
        // The factor itself, not a height; tests use it where a mob or player should keep the
        // default 1.0 or stop at a bound.
        return entity.getAttribute(Attribute.SCALE).getBaseValue();
    }

    private Human join(String name, boolean op, String... permissions) {
        // Players join world and count among its living entities: that is why the spawned cow is
        // at index 1 and why a failed spawn leaves exactly one.
        return server.join(name, "world", op, Set.of(permissions));
    }

    @Test
    void enablingWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
        server = new StandInServer();
        server.load(plugins.toFile());
        // Without start there is no config.yml yet, so the plug-in must copy the bundled one byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/resources/config.yml")), Files.readAllBytes(configFile().toPath()));
        // The leading slash is accepted as well.
        String help = console("/mobscaler");
        assertTrue(help.contains("[CONSOLE] MobScaler v1.0.0"), help);
        assertTrue(help.contains("/mobscaler profile <giant|tiny> - load a size preset"), help);
        // An unknown subcommand gives the same help as no subcommand at all.
        assertEquals(help, console("mobscaler nonsense"));
    }

    @Test
    void spawnedMobsGetTheirSizeAndBabiesTheBabyFactor() throws Exception {
        // The per-entity factor for pig replaces the general baby factor, which the zombie case
        // shows as one half: 2.5 becomes 1.25.
        start("baby-scaling.per-entity.pig", 0.25);
        assertEquals(2.5, height(EntityType.ZOMBIE), 1e-9);
        assertEquals(1.25, summon("world", EntityType.ZOMBIE, true, null).getHeight(), 1e-9);
        assertEquals(1.0, summon("world", EntityType.COW, true, null).getHeight(), 1e-9);
        assertEquals(0.3, summon("world", EntityType.PIG, true, null).getHeight(), 1e-9);
    }

    @Test
    void aJoiningPlayerGetsThePlayersScale() throws Exception {
        start("players.default-scale", 1.5);
        assertEquals(1.5, scale(join("Alex", false)));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start();
        YamlConfiguration config = saved();
        // Edited on disk behind the plug-in's back; the new height appears only because reload
        // reads the file again.
        config.set("sizes.zombie", 1.0);
        config.save(configFile());
        assertEquals("[CONSOLE] MobScaler config reloaded.\n", console("mobscaler reload"));
        assertEquals(1.0, height(EntityType.ZOMBIE), 1e-9);
    }

    @Test
    void infoShowsTheStatus() throws Exception {
        // Only player scaling is turned off; the global enabled flag stays true.
        start("players.enabled", false);
        String info = console("mobscaler info");
        assertTrue(info.contains("Enabled: true") && info.contains("Version: 1.0.0"), info);
        assertTrue(info.contains("Player scaling: false") && info.contains("Random scaling: false"), info);
    }

    @Test
    void statsCountsScaledEntities() throws Exception {
        start();
        summon("world", EntityType.ZOMBIE, false, null);
        summon("world_nether", EntityType.SPIDER, false, null);
        join("Alex", false);
        String stats = console("mobscaler stats");
        // Three living entities: the zombie, the spider in the nether and Alex. Only the zombie
        // counts as scaled, since spider has no size and the player keeps 1.0.
        assertTrue(stats.contains("Living entities: 3") && stats.contains("With non-default SCALE: 1"), stats);
    }

    @Test
    void toggleStopsScalingAndSurvivesAReload() throws Exception {
        start();
        assertEquals("[CONSOLE] MobScaler is now disabled.\n", console("mobscaler toggle"));
        // 1.95 is the zombie's own height from EntityType, so spawns while disabled are left
        // untouched.
        assertEquals(1.95, height(EntityType.ZOMBIE), 1e-9);
        // The flag is written to config.yml, which is why the reload below keeps scaling off.
        assertFalse(saved().getBoolean("enabled", true));
        console("mobscaler reload");
        assertEquals(1.95, height(EntityType.ZOMBIE), 1e-9);
        console("mobscaler toggle");
        assertEquals(2.5, height(EntityType.ZOMBIE), 1e-9);
    }

    @Test
    void randomScaleMultipliesFreshSpawnsAndSurvivesAReload() throws Exception {
        // chance 1.0 with min and max both 2.0 makes the random factor certain: every fresh spawn
        // doubles, so the zombie's 2.5 becomes 5.0.
        start("random-scaling.chance", 1.0, "random-scaling.min-factor", 2.0, "random-scaling.max-factor", 2.0);
        assertEquals("[CONSOLE] Random chaos scaling is now enabled.\n", console("mobscaler randomscale on"));
        assertTrue(saved().getBoolean("random-scaling.enabled", false));
        console("mobscaler reload");
        assertEquals(5.0, height(EntityType.ZOMBIE), 1e-9);
        Human alex = join("Alex", true);
        run(alex, "mobscaler apply");
        // Random scaling does not reach players: apply leaves an op with no player settings at
        // 1.0.
        assertEquals(1.0, scale(alex));
        console("mobscaler randomscale off");
        assertEquals(2.5, height(EntityType.ZOMBIE), 1e-9);
    }

    @Test
    void spawnPutsAScaledMobAtThePlayer() throws Exception {
        start();
        Human alex = join("Alex", true);
        assertEquals("[Alex] Spawned COW with scale 2.0.\n", run(alex, "mobscaler spawn cow 2"));
        LivingEntity cow = server.getWorld("world").getLivingEntities().get(1);
        assertEquals(EntityType.COW, cow.getType());
        // The spawn argument is a factor, not a height: a cow is 1.4 high, and 1.4 × 2 gives 2.8.
        assertEquals(2.8, cow.getHeight(), 1e-9);
    }

    @Test
    void setPlayerScalesSavesAndDropsTheNameEntry() throws Exception {
        start("players.per-name.Alex", 2.0);
        Human alex = join("Alex", false);
        assertEquals(2.0, scale(alex));
        // The name is matched regardless of case, and the entry moves from per-name to per-uuid in
        // the saved file.
        assertEquals("[CONSOLE] Set scale of Alex to 3.0.\n", console("mobscaler setplayer alex 3"));
        assertEquals(3.0, scale(alex));
        assertEquals(3.0, saved().getDouble("players.per-uuid." + alex.getUniqueId()));
        assertTrue(saved().getConfigurationSection("players.per-name").getKeys(false).isEmpty());
    }

    @Test
    void applyReappliesThePlayersScale() throws Exception {
        start("players.default-scale", 1.5);
        Human alex = join("Alex", true);
        // Set by hand so the test shows that apply restores the configured 1.5 rather than keeping
        // the current value.
        alex.getAttribute(Attribute.SCALE).setBaseValue(4.0);
        assertEquals("[Alex] Re-applied your scale settings.\n", run(alex, "mobscaler apply"));
        assertEquals(1.5, scale(alex));
    }

    @Test
    void versionNeedsNoPermission() throws Exception {
        start();
        // Steve holds no permission at all, so version is open to everyone.
        assertEquals("[Steve] MobScaler v1.0.0\n[Steve] Using SCALE attribute on Paper 1.21.4+\n",
                run(join("Steve", false), "mobscaler version"));
    }

    @Test
    void profileCopiesAPresetIntoSizes() throws Exception {
        start();
        // GIANT_mode is expected to select the giant preset, and the message reports it under the
        // preset's own name.
        assertEquals("[CONSOLE] Loaded MobScaler profile: giant. (/mobscaler reload was done automatically)\n",
                console("mobscaler profile GIANT_mode"));
        // The preset's values land in sizes, and the automatic reload puts them to use at once: a
        // new zombie is 6.0 high.
        assertEquals(6.0, saved().getDouble("sizes.zombie"));
        assertEquals(6.0, height(EntityType.ZOMBIE), 1e-9);
    }

    @Test
    void tabCompletesSubcommandsMobTypesAndProfiles() throws Exception {
        start();
        // Completions keep the plug-in's own order, not alphabetical, and match the typed prefix
        // ignoring case, as "P" finding piglin and pig shows.
        assertEquals(List.of("stats", "spawn", "setplayer"), server.tabComplete(server.console, "mobscaler s"));
        assertEquals(List.of("piglin", "pig"), server.tabComplete(server.console, "mobscaler spawn P"));
        assertEquals(List.of("giant"), server.tabComplete(server.console, "mobscaler profile G"));
    }

    @Test
    void scalesAreClampedToTheBounds() throws Exception {
        // zombie asks for far more than max 2.0 and pig for far less than the lower bound, which
        // the test expects to be 0.1 in the bundled config; spawn cow 50 is capped the same way.
        start("scale-bounds.max", 2.0, "sizes.zombie", 10.0, "sizes.pig", 0.01);
        assertEquals(2.0, scale(summon("world", EntityType.ZOMBIE, false, null)));
        assertEquals(0.1, scale(summon("world", EntityType.PIG, false, null)));
        assertEquals("[Alex] Spawned COW with scale 2.0.\n", run(join("Alex", true), "mobscaler spawn cow 50"));
    }

    @Test
    void enabledWorldsIsAWhitelistOverDisabledWorlds() throws Exception {
        // Names match ignoring case, so World_Nether matches world_nether. A non-empty
        // enabled-worlds decides alone: world is not listed, so its zombie stays at 1.0, and
        // world_nether is scaled although disabled-worlds names it.
        start("worlds.enabled-worlds", List.of("World_Nether"), "worlds.disabled-worlds", List.of("world_nether"));
        assertEquals(1.0, scale(summon("world", EntityType.ZOMBIE, false, null)));
        assertEquals(2.5, summon("world_nether", EntityType.ZOMBIE, false, null).getHeight(), 1e-9);
        // With no whitelist, disabled-worlds applies: world is skipped, and a world not listed,
        // such as world_the_end, is scaled.
        start("worlds.disabled-worlds", List.of("world"));
        assertEquals(1.0, scale(summon("world", EntityType.ZOMBIE, false, null)));
        assertEquals(2.5, summon("world_the_end", EntityType.ZOMBIE, false, null).getHeight(), 1e-9);
    }

    @Test
    void namedMobsAreLeftAloneOnlyWhenConfigured() throws Exception {
        start("ignore-named-entities", true);
        // With the option on, a named zombie keeps 1.0 while an unnamed one is still scaled; the
        // second start turns the option off again.
        assertEquals(1.0, scale(summon("world", EntityType.ZOMBIE, false, "Bob")));
        assertEquals(2.5, height(EntityType.ZOMBIE), 1e-9);
        start();
        assertEquals(2.5, summon("world", EntityType.ZOMBIE, false, "Bob").getHeight(), 1e-9);
    }

    @Test
    void aTypeWithNoSizeIsLeftAlone() throws Exception {
        start();
        // spider has no entry under sizes, so it keeps the 0.9 from EntityType.
        assertEquals(0.9, height(EntityType.SPIDER), 1e-9);
    }

    @Test
    void perUuidBeatsPerNameAndPermissionsOnlyRaise() throws Exception {
        // The UUID is the offline-mode one Bukkit derives from "OfflinePlayer:" plus the name,
        // which the test expects the server to give Alex.
        start("players.per-uuid." + UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)), 2.0,
                "players.per-name.alex", 3.0, "players.per-name.Steve", 3.0,
                "players.per-permission.giant", 4.0, "players.per-permission.small", 0.5);
        // per-uuid 2.0 wins over the per-name 3.0 that also matches Alex.
        assertEquals(2.0, scale(join("Alex", false)));
        // per-name matches STEVE to Steve ignoring case, and the small permission's 0.5 does not
        // pull 3.0 down.
        assertEquals(3.0, scale(join("STEVE", false, "small")));
        // With two permission scales, the larger one, 4.0, wins.
        assertEquals(4.0, scale(join("Bob", false, "giant", "small")));
    }

    @Test
    void guardedSubcommandsRefuseWithoutPermission() throws Exception {
        start();
        Human steve = join("Steve", false, "mobscaler.info");
        assertTrue(run(steve, "mobscaler info").contains("Enabled: true"));
        // Each guarded subcommand is refused with the same line, and none of them acts: toggle in
        // particular leaves enabled true on disk.
        for (String sub : List.of("reload", "stats", "toggle", "randomscale on", "spawn cow 1", "setplayer Steve 2", "apply", "profile tiny")) {
            assertEquals("[Steve] You don't have permission.\n", run(steve, "mobscaler " + sub), sub);
        }
        assertTrue(saved().getBoolean("enabled", false));
    }

    @Test
    void playerOnlySubcommandsRefuseTheConsole() throws Exception {
        start();
        // The console is refused here although it passes the permission checks of the other
        // subcommands.
        assertEquals("[CONSOLE] Only players can use this.\n", console("mobscaler spawn cow 1"));
        assertEquals("[CONSOLE] Only players can use this.\n", console("mobscaler apply"));
    }

    @Test
    void wrongInputIsReported() throws Exception {
        start();
        Human alex = join("Alex", true);
        String[][] cases = {
            {"randomscale", "Usage: /mobscaler randomscale <on|off>"},
            {"randomscale maybe", "Usage: /mobscaler randomscale <on|off>"},
            {"spawn cow", "Usage: /mobscaler spawn <mob> <scale>"},
            {"spawn dragon 1", "Unknown mob type: dragon"},
            {"spawn arrow 1", "That entity type cannot be spawned this way."},
            {"spawn cow big", "Invalid scale: big"},
            {"setplayer Alex", "Usage: /mobscaler setplayer <player> <scale>"},
            {"setplayer Nobody 1", "Player not found: Nobody"},
            {"setplayer Alex big", "Invalid scale: big"},
            {"profile", "Usage: /mobscaler profile <giant|tiny>"},
            {"profile huge", "Unknown profile 'huge'. Available: giant, tiny"},
        };
        for (String[] c : cases) {
            assertEquals("[Alex] " + c[1] + "\n", run(alex, "mobscaler " + c[0]), c[0]);
        }
        // None of the failed spawns left a mob behind; the one living entity in world is Alex.
        assertEquals(1, server.getWorld("world").getLivingEntities().size());
        // Removes the presets section entirely, so profile finds none to choose from.
        start("presets", null);
        assertEquals("[CONSOLE] No presets found in config under 'presets'.\n", console("mobscaler profile tiny"));
    }
}
