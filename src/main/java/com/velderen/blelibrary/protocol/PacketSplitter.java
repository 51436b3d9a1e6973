package com.velderen.blelibrary.protocol;

import java.util.ArrayList;

/**
 * Subpackage processor
 *
 * Used to split the packet according to different messages on demand
 *
 * Subpackage principle: The user data packet is sent to the lockset. Each Bluetooth packet length does not exceed 20 bytes
 * The packet is split into different data packets after more than 20 bytes (the byte sequence is not changed)
 */
public class PacketSplitter {
	/**
	 * Constructed 02 packet
	 */
	public static ArrayList<byte[]> buildCmd02Packets(String pKey,String aKey,String seq,String lockId) {
		// Menu E1 sends three keys, seq, lockId and the current time. That makes a 30-byte frame,
		// which splits into 20 + 10.
		byte[] bytes = FrameCodec.buildFrame("02", new byte[]{1, 1, 1, 0, 0, 0, 0, 1}, new String[]{"0-"+pKey+"-"+aKey,seq,lockId,"","","","",""+nowSeconds()});
		// A null from buildFrame is passed on as null, not as an empty list.
		return bytes == null ? null : splitPackets(bytes);
	}
	/**
	 * Construct 0E package
	 */
	public static ArrayList<byte[]> buildCmd0EPackets(String sKey,String lockId) {
		// Menu A0 sends one key and lockId: 6 + 4 + 4 = 14 bytes, so it goes out as one packet.
		byte[] bytes = FrameCodec.buildFrame("0E", new byte[] { 1, 0, 1, 0, 0, 0, 0, 0 }, new String[] { sKey,"",lockId, "", "", "", "", "" });
		return bytes == null ? null : splitPackets(bytes);
	}

	/**
	 * Construct 29 package
	 */
	public static ArrayList<byte[]> buildCmd29Packets(String lockId,String pKey, String aKey,String seq) {
		byte[] bytes = FrameCodec.buildFrame("29", new byte[] { 1, 1, 1, 0, 0, 0, 0, 1 }, new String[] { "0-"+pKey+"-"+aKey,seq,lockId, "", "", "", "", ""+nowSeconds()});
		return bytes == null ? null : splitPackets(bytes);
	}
	/**
	 * Packet processing
	 * @return array of Bluetooth packets
	 */
	private static ArrayList<byte[]> splitPackets(byte[] data) {
		// Chunks keep byte order and are 20 bytes each except the last. At most three are made, so
		// every byte past 40 goes into the third. A frame of 20 bytes or less is added as the same
		// array.
		ArrayList<byte[]> result = new ArrayList<>();
		final int length = data.length;
		if (length > 40) {
			byte[] b1 = new byte[20], b2 = new byte[20], b3 = new byte[length - 40];
			int p1 = 0, p2 = 0, p3 = 0;
			for (int j = 0; j < length; j++) {
				if (j < 20) {
					b1[p1] = data[j];
					p1++;
				} else {
					if (j >= 20 && j < 40) {
						b2[p2] = data[j];
						p2++;
					} else {
						b3[p3] = data[j];
						p3++;
					}
				}

			}
			result.add(b1);
			result.add(b2);
			result.add(b3);
		} else {
			if (length > 20) {
				byte[] b1 = new byte[20], b2 = new byte[length - 20];
				int p1 = 0, p2 = 0;
				for (int j = 0; j < length; j++) {
					if (j < 20) {
						b1[p1] = data[j];
						p1++;
					} else {
						b2[p2] = data[j];
						p2++;
					}
				}
				result.add(b1);
				result.add(b2);
			} else {
				result.add(data);
			}
		}
		return result;
	}

	/**
	 * Seconds since the epoch as int. Callers pass it as decimal text into the timestamp field.
	 */
	private static int nowSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
