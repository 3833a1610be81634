// Stand-in for Paper's API, not the real one.
package org.bukkit.entity;

import static net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText;

import java.util.*;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;

/** A player whose screen is the server's output; what they receive is kept for tests too. */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final List<Component> received = new ArrayList<>();
    private Location location;
    private double health = 20;
    private boolean dead;
    /**
     * Players start as operators here; Paper takes op status from its operator list.
     */
    private boolean op = true;
    // Lets a move tell that a handler placed the player itself.
    private int teleports;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        // The offline-mode UUID, so a name keeps its UUID across joins and restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
    }

    private void show(String text) { server.print("[" + name + "] " + text); }
    private static String num(double d) { return String.format(Locale.ROOT, "%.1f", d); }

    @Override
    public UUID getUniqueId() { return uuid; }
    @Override
    public String getName() { return name; }
    // Location is immutable, so the player's own one is as good as a copy.
    public Location getLocation() { return location; }
    public double getHealth() { return health; }
    public boolean isDead() { return dead; }
    public boolean isOnline() { return server.getPlayer(uuid) == this; }
    public PlayerInventory getInventory() { return inventory; }
    public void setOp(boolean op) { this.op = op; }
    public List<Component> received() { return received; }
    public Set<BossBar> bossBars() { return bossBars; }

    @Override
    public boolean hasPermission(String permission) { return op || server.grantedToNonOps(permission); }

    @Override
    public void sendMessage(Component message) {
        received.add(message);
        show(plainText().serialize(message));
    }

    @Override
    public void showTitle(Title title) {
        server.print("[" + name + " title] " + plainText().serialize(title.title()) + " | " + plainText().serialize(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        if (bossBars.add(bar)) {
            show("bossbar shown: " + plainText().serialize(bar.name()));
        }
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) {
            show("bossbar hidden");
        }
    }

    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is called and the teleport always succeeds, unlike Paper.
        location = to;
        teleports++;
        show("teleported to " + to.getWorld().getName() + " " + num(to.getX()) + ", " + num(to.getY()) + ", " + num(to.getZ()));
        return true;
    }

    public void setHealth(double health) {
        // Paper throws for health out of range; here zero or less kills.
        if (health <= 0) {
            kill();
        } else {
            this.health = health;
        }
    }

    public void damage(double amount) {
        if (!dead) {
            // Unlike Paper, no damage event is called, so handlers cannot cancel it.
            health = Math.max(0, health - amount);
            show("took " + num(amount) + " damage (health " + num(health) + ")");
            setHealth(health);
        }
    }

    /** The event, the drops unless kept, and a respawn on the next tick. */
    public void kill() {
        if (dead) {
            return;
        }
        dead = true;
        health = 0;
        show("died");
        List<ItemStack> drops = new ArrayList<>(Arrays.asList(inventory.getContents()));
        drops.removeIf(Objects::isNull);
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops);
        server.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            inventory.clear();
            if (!drops.isEmpty()) {
                show("dropped " + drops.stream().map(i -> i.getType().name()).reduce((a, b) -> a + ", " + b).get());
            }
        }
        // Paper respawns when the client asks; this stub respawns on the next tick.
        server.getScheduler().runTask(null, () -> {
            if (isOnline()) {
                health = 20;
                dead = false;
                location = server.world().getSpawnLocation();
                show("respawned");
                server.getPluginManager().callEvent(new PlayerRespawnEvent(this));
            }
        });
    }

    /** One step of walking; a cancel, a teleport or a death during the event keeps it from applying. */
    public void move(Location to) {
        int teleportsBefore = teleports;
        PlayerMoveEvent event = new PlayerMoveEvent(this, location, to);
        if (!dead) {
            server.getPluginManager().callEvent(event);
        }
        if (!event.isCancelled() && teleports == teleportsBefore && !dead) {
            location = to;
        }
    }
}
