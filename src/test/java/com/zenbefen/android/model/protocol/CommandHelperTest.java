/*
 * Checks the frame CommandHelper builds for a server action. The frame is a seven-byte header
 * followed by the UTF-8 body. The header holds one command byte, a two-byte message id and a
 * four-byte body length, all read back big-endian because that is ByteBuffer's default order.
 */
package com.zenbefen.android.model.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** The frames the socket writer puts on the wire. */
@RunWith(RobolectricTestRunner.class)
public class CommandHelperTest {

    @Test
    public void frameIsSevenByteHeaderThenTheBodyBytes() {
        CommandHelper helper = CommandHelper.get7BytesHeaderHelper();
        ServerAction reset = ResetPasswordAction.start("Jö@example.com", "app");
        reset.setId(40000);
        // The expected body has the address in lower case. The ö takes two UTF-8 bytes, so the
        // length field counts bytes, not characters.
        byte[] body = "start\0jö@example.com\0app".getBytes(StandardCharsets.UTF_8);

        ByteBuffer frame = ByteBuffer.wrap(helper.getBytes(reset));
        assertEquals(81, frame.get() & 0xff);
        // 40000 is above the signed short maximum of 32767, so the id is masked and read back as
        // unsigned.
        assertEquals(40000, frame.getShort() & 0xffff);
        assertEquals(body.length, frame.getInt());
        byte[] rest = new byte[frame.remaining()];
        frame.get(rest);
        assertArrayEquals(body, rest);

        ServerAction ping = PingAction.obtain();
        ping.setId(7);
        // A ping has no body: command byte 6, then id 7 as the bytes 0 and 7, then a length of
        // four zero bytes.
        assertArrayEquals(new byte[] {6, 0, 7, 0, 0, 0, 0}, helper.getBytes(ping));
    }
}
