// Stand-in for the Bukkit API (the real server can't be had here): something that stands in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {
    private Location location;
    private EntityDamageEvent lastDamageCause;

    public Entity(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Host side: moves the entity without an event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void remove() {
        getWorld().removeEntity(this);
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent cause) {
        lastDamageCause = cause;
    }
}
