package com.velderen.falock.utils;

/**
 * 字节转十六进制文本：每个字节两位大写，如 0x0F 为 "0F"
 */
public class HexUtil {

    public static String toHexString(byte b) {
        return String.format("%02X", b);
    }

    /**
     * 字节数组依次转换，不加分隔，如 {0xF5, 0x0F} 为 "F50F"；null 返回 null
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(toHexString(b));
        }
        return sb.toString();
    }
}
