/*
 * Computes HMAC over SHA-256 with a 64-byte block. The constructor starts the inner hash with the
 * padded key XORed with 0x36 bytes, update streams message bytes into it, and doFinal hashes the
 * padded key XORed with 0x5c bytes followed by the inner digest.
 */
package com.nornera.android.core.private_;

public class Hmac {

    private byte[] key;
    private Sha256Digest innerDigest;
    private static int blockSize = 64;
    private static final byte[] innerPad = new byte[blockSize];
    private static final byte[] outerPad = new byte[blockSize];

    static {
        for (int i = 0; i < blockSize; ++i) {
            innerPad[i] = 0x36;
            outerPad[i] = 0x5c;
        }
    }

    public Hmac (byte[] key) {
        this.key = key;

        innerDigest = new Sha256Digest();

        innerDigest.update(
                ByteUtils.xor(innerPad, padKey(key)));
    }

    public void update(byte[] in) {
        innerDigest.update(in);
    }

    public byte[] doFinal() {
        Sha256Digest out = new Sha256Digest();

        out.update(ByteUtils.concat(
                ByteUtils.xor(outerPad, padKey(key)),
                innerDigest.digest()));

        return out.digest();
    }

    /**
     * Normalises the key to exactly 64 bytes: a longer key is first hashed down to 32 bytes, and
     * any key shorter than 64 is then zero-extended, so a 32-byte key gets 32 zeros appended.
     * Because xor truncates to the shorter array, this full length keeps all 64 pad bytes in use.
     */
    private byte[] padKey(byte[] key) {
        byte[] paddedKey = new byte[blockSize];

        if (key.length > blockSize) {
            Sha256Digest keyDigest = new Sha256Digest();
            keyDigest.update(key);
            key = keyDigest.digest();
        }

        if (key.length < blockSize) {
            int fillSize = blockSize - key.length;

            byte[] padding = new byte[fillSize];

            for (int i = 0; i < fillSize; i++) {
                padding[i] =  0;
            }

            paddedKey = ByteUtils.concat(key, padding);
        }

        if (key.length == blockSize) {
            paddedKey = key;
        }

        return paddedKey;
    }
}
