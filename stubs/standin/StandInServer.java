// Stand-in server to run RLGL without Paper; not a real API.
package standin;

import static net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-in named by plugin.yml on the classpath and runs console lines against it. */
public class StandInServer extends Server {
    private final File serverDir;
    private JavaPlugin plugin;
    private boolean enabled;

    public StandInServer(File serverDir, Consumer<String> out) {
        super(out);
        this.serverDir = serverDir;
        PlaceholderAPI.unregisterAll();
        JavaPlugin papi = new JavaPlugin() { };
        papi.init(this, new PluginDescriptionFile("PlaceholderAPI", "stand-in", ""), new File(serverDir, "plugins/PlaceholderAPI"));
        getPluginManager().addPlugin(papi);
        Bukkit.setServer(this);
    }

    public JavaPlugin plugin() { return plugin; }

    public Player player(String name) {
        // This is an exact, case-insensitive match, like Bukkit's getPlayerExact; Bukkit's
        // getPlayer also accepts a name prefix.
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }

    public void enable() {
        Map<String, Object> yml;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = map(new Yaml().load(Objects.requireNonNull(in, "no plugin.yml on the classpath")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        map(yml.get("commands")).forEach((name, props) -> {
            PluginCommand command = new PluginCommand(name);
            Object aliases = map(props).getOrDefault("aliases", List.of());
            for (Object label : aliases instanceof List<?> list ? list : List.of(aliases)) {
                commands.put(label.toString().toLowerCase(Locale.ROOT), command);
            }
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
        map(yml.get("permissions")).forEach((permission, props) -> {
            String def = String.valueOf(map(props).getOrDefault("default", "op")).toLowerCase(Locale.ROOT);
            // Only "true" and "not op" grant the permission to non-ops. Bukkit also accepts
            // spellings such as notop and !op for that default, and this stub treats those as
            // op-only.
            nonOpDefaults.put(permission, def.equals("true") || def.equals("not op"));
        });
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.init(this, description, new File(serverDir, "plugins/" + description.getName()));
        getPluginManager().addPlugin(plugin);
        plugin.onEnable();
        enabled = true;
        print("[server] enabled " + description.getName() + " " + description.getVersion());
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            plugin.onDisable();
            getPluginManager().disablePlugin(plugin);
            getScheduler().cancelTasks(plugin);
            print("[server] disabled " + plugin.getName());
        }
    }

    public void tick() { getScheduler().tick(); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Runs one console line; design.md lists the words. */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        // What follows "WORD NAME " as typed: tab keeps a trailing space, papi its spacing.
        String[] head = line.stripLeading().split(" ", 3);
        String rest = head.length > 2 ? head[2] : "";
        Player p = w.length > 1 ? player(w[1]) : null;
        if (w[0].equals("join")) {
            join(w[1]);
        } else if (w[0].equals("wait")) { // main pauses reading instead; here the ticks just run
            tick((int) Math.round(num(w[1]) * 20));
        } else if (w[0].equals("stop")) {
            disable();
        } else if (getPluginCommand(w[0].replaceFirst("^/", "")) != null) {
            dispatchCommand(getConsoleSender(), line.trim());
        } else if (!List.of("deop", "as", "tab", "move", "hold", "right", "left", "info", "kill", "quit", "papi").contains(w[0]) || w.length < 2) {
            print("[server] unknown: " + line);
        } else if (p == null) {
            print("[server] no player " + w[1]);
        } else {
            playerLine(w, p, rest);
        }
    }

    private void playerLine(String[] w, Player p, String rest) {
        Location at = p.getLocation();
        switch (w[0]) {
            case "deop" -> p.setOp(false);
            case "as" -> dispatchCommand(p, rest);
            case "tab" -> {
                String[] words = rest.replaceFirst("^/", "").split(" ", -1);
                PluginCommand command = getPluginCommand(words[0]);
                TabCompleter completer = command == null ? null : command.getTabCompleter();
                List<String> result = completer == null ? null : completer.onTabComplete(p, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                print("[tab] " + String.join(", ", result == null ? List.of() : result));
            }
            case "move" -> p.move(new Location(at.getWorld(), num(w[2]), num(w[3]), num(w[4]),
                    w.length > 6 ? (float) num(w[5]) : at.getYaw(), w.length > 6 ? (float) num(w[6]) : at.getPitch()));
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "right", "left" -> {
                boolean air = w.length < 5;
                Block block = air ? null : new Block(at.getWorld(), (int) Math.floor(num(w[2])), (int) Math.floor(num(w[3])), (int) Math.floor(num(w[4])));
                Action action = Action.valueOf(w[0].toUpperCase(Locale.ROOT) + (air ? "_CLICK_AIR" : "_CLICK_BLOCK"));
                getPluginManager().callEvent(new PlayerInteractEvent(p, action, p.getInventory().getItemInMainHand(), block));
            }
            case "info" -> {
                print(String.format(Locale.ROOT, "[%s info] at %s %.1f, %.1f, %.1f, health %.1f", p.getName(), at.getWorld().getName(), at.getX(), at.getY(), at.getZ(), p.getHealth()));
                for (BossBar bar : p.bossBars()) {
                    print(String.format(Locale.ROOT, "[%s info] bossbar %s (%.2f)", p.getName(), plainText().serialize(bar.name()), bar.progress()));
                }
                ItemStack[] items = p.getInventory().getContents();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        Component name = items[i].getItemMeta().displayName();
                        print("[" + p.getName() + " info] " + i + ": " + items[i].getType() + (name == null ? "" : " \"" + plainText().serialize(name) + "\""));
                    }
                }
            }
            case "kill" -> p.setHealth(0);
            case "quit" -> {
                getPluginManager().callEvent(new PlayerQuitEvent(p));
                online.remove(p.getUniqueId());
                print("[server] " + p.getName() + " left");
            }
            default -> print("[papi] " + PlaceholderAPI.setPlaceholders(p, rest));
        }
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private void join(String name) {
        if (player(name) == null) {
            Player p = new Player(this, name, world.getSpawnLocation());
            online.put(p.getUniqueId(), p);
            print("[server] " + name + " joined");
        }
    }

    /** The real console: 20 ticks a second, with standard input's lines handled between ticks. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), System.out::println);
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            } finally {
                lines.add("stop"); // the end of input stops the server once the lines before it ran
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (long waitTicks = 0; ; waitTicks = Math.max(0, waitTicks - 1)) {
            Thread.sleep(50);
            server.tick();
            while (waitTicks == 0 && !lines.isEmpty()) {
                String line = lines.poll(); // untrimmed: tab needs a trailing space
                if (line.trim().equals("stop")) {
                    server.disable();
                    System.exit(0);
                }
                try {
                    if (line.trim().startsWith("wait ")) {
                        waitTicks = Math.round(num(line.trim().substring(5)) * 20);
                    } else if (!line.isBlank()) {
                        server.handle(line);
                    }
                } catch (RuntimeException e) {
                    server.reportError(e);
                }
            }
        }
    }
}
