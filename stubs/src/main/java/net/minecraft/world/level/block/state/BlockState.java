// Stand-in for Minecraft's BlockState (host stand-in): the three blocks the flat world knows.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only three states exist and every shape is a full block or empty, unlike Minecraft's partial
 * shapes.
 */
public record BlockState(String name, boolean solid, boolean fluid) {
    public static final BlockState AIR = new BlockState("air", false, false);
    public static final BlockState STONE = new BlockState("stone", true, false);
    public static final BlockState WATER = new BlockState("water", false, true);

    /** getFluidState */
    public FluidState m_60819_() {
        return new FluidState(!fluid);
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return new VoxelShape(!solid);
    }

    /** isFaceSturdy */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) {
        return solid;
    }
}
