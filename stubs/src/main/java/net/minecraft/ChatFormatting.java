// Stand-in for Minecraft's ChatFormatting (host stand-in).
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, BOLD, GREEN, YELLOW, GOLD, RED, GRAY, AQUA, BLUE, DARK_GREEN, DARK_AQUA, LIGHT_PURPLE
}
