// Stand-in for Minecraft's GlowItemFrame (host stand-in).
package net.minecraft.world.entity.decoration;

import java.util.UUID;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
