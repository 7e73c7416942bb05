// Stand-in for Minecraft's ClientLevel (host stand-in): the client's view of the local player's level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Records particles in a list instead of spawning them, and takes its game time from setGameTime()
 * rather than from the server over the network.
 */
public class ClientLevel extends Level {
    private final List<Particle> particles = new ArrayList<>();
    private long gameTime;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, null);
    }

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return new ArrayList<>(entities);
    }

    /** players */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Shows an entity in this view without moving it out of its own level. */
    public void show(Entity entity) {
        entities.add(entity);
    }

    public void clearEntities() {
        entities.clear();
    }

    /** addParticle: recorded. */
    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(type, x, y, z, dx, dy, dz));
    }

    public List<Particle> getParticles() {
        return particles;
    }

    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
    }
}
