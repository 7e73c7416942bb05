// Stand-in for Minecraft's Attributes (host stand-in).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.1D);

    private Attributes() {
    }
}
