/*
 * Reads and writes unsigned 8- and 16-bit values through a ByteBuffer by widening Java's signed
 * byte and short and masking off the sign extension. Each call moves the buffer's position exactly
 * as the underlying get or put does, and uses the buffer's own byte order.
 */
package com.zenbefen.android.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Helper class to convert java incompatible types to unsigned.
 */
public class UnsignedBuffers {

    /**
     * Read the next two bytes of this buffer, interpreting them as an unsigned short.
     * @param byteBuffer incoming buffer
     * @return unsigned short value
     */
    public static int readUnsignedShort(ByteBuffer byteBuffer) {
        // When fewer than two bytes remain, getShort throws, the position stays put and 0 is
        // returned. Otherwise a raw read of -2 masks to 65534.
        int result = 0;
        try {
            result = byteBuffer.getShort();
        } catch (BufferUnderflowException e) {
            return result;
        }
        return result & 0xFFFF;
    }

    /**
     * Write an unsigned short to the next two bytes of this buffer.
     * @param byteBuffer outgoing buffer
     * @param value unsigned short value
     */
    public static void writeUnsignedShort(ByteBuffer byteBuffer, int value) {
        // The mask keeps only the low 16 bits, so 70000 is written as 4464 and 65535 as the short
        // -1.
        value = value & 0xFFFF;
        byteBuffer.putShort((short) value);
    }

    /**
     * Read the next byte of this buffer, interpreting it as an unsigned byte.
     * @param byteBuffer incoming buffer
     * @return unsigned byte value
     */
    public static short readUnsignedByte(ByteBuffer byteBuffer) {
        // A byte of 0xFF widens to the short -1 and the mask below turns it into 255. An empty
        // buffer yields 0.
        short result = 0;
        try {
            result = byteBuffer.get();
        } catch (BufferUnderflowException e) {
            return result;
        }
        return (short) (result & 0xFF);
    }

    /**
     * Write an unsigned byte to next byte of this buffer.
     * @param byteBuffer outgoing buffer
     * @param value unsigned byte value
     */
    public static void writeUnsignedByte(ByteBuffer byteBuffer, short value) {
        // The cast keeps only the low 8 bits, so 255 is stored as 0xFF and 256 as 0.
        byteBuffer.put((byte) value);
    }
}
