/*
 * Converts between byte arrays and lowercase hexadecimal strings, two digits per byte.
 */
package com.weltara.sdk.tools;

public class HEX {

    public static String byte2Hex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();

        try {
            for (int i=0; i<buffer.length; i++) {
                // Masking with 0xFF makes negative bytes unsigned, e.g. -1 becomes "ff", and
                // one-digit results are padded, e.g. 10 becomes "0a".
                String str = Integer.toHexString(buffer[i] & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sb.append(str.toLowerCase());
            }
        } catch (Throwable e) {

        }

        return sb.toString();
    }

    public static byte[] hex2Byte(String sValues) {
        byte buffer[] = null;

        try {
            // An odd trailing character is ignored and a null string returns null. A pair that
            // fails to parse ends the loop, leaving the remaining bytes zero.
            int nLength = sValues.length() / 2;
            buffer = new byte[nLength];
            for (int i=0; i<nLength; i++) {
                buffer[i] = (byte) Integer.decode("0x"+sValues.substring(i*2, i*2+2)).intValue();
            }
        } catch (Throwable e) {

        }

        return buffer;
    }

}
