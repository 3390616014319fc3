/*
 * Checks HEX in both directions (lowercase output, input in any case) and how it treats odd,
 * non-hex and null input.
 */
package com.weltara.sdk.tools;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Bytes to hex text and back. */
public class HEXTest {

    @Test
    public void bytesToHexAndBack() {
        assertEquals("0aff7f", HEX.byte2Hex(new byte[] {10, -1, 127}));
        assertArrayEquals(new byte[] {10, -1, 127}, HEX.hex2Byte("0AfF7f"));
    }

    @Test
    public void oddInvalidAndNullInputs() {
        // An odd length drops the last digit, so "0a7" gives {10}. A pair that is not hex, such as
        // zz, gives 0.
        assertArrayEquals(new byte[] {10}, HEX.hex2Byte("0a7"));
        assertArrayEquals(new byte[] {1, 0, 0}, HEX.hex2Byte("01zz02"));
        assertEquals("", HEX.byte2Hex(null));
        assertNull(HEX.hex2Byte(null));
    }
}
