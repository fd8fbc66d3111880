/*
 * Abstract base for message digest functions. Subclasses supply the length queries, reset, update
 * and doFinal. The two concrete helpers only combine those primitives, so their behaviour follows
 * entirely from the subclass.
 */
package com.nornera.android.core.private_;

/**
 * Base class for general purpose message digest functions.
 */
public abstract class Digest
{
    /**
     * Return the size, in bytes, of the digest produced by this message digest.
     *
     * @return the size, in bytes, of the digest produced by this message digest.
     */
    public abstract int getDigestLength();

    /** Return the block length of this digest in bytes. */
    public abstract int getBlockLength();

    /**
     * Reset the digest back to it's initial state.
     */
    public abstract void reset();

    /**
     * Update the message digest with a block of bytes.
     *
     * @param in   the byte array containing the data.
     * @param inOff the offset into the byte array where the data starts.
     * @param len  the length of the data.
     */
    public abstract void update(byte[] in, int inOff, int len);

    /**
     * Close the digest, producing the final digest value.
     *
     * @param out    the array the digest is to be copied into.
     * @param outOff the offset into the out array the digest is to start at.
     */
    public abstract void doFinal(byte[] out, int outOff);

    /**
     * Reset the digest, update it with a block of bytes and then produce the final digest.
     *
     * @param input input
     * @param inOff offset
     * @param inLen input length
     * @param outBuf output buffer
     * @param outOff output offset
     */
    public void updateAndDoFinal(byte[] input, int inOff, int inLen, byte[] outBuf, int outOff)
    {
        // Resetting first discards any bytes fed earlier, so the output covers only the given
        // input range.
        reset();
        update(input, inOff, inLen);
        doFinal(outBuf, outOff);
    }

    /**
     * Produce the final digest of the message.
     *
     * @return an array containing the output
     */
    public byte[] digest() {
        // The buffer is sized from getDigestLength, so doFinal must write exactly that many bytes
        // starting at offset 0; whether state is reset afterwards depends on the subclass's
        // doFinal.
        byte[] result = new byte[getDigestLength()];
        doFinal(result, 0);
        return result;
    }

    /**
     * Protected so that only subclasses create instances.
     */
    protected Digest() {
    }
}
