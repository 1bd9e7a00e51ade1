// Stand-in for a Paper server, which cannot be had here: just enough of one to load MobScaler and drive its jobs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * The server console: enables the plug-in with its data folder under ./plugins, then reads one
 * line at a time until "stop" or the end of input, and runs a tick after each.
 */
public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        // One short line a log record, like a server's console, read before the first logger is made.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer();
        server.load(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException ex) {
                System.out.println("Error: " + ex.getMessage());
            }
            // A real server ticks twenty times a second on its own; here one tick follows each
            // input line, so tasks a command queues run before the next line is read.
            server.tick();
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                boolean op = words.length > 3 && words[3].equals("op");
                server.join(words[1], words[2], op, new HashSet<>(Arrays.asList(words).subList(op ? 4 : 3, words.length)));
            }
            case "summon" -> {
                boolean baby = words.length > 3 && words[3].equals("baby");
                int nameAt = baby ? 4 : 3;
                StandInWorld world = server.getWorld(words[1]);
                world.spawn(EntityType.valueOf(words[2].toUpperCase(Locale.ROOT)), world.getSpawnLocation(),
                        baby, words.length > nameAt ? words[nameAt] : null);
            }
            case "as" -> {
                Player player = server.getPlayerExact(words[1]);
                if (player == null) {
                    throw new IllegalArgumentException("No player " + words[1] + " is online");
                }
                server.dispatchCommand(player, line.split(" +", 3)[2]);
            }
            case "tab" -> {
                List<String> suggestions = server.tabComplete(server.console, line.substring(4));
                System.out.println(String.join(" ", suggestions));
            }
            case "entities" -> {
                for (World world : server.getWorlds()) {
                    for (LivingEntity entity : world.getLivingEntities()) {
                        String name = entity instanceof Human human ? human.getName() : entity.getCustomName();
                        System.out.printf(Locale.ROOT, "%s %s %s scale=%.3f height=%.3f%n", world.getName(),
                                entity.getType(), name == null ? "-" : name,
                                entity.getAttribute(Attribute.SCALE).getBaseValue(), entity.getHeight());
                    }
                }
            }
            // Any other line goes only to the plug-in's commands, so vanilla commands such as help
            // are unknown here, unlike on a Paper server.
            default -> server.dispatchCommand(server.console, line);
        }
    }
}
