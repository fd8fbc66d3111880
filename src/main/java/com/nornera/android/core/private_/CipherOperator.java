package com.nornera.android.core.private_;

import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts whole byte arrays.
 */
public interface CipherOperator
{
    byte[] encrypt(byte[] data) throws GeneralSecurityException;

    byte[] decrypt(byte[] data) throws GeneralSecurityException;
}
