// Stand-in for Forge's ProjectileImpactEvent (host stand-in).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stores the projectile but, unlike Forge, offers no getter for it.
 */
public class ProjectileImpactEvent extends Event {
    private final Projectile projectile;
    private final HitResult hit;

    public ProjectileImpactEvent(Projectile projectile, HitResult hit) {
        this.projectile = projectile;
        this.hit = hit;
    }

    public HitResult getRayTraceResult() {
        return hit;
    }
}
