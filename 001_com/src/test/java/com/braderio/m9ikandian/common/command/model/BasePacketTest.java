/*
 * Tests of how BasePacket frames an outgoing packet, depending on the TV's version code. Below
 * versionThreshold the packet has a four-int header and a plain JSON body; at or above it, a
 * seven-int header and a body run through Encryption.encode. A final check covers the encoder's
 * round trip and what it does with bad input.
 */
package com.braderio.m9ikandian.common.command.model;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.braderio.encryption.Encryption;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.packet.payload.PathRequest;
import com.braderio.m9ikandian.entity.PhoneInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePacketTest {

    @After
    public void resetVersion() {
        // tvVersionCode is static, so the value each test sets would otherwise decide the format
        // for later tests.
        AppConfig.tvVersionCode = 0;
    }

    private static ByteBuffer pathPacketFor(int tvVersion) {
        // The version is set before toByteBuffer, because the header and the body encoding are
        // chosen when the packet is built.
        AppConfig.tvVersionCode = tvVersion;
        PhoneInfo.mDeviceId = "phone-1";
        PathRequest packet = new PathRequest();
        packet.path = "http://127.0.0.1:53254/a.mp4";
        ByteBuffer buffer = packet.toByteBuffer();
        // flip turns the written buffer into a readable one: position 0, and a limit equal to the
        // bytes written.
        buffer.flip();
        return buffer;
    }

    private static String rest(ByteBuffer buffer) {
        byte[] body = new byte[buffer.remaining()];
        buffer.get(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    @Test
    public void anOldTvGetsTheShortHeaderAndPlainJson() throws Exception {
        ByteBuffer buffer = pathPacketFor(BasePacket.versionThreshold - 1);
        // The limit equals the total packet size, and the third header int must repeat it.
        int length = buffer.limit();
        assertEquals(172, buffer.getInt());
        assertEquals(47, buffer.getInt());
        assertEquals(length, buffer.getInt());
        // Four ints make a 16-byte header, so the fourth int is the body length; for example, a
        // 100-byte packet carries 84 body bytes.
        assertEquals(length - 16, buffer.getInt());
        JSONObject body = new JSONObject(rest(buffer));
        assertEquals("phone-1", body.getString("deviceId"));
        assertEquals(Build.MODEL, body.getString("deviceName"));
        // msg is present as an empty string rather than missing, since getString would throw on a
        // missing key.
        assertEquals("", body.getString("msg"));
        assertEquals("http://127.0.0.1:53254/a.mp4", body.getString("path"));
    }

    @Test
    public void aNewTvGetsTheLongHeaderAndTheEncodedBody() throws Exception {
        ByteBuffer buffer = pathPacketFor(BasePacket.versionThreshold);
        int length = buffer.limit();
        assertEquals(172, buffer.getInt());
        assertEquals(47, buffer.getInt());
        assertEquals(length, buffer.getInt());
        // Seven ints make a 28-byte header, so here the body length is the total minus 28.
        assertEquals(length - 28, buffer.getInt());
        // The three extra ints, 1, 0 and 0, are the only difference in the long header.
        assertEquals(1, buffer.getInt());
        assertEquals(0, buffer.getInt());
        assertEquals(0, buffer.getInt());
        String encoded = rest(buffer);
        JSONObject body = new JSONObject(Encryption.decode(encoded));
        assertEquals("http://127.0.0.1:53254/a.mp4", body.getString("path"));
        assertEquals("phone-1", body.getString("deviceId"));

        String text = "{\"appName\":\"电视家 ☺\",\"n\":[1,2]}";
        // Text with non-ASCII characters survives an encode and decode round trip unchanged.
        assertEquals(text, Encryption.decode(Encryption.encode(text)));
        // Input that is not valid Base64 decodes to an empty string instead of throwing.
        assertEquals("", Encryption.decode("not base64 ☺"));
    }
}
