// Stand-in for the Bukkit API (the real server can't be had here): an entity is hurt by another; handlers of
// EntityDamageEvent get it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        super(entity);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }

    @Override
    public Class<? extends Event> getHandlerClass() {
        return EntityDamageEvent.class;
    }
}
