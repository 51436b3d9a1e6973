/*
 * Checks FrameCodec's hex frames: an F5 start mark, a length byte that counts the whole frame, the
 * command, a menu byte chosen from which of eight fields are flagged, the field bytes, an XOR
 * check and an F5 end mark. It also checks that parseFrame reads the command and two values back,
 * and returns null for a frame without a start mark or one cut short.
 */
package com.velderen.blelibrary.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velderen.blelibrary.data.PacketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    @Test
    public void unlockFrameLayoutWithXorOfLengthToLastField() {
        // F5, length 14, cmd 0E, menu A0 (key, lockId), key 0x12345678, lockId 4097, check, F5
        assertEquals("F50E0EA01234567800001001B9F5", FrameCodec.buildHexFrame("0E",
                new byte[]{1, 0, 1, 0, 0, 0, 0, 0}, new String[]{"305419896", "", "4097", "", "", "", "", ""}));
    }

    @Test
    public void answerCarriesBatteryAsVersionAndResultAsCode() {
        // Battery 77 is 0x4D and result 00; the frame is 8 bytes, and its check is 08^0F^0A^4D^00
        // = 40.
        assertEquals("F5080F0A4D0040F5", FrameCodec.buildHexFrame("0F",
                new byte[]{0, 0, 0, 0, 1, 0, 1, 0}, new String[]{"", "", "", "", "77", "", "00", ""}));
        // Spaced hex is accepted; here result 02 makes the check 42, and the first value read is
        // the result while the second is the battery.
        PacketData answer = FrameCodec.parseFrame("F5 08 0F 0A 4D 02 42 F5 ");
        assertEquals("0F", answer.getCmd());
        assertEquals(2, answer.getDataMenu().getFirst());
        assertEquals(77, answer.getDataMenu().getSecond());
    }

    @Test
    public void dirtyOrCutAnswersParseToNull() {
        // The start mark and length are missing.
        assertNull(FrameCodec.parseFrame("0F 0A 4D 02 42 F5 "));
        // The frame stops before its result, check and end mark.
        assertNull(FrameCodec.parseFrame("F5 08 0F 0A 4D "));
    }
}
