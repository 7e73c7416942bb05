// Stand-in for Minecraft's FriendlyByteBuf (host stand-in): a growing byte buffer read in write order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Wraps a ByteArrayOutputStream instead of a Netty ByteBuf and supports only UUIDs and booleans.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return next(1).get() != 0;
    }

    private void writeLong(long value) {
        written.writeBytes(ByteBuffer.allocate(Long.BYTES).putLong(value).array());
    }

    private long readLong() {
        return next(Long.BYTES).getLong();
    }

    private ByteBuffer next(int length) {
        byte[] bytes = written.toByteArray();
        if (readIndex + length > bytes.length) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        ByteBuffer slice = ByteBuffer.wrap(bytes, readIndex, length);
        readIndex += length;
        return slice;
    }
}
