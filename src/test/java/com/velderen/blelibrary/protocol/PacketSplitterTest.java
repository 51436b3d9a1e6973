/*
 * Checks that PacketSplitter builds whole protocol frames and cuts them into packets of at most 20
 * bytes. The 14-byte unlock frame is sent as one packet. The 30-byte time-sync frame goes as 20
 * bytes and then 10 bytes; once the two are joined, its fixed fields, its current-time field and
 * its XOR check are compared.
 */
package com.velderen.blelibrary.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PacketSplitterTest {

    @Test
    public void unlockFrameGoesAsOnePacket() {
        ArrayList<byte[]> packets = PacketSplitter.buildCmd0EPackets("305419896", "4097");
        assertEquals(1, packets.size());
        // 305419896 and 4097 give the same 14-byte unlock frame that FrameCodecTest spells out.
        assertEquals(14, packets.get(0).length);
    }

    @Test
    public void timeSyncFrameSplitsInto20AndRest() {
        // The time is taken before the build, so the frame's time can only equal it or come a
        // little later.
        long now = System.currentTimeMillis() / 1000;
        ArrayList<byte[]> packets = PacketSplitter.buildCmd29Packets("4097", "1122334455", "667788990", "5");
        assertEquals(2, packets.size());
        assertEquals(20, packets.get(0).length);
        assertEquals(10, packets.get(1).length);
        StringBuilder hex = new StringBuilder();
        for (byte[] packet : packets) {
            for (byte b : packet) {
                hex.append(String.format("%02X", b));
            }
        }
        // F5, length 30, cmd 29, menu E1, keys 0 / private / active, seq 5, lockId 4097, time, check, F5
        assertEquals("F51E29E10000000042E576F727CDA6BE0000000500001001", hex.substring(0, 48));
        // Bytes 24 to 27 hold the time as big-endian Unix seconds.
        long time = Long.parseLong(hex.substring(48, 56), 16);
        // A 2-second margin allows for the clock ticking between the reading and the build.
        assertTrue(time >= now && time <= now + 2);
        byte check = 0;
        // The check XORs every byte from the length byte (hex offset 2) through the time (offset
        // 56), skipping the start mark, as in the unlock frame.
        for (int i = 2; i < 56; i += 2) {
            check ^= (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        assertEquals(String.format("%02XF5", check), hex.substring(56));
    }
}
