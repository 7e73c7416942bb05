// Stand-in for Minecraft's Entity (host stand-in): keeps its position, level and flags.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An entity holding its own position, rotation, flags and persistent data, with no level until one
 * is set, so getServer gives null until then.
 */
public class Entity {
    private final UUID uuid;
    private final String name;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private final float height;
    private boolean alive = true;
    private boolean customName;
    private boolean invisible;
    private boolean sprinting;
    private int fireTicks;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final CompoundTag persistentData = new CompoundTag();
    /** fallDistance */
    public float f_19789_;

    public Entity(UUID uuid, String name, float height) {
        this.uuid = uuid;
        this.name = name;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getBbHeight */
    public float m_20206_() {
        return height;
    }

    /** isAlive */
    public boolean m_6084_() {
        return alive;
    }

    /** discard: removes the entity from its level. */
    public void m_146870_() {
        alive = false;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    /** teleportTo (same level) */
    public void m_6021_(double x, double y, double z) {
        // Only the position changes and riders stay where they are, unlike Minecraft, which moves
        // passengers along.
        setPos(x, y, z);
    }

    /** hasPermissions: only players have any. */
    public boolean m_20310_(int level) {
        return false;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level == null ? null : level.getServer();
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName;
    }

    public void setCustomNamed(boolean customName) {
        this.customName = customName;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** clearFire */
    public void m_20095_() {
        fireTicks = 0;
    }

    /** setRemainingFireTicks */
    public void m_7311_(int ticks) {
        fireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return fireTicks;
    }

    /** Forge's persistent data. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
