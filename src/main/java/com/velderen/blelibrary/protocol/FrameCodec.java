/*
 * Converts between lock command frames and their fields. buildHexFrame lays out F5, a length byte,
 * the command, a menu byte whose bits choose which of eight fields follow, those fields as hex, an
 * XOR check byte and a closing F5; buildFrame turns that hex into bytes. parseFrame goes the other
 * way, reading space-separated hex tokens into PacketData and DataMenu and moving an index through
 * the fields in menu-bit order. Most bad input is logged and returned as null.
 */
package com.velderen.blelibrary.protocol;

import com.velderen.blelibrary.data.DataMenu;
import com.velderen.blelibrary.data.Key;
import com.velderen.blelibrary.data.LockSr;
import com.velderen.blelibrary.data.PacketData;

public class FrameCodec {
	/**
	 * Construct Bluetooth package
	 */
	public static byte[] buildFrame(String cmd, byte[] dataMenuArrays, String[] fields) {
		// Returns null whenever buildHexFrame does, because hexToBytes maps null to null.
		return hexToBytes(buildHexFrame(cmd, dataMenuArrays, fields));
	}

	/**
	 * Construct the frame as a hex string
	 */
	public static String buildHexFrame(String cmd, byte[] dataMenuArrays, String[] fields) {
		String result;
		if (cmd == null || "".equals(cmd)) {
			android.util.Log.e("SecretUtil", "cmd is null!");
			result = null;
		} else {
			// The menu must have exactly eight entries, one per field, in the order key, seq,
			// lockId, mac, version, lockSr, code, ttmp.
			if (dataMenuArrays == null || dataMenuArrays.length != 8) {
				android.util.Log.e("SecretUtil", "dataMenu format error!");
				result = null;
			} else {
				if (fields == null || fields.length != 8) {
					android.util.Log.e("SecretUtil", "data is null!");
					result = null;
				} else {
					StringBuilder dataMenu = new StringBuilder();
					// Appending each byte as a number turns {1,0,1,0,0,0,0,0} into the text
					// 10100000; an entry such as 2 gives text that the base-2 parse below rejects.
					for (byte b : dataMenuArrays) {
						dataMenu.append(b);
					}

					// data menu bit map string
					String hexDataMenu;
					try {
						// Reads the bit text in base 2 and writes it as two uppercase hex digits,
						// so 10100000 becomes A0; entry 0 lands on the top bit, which parseFrame
						// tests with >>> 7.
						hexDataMenu = padLeft(Integer.toHexString(Integer.parseInt(dataMenu.toString(), 2)), 2).toUpperCase();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						android.util.Log.e("SecretUtil", "build dataMenu error!");
						return null;
					}
					// data length
					int dataLength;
					// key
					String sKey = "";
					String pKey = "";
					String aKey = "";
					// seq
					String seq = "";
					// lockId
					String lockId = "";
					// lockMac
					String mac = "";
					// version
					String version = "";
					// Lock status
					String lockSr = "";
					// Take the product code
					String code = "";
					// timeStamp
					String ttmp = "";
					String check;
					String dataLengthHexStr;
					StringBuilder stringBuilder = new StringBuilder();
					String DATA_START = "F5";
					String DATA_END = "F5";

					// dataMenuArrays[i] == 1 adds field i; byte lengths:
					// key 4 (12 for three keys), seq 4, lockId 4, mac 12,
					// version 1, lockSr 1, code 1, ttmp 4
					try {
						// Starts at six for the one-byte parts around the fields (start, length,
						// command, menu, check, end); both key branches assign instead of adding,
						// which works only because key is handled first.
						dataLength = 6;
						if (dataMenuArrays[0] == 1) { // key
							// A value like 0-123-456 carries three decimal keys, each written as
							// eight hex digits, 12 bytes together; PacketSplitter passes 0 as the
							// first. Fewer than three parts throws and ends in null.
							if(fields[0].contains("-")) {
								String[] keys=fields[0].split("-");
								sKey=toPaddedHex(keys[0], 8, 0);
								pKey=toPaddedHex(keys[1], 8, 0);
								aKey=toPaddedHex(keys[2], 8, 0);
								dataLength = 18;
							}else {
								sKey = toPaddedHex(fields[0], 8, 0);
								dataLength = 10;
							}
						}
						if (dataMenuArrays[1] == 1) { // seq
							// toPaddedHex parses decimal text and keeps the last eight hex digits,
							// so seq 300 becomes 0000012C; the third argument only labels the
							// field in the error message.
							seq = toPaddedHex(fields[1], 8, 1);
							dataLength += 4;
						}
						if (dataMenuArrays[2] == 1) { // lockId
							lockId = toPaddedHex(fields[2], 8, 2);
							dataLength += 4;
						}
						if (dataMenuArrays[3] == 1) { // mac
							// The mac is taken as hex text as it is, padded or cut to 24
							// characters, not parsed like the numeric fields.
							mac = padLeft(fields[3], 24);
							dataLength += 12;
						}
						if (dataMenuArrays[4] == 1) { //  version  z.f
							// Only the last two hex digits are kept, so 258 (0x102) becomes 02.
							version = toPaddedHex(fields[4], 2, 4);
							dataLength += 1;
						}
						if (dataMenuArrays[5] == 1) { // lockSr
							// lockSr and code are also taken as hex text and only padded or cut to
							// two characters.
							lockSr = padLeft(fields[5], 2);
							dataLength += 1;
						}
						if (dataMenuArrays[6] == 1) { // code
							code = padLeft(fields[6], 2);
							dataLength += 1;
						}
						if (dataMenuArrays[7] == 1) { // ttmp
							ttmp = toPaddedHex(fields[7], 8, 7);
							dataLength += 4;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						return null;
					}

					// The length counts bytes, not characters; menu 11100001 with three keys gives
					// 18 + 4 + 4 + 4 = 30, written 1E.
					dataLengthHexStr = padLeft(Integer.toHexString(dataLength), 2).toUpperCase();

					// This append order must match the bit order in which parseFrame reads fields;
					// unselected fields are empty strings and add nothing.
					stringBuilder.append(DATA_START).append(dataLengthHexStr).append(cmd).append(hexDataMenu)
							.append(sKey).append(pKey).append(aKey).append(seq).append(lockId).append(mac).append(version)
							.append(lockSr).append(code).append(ttmp);

					// checksum drops the leading F5, so the length, command, menu and all fields
					// feed the XOR, and the check byte goes before the closing marker.
					check = checksum(stringBuilder.toString());
					stringBuilder.append(check).append(DATA_END);
					Logger.info("DATA_START" + ":" + DATA_START);
					Logger.info("dataLengthHexStr" + ":" + dataLengthHexStr);
					Logger.info("cmd" + ":" + cmd);
					Logger.info("hexDataMenu" + ":" + hexDataMenu);
					// The keys are masked so they never reach the log in plain form.
					Logger.info("sKey" + ":" + mask(sKey));
					Logger.info("pKey" + ":" + mask(pKey));
					Logger.info("aKey" + ":" + mask(aKey));
					Logger.info("seq" + ":" + seq);
					Logger.info("lockId" + ":" + lockId);
					Logger.info("mac" + ":" + mac);
					Logger.info("vZf" + ":" + version);
					Logger.info("lockSr" + ":" + lockSr);
					Logger.info("code" + ":" + code);
					Logger.info("ttmp" + ":" + ttmp);
					Logger.info("check" + ":" + check);
					Logger.info("DATA_END" + ":" + DATA_END);
					result = stringBuilder.toString().trim();
					// the frame holds the keys when a key field is present
					Logger.info("hex data" + ":" + (sKey.isEmpty() ? result : mask(result)));
					Logger.info("hex data length:" + result.length());
				}
			}
		}
		return result;
	}

	/**
	 * Parse a frame given as space-separated hex bytes
	 */
	public static PacketData parseFrame(String hexStringData) {
		if (hexStringData == null || hexStringData.equals("")) {
			Logger.error("hexStringData is null");
			return null;
		} else {
			if (!hexStringData.startsWith("F5")) {
				Logger.error("dirty data");
				return null;
			} else {
				if (!hexStringData.contains(" ")) {
					Logger.error("hexStringData format wrong");
					return null;
				} else {
					PacketData packetData = new PacketData();
					DataMenu dataMenu = new DataMenu();
					packetData.setDataMenu(dataMenu);
					// Tokens are hex bytes such as F5 1E 02 E1; token 0 is the start marker and is
					// not read again, and reading stops after the last selected field.
					String[] tokens = hexStringData.split(" ");
					try {

						packetData.setDataLength(Integer.parseInt(tokens[1], 16));
						packetData.setCmd(tokens[2]);
						int index = 3;
						// The menu byte is token 3, and index then points at the first field.
						int menuBits = Integer.parseInt(tokens[index++], 16);
						if (((menuBits >>> 7) & 1) == 1) { // key
							Key key = new Key();
							// The key layout is fixed at three 4-byte keys in tokens 4 to 15, so
							// index skips those 12 tokens; a key of 80000000 or higher overflows
							// parseInt and the whole parse returns null.
							index += 12;
							key.setSKey(Integer.parseInt(tokens[4] + tokens[5] + tokens[6] + tokens[7], 16));
							key.setPKey(Integer.parseInt(tokens[8] + tokens[9] + tokens[10] + tokens[11], 16));
							key.setAKey(Integer.parseInt(tokens[12] + tokens[13] + tokens[14] + tokens[15], 16));
							dataMenu.setKey(key);
						}
						if (((menuBits >>> 6) & 1) == 1) { // seq
							// The four index++ operands run left to right, so the tokens join in
							// wire order; 00 00 01 2C gives 300.
							dataMenu.setSeq(Integer.parseInt(tokens[index++] + tokens[index++] + tokens[index++] + tokens[index++], 16));
						}
						if (((menuBits >>> 5) & 1) == 1) {// 柜号
							dataMenu.setLockId(Integer.parseInt(tokens[index++] + tokens[index++] + tokens[index++] + tokens[index++], 16));
						}
						if (((menuBits >>> 4) & 1) == 1) { //mac
							String mac = "";
							for (int i = 0; i < 12; i++) {
								// Joins the 12 tokens with no separator, giving the same
								// 24-character form that buildHexFrame writes.
								mac += tokens[index++];
							}
							dataMenu.setMac(mac);
						}
						if (((menuBits >>> 3) & 1) == 1) { // version
							dataMenu.setVersion(Integer.parseInt(tokens[index++], 16));
						}
						if (((menuBits >>> 2) & 1) == 1) { // lockSr
							dataMenu.setLockSr(decodeLockSr(Integer.parseInt(tokens[index++], 16)));
						}
						if (((menuBits >>> 1) & 1) == 1) { // code
							dataMenu.setCode(Integer.parseInt(tokens[index++], 16));
						}
						// ttmp
						if ((menuBits & 1) == 1) {
							dataMenu.setTimeStamp(Integer.parseInt(tokens[index++] + tokens[index++] + tokens[index++] + tokens[index++], 16));
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					return packetData;
				}
			}
		}
	}

	/**
	 * Decode lockSr
	 *
	 * @return device's status
	 */
	private static LockSr decodeLockSr(int dataInt) {
		// Only the low eight bits of dataInt are tested; higher bits are ignored.
		LockSr lockSr = new LockSr();
		if (((dataInt >>> 7) & 1) == 1) {
			lockSr.setBit7(true);
		}
		if (((dataInt >>> 6) & 1) == 1) {
			lockSr.setBit6(true);
		}
		if (((dataInt >>> 5) & 1) == 1) {
			lockSr.setBit5(true);
		}
		if (((dataInt >>> 4) & 1) == 1) {
			lockSr.setBit4(true);
		}
		if (((dataInt >>> 3) & 1) == 1) {
			lockSr.setBit3(true);
		}
		if (((dataInt >>> 2) & 1) == 1) {
			lockSr.setBit2(true);
		}
		if (((dataInt >>> 1) & 1) == 1) {
			lockSr.setBit1(true);
		}
		if ((dataInt & 1) == 1) {
			lockSr.setBit0(true);
		}
		return lockSr;
	}


	/**
	 * String -> fill zeros -> uppercase
	 */
	private static String toPaddedHex(String strInt, int len, int index) throws Exception {
		String result;
		// parseDecimal uses -1 to signal failure, so the input "-1" is rejected as well. Other
		// negatives pass, and -2 becomes FFFFFFFE, or FE when len is 2.
		int i = parseDecimal(strInt);
		if (i == -1) {
			android.util.Log.e("SecretUtil", "data switch error!");
			throw new Exception("data switch error!" + " index: " + index + "strInt:" + strInt);
		} else {
			result = padLeft(Integer.toHexString(i).toUpperCase(), len);
		}
		return result;
	}

	private static int parseDecimal(String strInt) {
		// Null, empty and non-numeric text all return -1 instead of throwing.
		int result = -1;
		if (strInt != null && !"".equals(strInt)) {
			try {
				result = Integer.parseInt(strInt);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Fill leading zeros
	 */
	private static String padLeft(String str, int len) {
		String result;
		if (str == null || "".equals(str)) {
			result = "";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			int hexStrLength = str.length();
			if (hexStrLength < len) {
				int add = len - hexStrLength;
				for (int i = 0; i < add; i++) {
					stringBuilder.append("0");
				}
				stringBuilder.append(str);
			} else {
				stringBuilder.append(str);
			}
			str = stringBuilder.toString();
			// Keeps the last len characters, so longer input is cut from the left: padLeft("1A3",
			// 2) gives "A3". Null or empty input gives an empty string, not zeros.
			result = str.substring(str.length() - len);
		}
		return result;
	}

	/**
	 * Hex String to Hex Bytes
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] result = null;
		if (hex != null && !"".equals(hex)) {
			// Each pair of hex digits becomes one byte; the cast wraps values above 7F, so F5
			// becomes -11. A bad pair returns null and drops the bytes already parsed.
			byte[] src = new byte[hex.length() / 2];
			int j = 0;
			for (int i = 0; i < hex.length(); i += 2, j++) {
				try {
					src[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					android.util.Log.e("SecretUtil", "hexStringToBytes error!" + hex);
					return result;
				}
			}
			result = src;
		}
		return result;
	}


	/**
	 * XOR check code of all bytes after the start marker
	 */
	private static String checksum(String dataHexString) {
		String result;
		if (dataHexString == null || "".equals(dataHexString) || dataHexString.length() <= 2) {
			result = "";
		} else {
			// Drops the two characters of the start marker so that it is left out of the XOR.
			dataHexString = dataHexString.substring(2);
			byte[] bytes = hexToBytes(dataHexString);
			byte b = 0;
			// Taking bytes[0] first gives the same result as starting from 0 and XOR-ing every
			// byte.
			for (int i = 0; i < bytes.length; i++) {
				if (i == 0) {
					b = bytes[i];
				} else {
					b = (byte) (b ^ bytes[i]);
				}
			}
			try {
				// A negative byte sign-extends here, so 0xA3 gives ffffffa3, and padLeft keeps the
				// last two digits, A3.
				dataHexString = Integer.toHexString(b);
			} catch (Exception e) {
				e.printStackTrace();
				dataHexString = "";
			}
			result = padLeft(dataHexString, 2).toUpperCase();
		}
		return result;
	}

	/**
	 * Hides key material in log output
	 */
	private static String mask(String value) {
		// Empty keys come back unchanged, so the log shows an empty value when no key field was
		// selected.
		return value == null || value.isEmpty() ? value : "***";
	}
}
