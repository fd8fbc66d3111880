/*
 * Puts a fixed AES key and IV behind the CipherOperator interface. Each encrypt or decrypt call
 * creates a new Cipher, initialises it for that direction and processes the whole array in a
 * single doFinal.
 */
package com.nornera.android.core.private_;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, under the given key and the first ivSize bytes of iv.
 */
public class IvCipher implements CipherOperator
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public IvCipher(byte[] key, byte[] iv, int ivSize) throws GeneralSecurityException
    {
        this.key = new SecretKeySpec(key, "AES");
        // Throws IllegalArgumentException if iv holds fewer than ivSize bytes. A key or IV length
        // that AES/CBC rejects only fails later, when cipher.init runs.
        this.iv = new IvParameterSpec(iv, 0, ivSize);
    }

    @Override
    public byte[] encrypt(byte[] data) throws GeneralSecurityException
    {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] decrypt(byte[] data) throws GeneralSecurityException
    {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException
    {
        // A new Cipher per call keeps calls independent, since a Cipher holds state between init
        // and doFinal.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
