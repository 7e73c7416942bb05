// Stand-in for Minecraft's Component (host stand-in).
package net.minecraft.network.chat;

public interface Component {
    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** Plain text of this component and everything appended to it. */
    String getString();
}
