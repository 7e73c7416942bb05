// Stand-in for Minecraft's HitResult (host stand-in).
package net.minecraft.world.phys;

public abstract class HitResult {
}
