/*
 * Small byte-array helpers used by Hmac for padding and combining keys.
 */
package com.nornera.android.core.private_;

import java.nio.ByteBuffer;

public class ByteUtils {
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] combined = new byte[a.length + b.length];

        System.arraycopy(a, 0, combined, 0, a.length);
        System.arraycopy(b, 0, combined, a.length, b.length);

        return combined;
    }

    public static byte[] intToBytes(int value) {
        // Big-endian, ByteBuffer's default order: 1 becomes 00 00 00 01.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] xor(byte[] a, byte[] b) {
        // The result is as long as the shorter input, so the extra bytes of the longer array are
        // dropped; 64-byte and 32-byte inputs give 32 bytes back.
        byte[] combined = new byte[Math.min(a.length, b.length)];

        for (int i = 0; i < combined.length; i++) {
            combined[i] = (byte) (a[i] ^ b[i]);
        }

        return combined;
    }
}
