/*
 * Single access point through which the signer obtains its HMAC key, delegating to
 * EncodedConstants.secretKey.
 */
package com.nornera.android.core.private_;

public class KeyProvider {

    public static SecureBytes provideSecretKey() {
        return EncodedConstants.secretKey();
    }
}
