/*
 * Turns outgoing actions and replies into wire bytes for two header layouts; each factory call
 * returns a fresh helper with its own buffer cache. The 7-byte layout puts the action id and
 * message id in the first three bytes, then a four-byte body length and the body. The 5-byte
 * layout uses a shorter length field and, for device actions, drops the target before the first
 * separator. Replies use a five-byte frame in both layouts. A buffer's backing array is returned
 * directly, so the next call producing the same frame size overwrites it.
 */
package com.zenbefen.android.model.protocol;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.util.UnsignedBuffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class CommandHelper {

    public static final int HEADER_5BYTES = 5;
    public static final int HEADER_7BYTES = 7;

    /**
     * Serves both as the zero length written for empty bodies and as the cache key for their
     * buffer. A zero-length body from the device branch shares this key, which still works because
     * that buffer is also header-only.
     */
    private static final short NO_BODY = 0;

    /**
     * Private, so the only subclasses are the anonymous ones in the two factories below.
     */
    private CommandHelper() {
    }

    public abstract byte[] getBytes(ServerAction command);

    public abstract byte[] getBytes(ServerResponse command);

    public static CommandHelper get7BytesHeaderHelper() {
        return new CommandHelper() {

            // Maps body byte length to a buffer of exactly header plus that length. Buffers are
            // never removed, so one stays cached per distinct length seen.
            private SparseArray<ByteBuffer> byteBuffers = new SparseArray<>();

            private ByteBuffer responseBuffer;

            @Override
            public byte[] getBytes(ServerAction command) {
                final String body = command.getBody();
                final short actionId = command.getActionId();
                final int msgId = command.getId();

                ByteBuffer buffer;
                // TextUtils.isEmpty is also true for null, so a null body produces a header-only
                // frame too.
                if (TextUtils.isEmpty(body)) {
                    buffer = byteBuffers.get(NO_BODY);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_7BYTES);
                        byteBuffers.put(NO_BODY, buffer);
                    } else {
                        ((Buffer) buffer).clear();
                    }
                    // clear only rewinds the position; every old byte is still overwritten,
                    // because exactly the buffer's size is written.
                    UnsignedBuffers.writeUnsignedByte(buffer, actionId);
                    UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                    buffer.putInt(NO_BODY);
                } else {
                    // getBytes uses the platform charset, UTF-8 on Android, so the length counts
                    // bytes, not chars. The body "é1" is 3 bytes and gives a 10-byte frame.
                    byte[] bodyBytes = body.getBytes();
                    int length = bodyBytes.length;
                    buffer = byteBuffers.get(length);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_7BYTES + length);
                        byteBuffers.put(length, buffer);
                    } else {
                        ((Buffer) buffer).clear();
                    }
                    UnsignedBuffers.writeUnsignedByte(buffer, actionId);
                    UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                    buffer.putInt(length);
                    buffer.put(bodyBytes);
                }

                // This is the cached buffer's own array, not a copy, so the caller must consume it
                // before the next call with a body of the same byte length.
                return buffer.array();
            }

            @Override
            public byte[] getBytes(ServerResponse command) {
                // Replies carry no body, so one five-byte buffer is reused for every reply: three
                // bytes of action and message id, then the code written by putShort.
                if (responseBuffer == null) {
                    responseBuffer = ByteBuffer.allocate(HEADER_5BYTES);
                } else {
                    ((Buffer) responseBuffer).clear();
                }
                UnsignedBuffers.writeUnsignedByte(responseBuffer, command.getActionId());
                UnsignedBuffers.writeUnsignedShort(responseBuffer, command.getMessageId());
                responseBuffer.putShort(command.getCode());
                return responseBuffer.array();
            }
        };
    }

    public static CommandHelper get5BytesWithoutTargetHeaderHelper() {
        return new CommandHelper() {

            private SparseArray<ByteBuffer> byteBuffers = new SparseArray<>();

            private ByteBuffer responseBuffer;

            @Override
            public byte[] getBytes(ServerAction command) {
                final String body = command.getBody();
                final short actionId = command.getActionId();
                final int msgId = command.getId();

                ByteBuffer buffer;
                if (TextUtils.isEmpty(body)) {
                    buffer = byteBuffers.get(NO_BODY);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_5BYTES);
                        byteBuffers.put(NO_BODY, buffer);
                    } else {
                        ((Buffer) buffer).clear();
                    }
                    buffer.put((byte) actionId);
                    UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                    UnsignedBuffers.writeUnsignedShort(buffer, NO_BODY);
                } else if (command instanceof DeviceServerAction) {
                    // Example: the body "1\0vw\05\0255" has its separator at index 1, so only the
                    // 8 bytes "vw\05\0255" are sent and the frame is 13 bytes long.
                    final int separatorPosition = body.indexOf(HardwareMessage.BODY_SEPARATOR_CHAR);
                    // the target part before the first separator is not sent
                    if (separatorPosition >= 0) {
                        int bodyStartPos = separatorPosition + 1;
                        final String sub = body.substring(bodyStartPos);
                        byte[] bodyBytes = sub.getBytes();
                        int length = bodyBytes.length;
                        buffer = byteBuffers.get(length);
                        if (buffer == null) {
                            buffer = ByteBuffer.allocate(HEADER_5BYTES + length);
                            byteBuffers.put(length, buffer);
                        } else {
                            ((Buffer) buffer).clear();
                        }
                        buffer.put((byte) actionId);
                        UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                        // After the one-byte action id and the message id, the length gets two
                        // bytes, so an unsigned value tops out at 65535 here, against four bytes
                        // in the 7-byte layout.
                        UnsignedBuffers.writeUnsignedShort(buffer, length);
                        buffer.put(bodyBytes);
                    } else {
                        // Without any separator, the whole body is sent, exactly as for non-device
                        // actions.
                        byte[] bodyBytes = body.getBytes();
                        int length = bodyBytes.length;
                        buffer = byteBuffers.get(length);
                        if (buffer == null) {
                            buffer = ByteBuffer.allocate(HEADER_5BYTES + length);
                            byteBuffers.put(length, buffer);
                        } else {
                            ((Buffer) buffer).clear();
                        }
                        buffer.put((byte) actionId);
                        UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                        UnsignedBuffers.writeUnsignedShort(buffer, length);
                        buffer.put(bodyBytes);
                    }
                } else {
                    byte[] bodyBytes = body.getBytes();
                    int length = bodyBytes.length;
                    buffer = byteBuffers.get(length);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_5BYTES + length);
                        byteBuffers.put(length, buffer);
                    } else {
                        ((Buffer) buffer).clear();
                    }
                    buffer.put((byte) actionId);
                    UnsignedBuffers.writeUnsignedShort(buffer, msgId);
                    UnsignedBuffers.writeUnsignedShort(buffer, length);
                    buffer.put(bodyBytes);
                }

                return buffer.array();
            }

            @Override
            public byte[] getBytes(ServerResponse command) {
                if (responseBuffer == null) {
                    responseBuffer = ByteBuffer.allocate(HEADER_5BYTES);
                } else {
                    ((Buffer) responseBuffer).clear();
                }
                // Unlike the 7-byte helper, this one writes the code through writeUnsignedShort
                // instead of putShort.
                responseBuffer.put((byte) command.getActionId());
                UnsignedBuffers.writeUnsignedShort(responseBuffer, command.getMessageId());
                UnsignedBuffers.writeUnsignedShort(responseBuffer, command.getCode());
                return responseBuffer.array();
            }
        };
    }

}
