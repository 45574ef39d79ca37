/*
 * Hex encoding of bytes.
 */
package com.huawei.hms.utils;

public final class HEX {
    private HEX() {
    }

    /**
     * Emits two digits per byte, high nibble first, so n bytes give 2n characters.
     */
    public static String encodeHexString(byte[] data, boolean toLowerCase) {
        // A null array gives an empty string, the same as an empty array.
        if (data == null) {
            return "";
        }
        String digits = toLowerCase ? "0123456789abcdef" : "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF keeps negative bytes in range, e.g. byte -1 gives (-1 >> 4) & 0xF =
            // 15 and -1 & 0xF = 15, so "ff" in lower case.
            sb.append(digits.charAt((b >> 4) & 0xF)).append(digits.charAt(b & 0xF));
        }
        return sb.toString();
    }
}
