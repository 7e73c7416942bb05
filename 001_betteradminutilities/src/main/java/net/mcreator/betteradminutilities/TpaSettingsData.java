/*
 * Holds the server-wide /tpa warmup and cooldown lengths in seconds as saved data on the main
 * level, and converts them to ticks at 20 per second for TpaCommandHandler. get creates an
 * instance with the field defaults when none is stored, otherwise load reads it back.
 */
package net.mcreator.betteradminutilities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class TpaSettingsData extends SavedData {
	private static final String DATA_NAME = "betteradminutilities_tpa_settings";
	private int warmupSeconds = 10;
	private int cooldownSeconds = 30;

	public static TpaSettingsData load(CompoundTag tag) {
		TpaSettingsData data = new TpaSettingsData();
		// Missing keys read as 0 rather than the field defaults, and negative values are clamped
		// to 0.
		data.warmupSeconds = Math.max(0, tag.m_128451_("warmupSeconds"));
		data.cooldownSeconds = Math.max(0, tag.m_128451_("cooldownSeconds"));
		return data;
	}

	public static TpaSettingsData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(TpaSettingsData::load, TpaSettingsData::new, DATA_NAME);
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128405_("warmupSeconds", warmupSeconds);
		tag.m_128405_("cooldownSeconds", cooldownSeconds);
		return tag;
	}

	public int getWarmupSeconds() {
		return warmupSeconds;
	}

	public long getWarmupTicks() {
		return warmupSeconds * 20L;
	}

	public void setWarmupSeconds(int seconds) {
		this.warmupSeconds = Math.max(0, seconds);
		// Marks the data dirty so it is written on the next save; the cooldown setter does the
		// same.
		m_77762_();
	}

	public int getCooldownSeconds() {
		return cooldownSeconds;
	}

	public long getCooldownTicks() {
		return cooldownSeconds * 20L;
	}

	public void setCooldownSeconds(int seconds) {
		this.cooldownSeconds = Math.max(0, seconds);
		m_77762_();
	}
}
