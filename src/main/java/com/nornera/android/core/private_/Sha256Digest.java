/*
 * Computes SHA-256 digests incrementally. Each update copies input into a 64-byte block buffer,
 * compresses every block as soon as it is full, and adds to a running byte count. doFinal appends
 * the padding byte, zero fill and the 64-bit big-endian bit length, then compresses the last one
 * or two blocks. It writes the eight state words out as 32 big-endian bytes and resets, so the
 * same instance can hash another message. The buffer, fill offset, count, hash words and scratch
 * arrays are all instance fields shared by every call, with no synchronization around them.
 */
package com.nornera.android.core.private_;

import java.util.Arrays;

/**
 * SHA-256 implementation.
 */
public class Sha256Digest
		extends Digest
{


	/**
	 * Digest length of a SHA-256 hash.
	 */
	private final static int DIGEST_LENGTH = 32;
	/**
	 * Set to the block length of SHA-256.
	 */
	private final static int BLOCK_LENGTH = 64;

	/**
	 * Constructs a new instance.
	 */
	public Sha256Digest()
	{
		super();
		// The field initializers have already run by this point, so reset can load the initial
		// hash words into state; without it state would keep Java's default zeros instead of the
		// SHA-256 starting values.
		reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDigestLength()
	{
		// 32 bytes, the eight 32-bit state words that doFinal writes out; doFinal also uses this
		// value to bound-check the output array.
		return DIGEST_LENGTH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getBlockLength()
	{
		// The 64-byte block size equals the buffer length, so the block boundaries in update and
		// doFinal follow it.
		return BLOCK_LENGTH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset()
	{

		// Clearing the buffer, offset and count discards any partially absorbed input, so calling
		// reset mid-message abandons that hash; doFinal calls it after writing its result.
		Arrays.fill(buffer, (byte) 0);
		bufferOffset = 0;
		byteCount = 0;
		// Loads the SHA-256 initial hash value; every new message starts from these eight words.
		state[0] = 0x6a09e667;
		state[1] = 0xbb67ae85;
		state[2] = 0x3c6ef372;
		state[3] = 0xa54ff53a;
		state[4] = 0x510e527f;
		state[5] = 0x9b05688c;
		state[6] = 0x1f83d9ab;
		state[7] = 0x5be0cd19;

	}

	/**
	 * Updates the hash with an array of bytes.
	 * 
	 * @param input
	 *            the bytes to update the hash with
	 */
	public void update(byte[] input)
	{
		// Delegates with the whole array as the range, so for a non-null array the range checks in
		// the three-argument overload always pass.
		if (input == null)
		{
			throw new NullPointerException("Input data buffer is null");
		}
		update(input, 0, input.length);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(byte[] input, int offset, int length)
	{
		// All arguments are checked before any field changes, so a rejected call leaves the
		// buffer, offset and byte count as they were.
		if (input == null)
		{
			throw new NullPointerException("Input data buffer is null");
		}
		else if ((offset + length) > input.length)
		{
			throw new IllegalArgumentException("reading " + length
					+ " bytes of input starting at offset " + offset
					+ " will overrun end of input buffer (" + input.length
					+ " bytes long)");
		}
		else if (offset < 0)
		{
			throw new IllegalArgumentException("input offset is negative ("
					+ offset + ")");
		}
		else if (length < 0)
		{
			throw new IllegalArgumentException("input length is negative ("
					+ length + ")");
		}
		// The count is taken before absorbing because the loop below consumes length; doFinal
		// turns this total into the bit length used in padding.
		byteCount += length;

		// Uses >= so a block that becomes exactly full is compressed at once; this keeps
		// bufferOffset below 64 between calls, which doFinal relies on when it stores its 0x80
		// byte. Example: with 60 bytes buffered and 10 new, 4 bytes complete the block, it is
		// compressed, and the remaining 6 start a new block at offset 0.
		while ((bufferOffset + length) >= buffer.length)
		{
			final int copy = buffer.length - bufferOffset;
			System.arraycopy(input, offset, buffer, bufferOffset, copy);
			processBlock(buffer);
			length -= copy;
			offset += copy;
			bufferOffset = 0;
		}
		// What remains is shorter than one block and waits for more input or doFinal; with length
		// 0 this copies nothing.
		System.arraycopy(input, offset, buffer, bufferOffset, length);
		bufferOffset += length;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doFinal(byte[] output, int outOffset)
	{
		// The output checks run before any padding is written, so a rejected call leaves the
		// pending message intact.
		if (output == null)
		{
			throw new NullPointerException("output array is null");
		}
		else if ((outOffset + getDigestLength()) > output.length)
		{
			throw new IllegalArgumentException(
					"writing " + getDigestLength()
							+ " bytes of input starting at offset " + outOffset
							+ " will overrun end of output buffer ("
							+ output.length + " bytes long)");
		}
		else if (outOffset < 0)
		{
			throw new IllegalArgumentException(
					"output offset is negative (" + outOffset + ")");
		}
		// Appends the single 1 bit of SHA-256 padding as the byte 0x80; bufferOffset is at most 63
		// here, so it always fits.
		buffer[bufferOffset++] = (byte) 0x80;
		// The last 8 bytes of a block hold the length. Example: 55 buffered bytes become 56 after
		// 0x80, leaving exactly 8 bytes, so one block suffices; 56 buffered bytes become 57 and do
		// not fit, so this block is zero-filled and compressed and the length goes into a fresh
		// block.
		if ((bufferOffset + 8) > buffer.length)
		{
			Arrays.fill(buffer, bufferOffset, getBlockLength(), (byte) 0);
			processBlock(buffer);
			bufferOffset = 0;

		}
		// Zero fill up to the length field; when a fresh block was started, this overwrites all 56
		// leading bytes left from the previous block.
		Arrays.fill(buffer, bufferOffset, (buffer.length - 8), (byte) 0);
		// The bit length is written big-endian: the loop stores the lowest byte at index 63 and
		// shifts right each time, so 3 input bytes (24 bits) give 0x18 in the last byte and zeros
		// in the seven before it.
		long bitCount = byteCount * 8;
		for (int i = 0; i < 8; i++)
		{
			buffer[buffer.length - i - 1] = (byte) bitCount;
			bitCount >>>= 8;
		}
		processBlock(buffer);
		// Serializes the eight words most significant byte first into output at outOffset; the
		// reset that follows readies the instance for the next message.
		wordsToBytes(state, 0, output, outOffset, state.length);
		reset();

	}

	/** The pending input block. */
	private final byte[] buffer = new byte[BLOCK_LENGTH];
	/** The offset in {@link #buffer}. */
	private int bufferOffset;
	/** The number of bytes that have gone through the algorithm. */
	private long byteCount;

	/** The hash as an <em>int</em> array. */
	private final int[] state = new int[8];

	/**
	 * The 16 message words of the current block.
	 */
	private final int[] w = new int[16];

	/**
	 * The message schedule.
	 */
	private final int[] schedule = new int[4 * 16];

	/**
	 * Converts a number of elements (bytes) from an array into packed words.
	 * 
	 * @param source
	 *            the source array
	 * @param sourceOffset
	 *            the offset in the source array
	 * @param output
	 *            the destination array
	 * @param outputOffset
	 *            the offset in the destination array
	 * @param numWords
	 *            how many basic integers to pack into bytes
	 */
	private static void bytesToWords(byte[] source, int sourceOffset,
			int[] output, int outputOffset, int numWords)
	{

		// Packs each group of four bytes big-endian. The first byte is not masked because shifting
		// a sign-extended byte left by 24 pushes every extra 1 bit out of the int; the other three
		// need & 0xff. Example: 0x80, 0x01, 0x02, 0x03 give 0x80010203. The caller must supply 4 *
		// numWords readable bytes.
		while (numWords-- > 0)
		{
			output[outputOffset++] = (source[sourceOffset++]) << 24
					| (source[sourceOffset++] & 0xff) << 16
					| (source[sourceOffset++] & 0xff) << 8
					| (source[sourceOffset++] & 0xff);
		}
	}

	/**
	 * Converts some words into bytes.
	 * 
	 * @param input
	 *            the input in words
	 * @param inputOffset
	 *            the offset in the input
	 * @param output
	 *            the output for bytes
	 * @param outputOffset
	 *            the offset in the output
	 * @param numWords
	 *            the number of words to read
	 */
	private void wordsToBytes(int[] input, int inputOffset, byte[] output,
			int outputOffset, int numWords)
	{

		// Each word becomes four bytes, most significant first, and each cast keeps only the low 8
		// bits of its shift. doFinal calls this with inputOffset 0 and all eight state words,
		// producing the 32-byte digest.
		final int upperBound = numWords + inputOffset;
		int outputIdx = outputOffset;

		for (int i = inputOffset; i < upperBound; ++i)
		{
			final int current = input[inputOffset + i];
			output[outputIdx++] = (byte) (current >>> 24);
			output[outputIdx++] = (byte) (current >>> 16);
			output[outputIdx++] = (byte) (current >>> 8);
			output[outputIdx++] = (byte) current;
		}
	}

	/**
	 * Rotate an <code>int</code> right.
	 * 
	 * @param value
	 *            the value to rotate
	 * @param bits
	 *            the rotation distance in bits
	 * @return the rotated value
	 */
	private static int rotateRight(int value, int bits)
	{
		// Java uses only the low five bits of an int shift distance; every caller passes a
		// distance from 2 to 25, so both shifts are in range and the bits leaving on the right
		// reappear on the left.
		return (value >>> bits) | (value << (32 - bits));
	}

	/**
	 * Implementing the Sigma0 function as defined in the specification.
	 * 
	 * @param x
	 *            an unsigned int
	 * @return rotateRight(x, 2) ^ rotateRight(x, 13) ^ rotateRight(x, 22)
	 */
	private static int bigSigma0(int x)
	{
		// Applied to the variable in the a role to form the second sum of each round.
		return rotateRight(x, 2) ^ rotateRight(x, 13) ^ rotateRight(x, 22);
	}

	/**
	 * Implementing the Sigma1 function as defined in the specification.
	 * 
	 * @param x
	 *            an unsigned int
	 * @return rotateRight(x, 6) ^ rotateRight(x, 11) ^ rotateRight(x, 25)
	 */
	private static int bigSigma1(int x)
	{
		// Applied to the variable in the e role in each round's first sum, alongside the round
		// constant and message word.
		return rotateRight(x, 6) ^ rotateRight(x, 11) ^ rotateRight(x, 25);
	}

	/**
	 * Implementing sigma0 as defined in the specification. sigma0(x) =
	 * rotr(x, 7) ^ rotr(x, 18) ^ (x >>> 3)
	 * 
	 * @param x
	 *            an unsigned int
	 * @return sigma0 as defined.
	 */
	private static int smallSigma0(int x)
	{
		// Used only in the message schedule, on the word 15 positions back.
		return rotateRight(x, 7) ^ rotateRight(x, 18) ^ (x >>> 3);
	}

	/**
	 * Implementing sigma1 as defined in the specification. sigma1(x) =
	 * rotr(x, 17) ^ rotr(x, 19) ^ (x >>> 10)
	 * 
	 * @param x
	 *            an unsigned int
	 * @return sigma1 as defined above
	 */
	private static int smallSigma1(int x)
	{
		// Used only in the message schedule, on the word 2 positions back.
		return rotateRight(x, 17) ^ rotateRight(x, 19) ^ (x >>> 10);
	}

	/**
	 * Processes the data currently in the hash buffer.
	 * 
	 * @param inputBuffer
	 *            not read; the block is always taken from {@link #buffer}
	 */
	private void processBlock(byte[] inputBuffer)
	{

		// The 64 rounds are unrolled; the roles of the working variables
		// rotate by one position each round instead of being shifted.
		int a, b, c, d, e, f, g, h;

		// Copies the chaining value into locals; state itself is not touched until all 64 rounds
		// are done.
		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		e = state[4];
		f = state[5];
		g = state[6];
		h = state[7];

		// The 64-byte block becomes 16 big-endian words, which serve directly as the message words
		// of the first 16 rounds.
		bytesToWords(buffer, 0, w, 0, 16);

		// Each round adds Sigma1(e), the choose term, the round constant and a message word into
		// the h-role variable, adds that sum into d, then adds Sigma0(a) and the majority term. e
		// & (f ^ g) ^ g picks f's bit where e has a 1 and g's where it has a 0; a & b | c & (a |
		// b) is the bitwise majority of a, b and c. The next round uses the same formulas with
		// every role shifted one variable back, so h acts as the new a.
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0x428a2f98 + w[0];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0x71374491 + w[1];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0xb5c0fbcf + w[2];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0xe9b5dba5 + w[3];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x3956c25b + w[4];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0x59f111f1 + w[5];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x923f82a4 + w[6];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0xab1c5ed5 + w[7];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0xd807aa98 + w[8];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0x12835b01 + w[9];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0x243185be + w[10];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0x550c7dc3 + w[11];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x72be5d74 + w[12];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0x80deb1fe + w[13];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x9bdc06a7 + w[14];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0xc19bf174 + w[15];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));

		// From round 16 each word is W[t] = W[t-16] + sigma0(W[t-15]) + W[t-7] + sigma1(W[t-2]),
		// taking W[0..15] from w and later words from schedule, so schedule[0..15] here holds
		// W[16..31].
		schedule[0] = w[0] + smallSigma0(w[1]) + w[9] + smallSigma1(w[14]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0xe49b69c1 + schedule[0];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[1] = w[1] + smallSigma0(w[2]) + w[10] + smallSigma1(w[15]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0xefbe4786 + schedule[1];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[2] = w[2] + smallSigma0(w[3]) + w[11] + smallSigma1(schedule[0]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0x0fc19dc6 + schedule[2];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[3] = w[3] + smallSigma0(w[4]) + w[12] + smallSigma1(schedule[1]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0x240ca1cc + schedule[3];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[4] = w[4] + smallSigma0(w[5]) + w[13] + smallSigma1(schedule[2]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x2de92c6f + schedule[4];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[5] = w[5] + smallSigma0(w[6]) + w[14] + smallSigma1(schedule[3]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0x4a7484aa + schedule[5];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[6] = w[6] + smallSigma0(w[7]) + w[15] + smallSigma1(schedule[4]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x5cb0a9dc + schedule[6];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[7] = w[7] + smallSigma0(w[8]) + schedule[0] + smallSigma1(schedule[5]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0x76f988da + schedule[7];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));
		schedule[8] = w[8] + smallSigma0(w[9]) + schedule[1] + smallSigma1(schedule[6]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0x983e5152 + schedule[8];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[9] = w[9] + smallSigma0(w[10]) + schedule[2] + smallSigma1(schedule[7]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0xa831c66d + schedule[9];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[10] = w[10] + smallSigma0(w[11]) + schedule[3] + smallSigma1(schedule[8]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0xb00327c8 + schedule[10];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[11] = w[11] + smallSigma0(w[12]) + schedule[4] + smallSigma1(schedule[9]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0xbf597fc7 + schedule[11];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[12] = w[12] + smallSigma0(w[13]) + schedule[5] + smallSigma1(schedule[10]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0xc6e00bf3 + schedule[12];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[13] = w[13] + smallSigma0(w[14]) + schedule[6] + smallSigma1(schedule[11]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0xd5a79147 + schedule[13];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[14] = w[14] + smallSigma0(w[15]) + schedule[7] + smallSigma1(schedule[12]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x06ca6351 + schedule[14];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[15] = w[15] + smallSigma0(schedule[0]) + schedule[8] + smallSigma1(schedule[13]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0x14292967 + schedule[15];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));

		// Rounds 32 to 63 treat schedule as a 16-entry ring: before this update schedule[j] still
		// holds W[t-16] for t = 32 + j, so adding the other three terms in place yields W[t];
		// indices j+1, j+9 and j+14 (mod 16) hold W[t-15], W[t-7] and W[t-2].
		schedule[0] += smallSigma0(schedule[1]) + schedule[9] + smallSigma1(schedule[14]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0x27b70a85 + schedule[0];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[1] += smallSigma0(schedule[2]) + schedule[10] + smallSigma1(schedule[15]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0x2e1b2138 + schedule[1];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[2] += smallSigma0(schedule[3]) + schedule[11] + smallSigma1(schedule[0]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0x4d2c6dfc + schedule[2];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[3] += smallSigma0(schedule[4]) + schedule[12] + smallSigma1(schedule[1]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0x53380d13 + schedule[3];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[4] += smallSigma0(schedule[5]) + schedule[13] + smallSigma1(schedule[2]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x650a7354 + schedule[4];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[5] += smallSigma0(schedule[6]) + schedule[14] + smallSigma1(schedule[3]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0x766a0abb + schedule[5];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[6] += smallSigma0(schedule[7]) + schedule[15] + smallSigma1(schedule[4]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x81c2c92e + schedule[6];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[7] += smallSigma0(schedule[8]) + schedule[0] + smallSigma1(schedule[5]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0x92722c85 + schedule[7];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));
		schedule[8] += smallSigma0(schedule[9]) + schedule[1] + smallSigma1(schedule[6]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0xa2bfe8a1 + schedule[8];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[9] += smallSigma0(schedule[10]) + schedule[2] + smallSigma1(schedule[7]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0xa81a664b + schedule[9];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[10] += smallSigma0(schedule[11]) + schedule[3] + smallSigma1(schedule[8]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0xc24b8b70 + schedule[10];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[11] += smallSigma0(schedule[12]) + schedule[4] + smallSigma1(schedule[9]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0xc76c51a3 + schedule[11];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[12] += smallSigma0(schedule[13]) + schedule[5] + smallSigma1(schedule[10]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0xd192e819 + schedule[12];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[13] += smallSigma0(schedule[14]) + schedule[6] + smallSigma1(schedule[11]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0xd6990624 + schedule[13];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[14] += smallSigma0(schedule[15]) + schedule[7] + smallSigma1(schedule[12]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0xf40e3585 + schedule[14];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[15] += smallSigma0(schedule[0]) + schedule[8] + smallSigma1(schedule[13]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0x106aa070 + schedule[15];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));

		// The same in-place ring update for rounds 48 to 63, so schedule[j] now becomes W[48 + j].
		schedule[0] += smallSigma0(schedule[1]) + schedule[9] + smallSigma1(schedule[14]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0x19a4c116 + schedule[0];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[1] += smallSigma0(schedule[2]) + schedule[10] + smallSigma1(schedule[15]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0x1e376c08 + schedule[1];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[2] += smallSigma0(schedule[3]) + schedule[11] + smallSigma1(schedule[0]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0x2748774c + schedule[2];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[3] += smallSigma0(schedule[4]) + schedule[12] + smallSigma1(schedule[1]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0x34b0bcb5 + schedule[3];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[4] += smallSigma0(schedule[5]) + schedule[13] + smallSigma1(schedule[2]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x391c0cb3 + schedule[4];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[5] += smallSigma0(schedule[6]) + schedule[14] + smallSigma1(schedule[3]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0x4ed8aa4a + schedule[5];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[6] += smallSigma0(schedule[7]) + schedule[15] + smallSigma1(schedule[4]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0x5b9cca4f + schedule[6];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[7] += smallSigma0(schedule[8]) + schedule[0] + smallSigma1(schedule[5]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0x682e6ff3 + schedule[7];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));
		schedule[8] += smallSigma0(schedule[9]) + schedule[1] + smallSigma1(schedule[6]);
		h += bigSigma1(e) + (e & (f ^ g) ^ g) + 0x748f82ee + schedule[8];
		d += h;
		h += bigSigma0(a) + (a & b | c & (a | b));
		schedule[9] += smallSigma0(schedule[10]) + schedule[2] + smallSigma1(schedule[7]);
		g += bigSigma1(d) + (d & (e ^ f) ^ f) + 0x78a5636f + schedule[9];
		c += g;
		g += bigSigma0(h) + (h & a | b & (h | a));
		schedule[10] += smallSigma0(schedule[11]) + schedule[3] + smallSigma1(schedule[8]);
		f += bigSigma1(c) + (c & (d ^ e) ^ e) + 0x84c87814 + schedule[10];
		b += f;
		f += bigSigma0(g) + (g & h | a & (g | h));
		schedule[11] += smallSigma0(schedule[12]) + schedule[4] + smallSigma1(schedule[9]);
		e += bigSigma1(b) + (b & (c ^ d) ^ d) + 0x8cc70208 + schedule[11];
		a += e;
		e += bigSigma0(f) + (f & g | h & (f | g));
		schedule[12] += smallSigma0(schedule[13]) + schedule[5] + smallSigma1(schedule[10]);
		d += bigSigma1(a) + (a & (b ^ c) ^ c) + 0x90befffa + schedule[12];
		h += d;
		d += bigSigma0(e) + (e & f | g & (e | f));
		schedule[13] += smallSigma0(schedule[14]) + schedule[6] + smallSigma1(schedule[11]);
		c += bigSigma1(h) + (h & (a ^ b) ^ b) + 0xa4506ceb + schedule[13];
		g += c;
		c += bigSigma0(d) + (d & e | f & (d | e));
		schedule[14] += smallSigma0(schedule[15]) + schedule[7] + smallSigma1(schedule[12]);
		b += bigSigma1(g) + (g & (h ^ a) ^ a) + 0xbef9a3f7 + schedule[14];
		f += b;
		b += bigSigma0(c) + (c & d | e & (c | d));
		schedule[15] += smallSigma0(schedule[0]) + schedule[8] + smallSigma1(schedule[13]);
		a += bigSigma1(f) + (f & (g ^ h) ^ h) + 0xc67178f2 + schedule[15];
		e += a;
		a += bigSigma0(b) + (b & c | d & (b | c));

		// Adds the round output to the previous chaining value modulo 2^32, which int overflow
		// gives directly; this is the only point where a block changes state.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;

		// clear the working variables
		a = 0;
		b = 0;
		c = 0;
		d = 0;
		e = 0;
		f = 0;
		g = 0;
		h = 0;
		// w and schedule are fully rewritten at the start of the next block, so clearing them
		// changes no later result; it only removes this block's words from the fields.
		Arrays.fill(w, 0);
		Arrays.fill(schedule, 0);
	}

}
