// Stand-in for Paper's API, not the real one.
package org.bukkit;

import java.util.UUID;

/** A named world with a spawn and nothing else; equal only to itself. */
public class World {
    private final String name;
    private final UUID uid;
    private final Location spawn;

    public World(String name, double x, double y, double z) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
        this.spawn = new Location(this, x, y, z);
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Location getSpawnLocation() { return spawn; }
}
