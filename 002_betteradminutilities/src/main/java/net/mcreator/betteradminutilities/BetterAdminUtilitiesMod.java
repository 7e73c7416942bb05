package net.mcreator.betteradminutilities;

import net.minecraftforge.fml.common.Mod;

/**
 * The class Forge constructs to load the mod. The handler classes register themselves through
 * {@link Mod.EventBusSubscriber}, so nothing else is needed here.
 */
@Mod(BetterAdminUtilitiesMod.MODID)
public final class BetterAdminUtilitiesMod {
	public static final String MODID = "betteradminutilities";
}
