/*
 * Builds chat components for admin messages, each starting with a dark-gray bracketed label in the
 * caller's color and bold. The body text's fixed color marks its kind: green success, yellow info,
 * gold warning, red error and gray neutral. The countdown variant wraps a seconds value in a fixed
 * teleport notice.
 */
package net.mcreator.betteradminutilities;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shared styled chat lines for admin utilities: bracketed label + tinted body. */
public final class AdminMessages {
	/**
	 * Private constructor blocks instantiation, so only the static builders are used.
	 */
	private AdminMessages() {
	}

	private static MutableComponent prefix(String label, ChatFormatting labelColor) {
		// The closing bracket carries the trailing space, so the body follows directly: label "TP"
		// gives "[TP] ".
		return Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237113_(label).m_130944_(labelColor, ChatFormatting.BOLD))
				.m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
	}

	public static MutableComponent success(String label, ChatFormatting labelColor, String text) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
	}

	public static MutableComponent info(String label, ChatFormatting labelColor, String text) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
	}

	public static MutableComponent warn(String label, ChatFormatting labelColor, String text) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GOLD));
	}

	public static MutableComponent error(String label, ChatFormatting labelColor, String text) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
	}

	public static MutableComponent neutral(String label, ChatFormatting labelColor, String text) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY));
	}

	/**
	 * Seconds are printed as given, unchecked: 5 yields "[label] Teleporting in 5... Stand still."
	 * with only the number aqua and bold.
	 */
	public static MutableComponent countdown(String label, ChatFormatting labelColor, int seconds) {
		return prefix(label, labelColor).m_7220_(Component.m_237113_("Teleporting in ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(String.valueOf(seconds)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
				.m_7220_(Component.m_237113_("... Stand still.").m_130940_(ChatFormatting.GRAY));
	}
}
