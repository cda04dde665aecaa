/*
 * Tests how PacketCodec builds request frames, finds frame headers and decodes reply frames, with
 * MainActivity created before each test so EcuParams can be used. The two helpers turn int lists
 * into byte arrays and build well-formed 0x11 reply frames. PacketCodec keeps its mode as static
 * state set by setMode, and in these tests the mode and packet type together pick the header
 * bytes. A parameter request built with buildPacket(2, ...) lays out how the next reply's payload
 * is read.
 */
package com.lanvaVia.aRacerMobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.data.EcuParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The frame rules the ECU link rests on (EcuParams needs the app's context for its DTC texts). */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    @Before
    public void context() {
        // Only create() is driven; the activity is not started or resumed.
        Robolectric.buildActivity(MainActivity.class).create();
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** A 0x11 reply with header F8 01, the given length byte and payload, and a right checksum. */
    private static byte[] reply(int len, int... payload) {
        // Five bytes go around the payload: two header bytes, the command, the length and a
        // trailing checksum.
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xF8;
        f[1] = 0x01;
        f[2] = 0x11;
        f[3] = (byte) len;
        // The checksum covers the command, the length and the payload, but not the header, so all
        // of these plus the checksum sum to 0 modulo 256.
        int sum = 0x11 + len;
        // The assignment yields the signed byte, so 147 adds -109; only the low 8 bits of the sum
        // matter.
        for (int i = 0; i < payload.length; i++) sum += f[4 + i] = (byte) payload[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    @Test
    public void packetsCarryLengthChecksumAndTheModeHeader() {
        PacketCodec.setMode(2);
        for (int type : new int[]{2, 3, 4, 5, 6, 7}) {
            byte[] p = PacketCodec.buildPacket(type, "RPM");
            assertEquals(2, PacketCodec.detectHeader(p));
            // The length byte counts only the bytes between itself and the checksum.
            assertEquals(p.length - 5, p[3]);
            int sum = 0;
            // Starting at index 2 skips the two header bytes, as in reply().
            for (int i = 2; i < p.length; i++) sum += p[i];
            assertEquals("type " + type, 0, sum & 0xFF);
        }
        assertArrayEquals(bytes(0xF8, 0x01, 0x12, 0x00, 0xEE), PacketCodec.buildPacket(101));
        PacketCodec.setMode(1);
        assertArrayEquals(bytes(0xFB, 0xAC, 0x12, 0x00, 0xEE), PacketCodec.buildPacket(102));
        // Type 1 in mode 1 is a text command ending in a carriage return, not a framed packet.
        assertArrayEquals("ATSECU\r".getBytes(), PacketCodec.buildPacket(1));
        PacketCodec.setMode(0);
        // In mode 0 the frame has no header: 0x13 + 0xED = 0x100.
        assertArrayEquals(bytes(0x13, 0x00, 0xED), PacketCodec.buildPacket(3));
    }

    @Test
    public void parameterRequestNamesIdAndSizeOfEach() {
        // From 0x10 to the last size byte the bytes sum to 352, which is 0x60 modulo 256, so the
        // checksum is 0xA0.
        PacketCodec.setMode(1);
        // 0x10, length 10, 0xFF, then id word and size: RPM 26/2, T_Eng 33/1, Malf1 8/1
        assertArrayEquals(bytes(0xF8, 0x01, 0x10, 10, 0xFF, 0, 26, 2, 0, 33, 1, 0, 8, 1, 0xA0),
                PacketCodec.buildPacket(2, "RPM", "T_Eng", "Malf1"));
    }

    @Test
    public void replyValuesAreDecodedOnlyFromAWellFormedFrame() {
        // No setMode call here, so this uses whatever static mode an earlier call left.
        PacketCodec.buildPacket(2, "AFR", "RPM", "T_Eng");
        byte[] good = reply(6, 0, 1, 147, 0x13, 0x88, 118); // AFR 14.7, RPM 5000, T_Eng 118 - 28
        byte[] badSum = good.clone();
        // Raising the last byte makes the checksum wrong.
        badSum[badSum.length - 1]++;
        // A sentinel, so decoding any bad frame would show as a changed RPM.
        EcuParams.setValue("RPM", 1);
        // The bad frames have a wrong checksum, a length byte of 7 over six payload bytes, and a
        // seventh payload byte under a length of 6 with a correct checksum.
        for (byte[] bad : new byte[][]{badSum, reply(7, 0, 1, 147, 0x13, 0x88, 118),
                reply(6, 0, 1, 147, 0x13, 0x88, 118, 0)}) {
            PacketCodec.parseResponse(bad);
            assertEquals(1, EcuParams.getVal("RPM"));
        }
        PacketCodec.parseResponse(good);
        assertEquals(14.7f, (Float) EcuParams.getVal("AFR"), 0.001f);
        assertEquals(5000, EcuParams.getVal("RPM"));
        assertEquals(90, EcuParams.getVal("T_Eng"));
    }

    @Test
    public void headersAreFoundAtAnyOffset() {
        byte[] data = bytes(0x00, 0xFB, 0xAC, 0xF8, 0x01);
        // Offset 0 holds 0x00, so no header is found even though later offsets hold headers.
        assertEquals(0, PacketCodec.detectHeader(data));
        assertEquals(2, PacketCodec.detectHeader(bytes(0xFB, 0xAC)));
        assertEquals(1, PacketCodec.detectHeader(bytes(0xF8, 0x01)));
        // A lone 0xF8 is too short to match F8 01.
        assertEquals(0, PacketCodec.detectHeader(bytes(0xF8)));
        assertTrue(PacketCodec.hasHeaderAt(data, 1) && PacketCodec.hasHeaderAt(data, 3));
        assertFalse(PacketCodec.hasHeaderAt(data, 2) || PacketCodec.hasHeader(data));
    }
}
