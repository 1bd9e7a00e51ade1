// Stand-in for a Paper server, which cannot be had here: just enough of one to load MobScaler and drive its jobs.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** The server, its plug-in manager and its scheduler: worlds, players, events, ticks and commands. */
public class StandInServer implements Server, PluginManager, BukkitScheduler {

    /** Holds every permission, and prints what it is sent. */
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(getName(), message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, Human> players = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private JavaPlugin plugin;

    public StandInServer() {
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new StandInWorld(name, this));
        }
        Bukkit.setServer(this);
    }

    static void print(String name, String message) {
        System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
    }

    /** Loads the plug-in that plugin.yml names, with its data folder under pluginsFolder, and enables it. */
    public JavaPlugin load(File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.getName()), description);
        // onLoad is never called, though a Bukkit server calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public StandInWorld getWorld(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("Unknown world: " + name);
        }
        return world;
    }

    /** A player joins at the world's spawn; an operator holds every permission. */
    public Human join(String name, String worldName, boolean op, Set<String> permissions) {
        StandInWorld world = getWorld(worldName);
        Human player = new Human(name, world.getSpawnLocation(), op, permissions);
        players.put(name.toLowerCase(Locale.ROOT), player);
        world.add(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A typed command line, with or without its leading slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Suggestions for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Every @EventHandler method whose parameter accepts the event gets it. */
    public void callEvent(Event event) {
        // Handlers run in registration order; EventPriority and ignoreCancelled are not honoured,
        // unlike Bukkit, which sorts by priority.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (InvocationTargetException ex) {
                    // A failing handler stops the event and the exception reaches the caller,
                    // whereas Bukkit logs it and goes on to the next handler.
                    throw new IllegalStateException("Event handler failed", ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** Runs the tasks queued before this tick; what they queue waits for the next one. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The owner is ignored and never checked for being enabled as Bukkit's scheduler does, and
        // the returned task cannot be cancelled.
        tasks.add(task);
        return new BukkitTask() {
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** Case does not count, as on a server. */
    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }
}
