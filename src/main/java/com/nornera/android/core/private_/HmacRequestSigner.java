/*
 * Signs outgoing request bodies with HMAC-SHA256 and attaches the result as headers.
 * signWithCallback formats the current time from the injected TimeSource, then feeds the body
 * followed by the date bytes into an Hmac keyed by KeyProvider. It Base64-encodes the digest and
 * adds a version-and-signature header and a date header. Any failure switches the signer off until
 * setEnabled(true) is called and reports the error to the optional listener.
 */
package com.nornera.android.core.private_;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HmacRequestSigner implements RequestSigner {

    private static int version = 1;
    private TimeSource clock;
    private boolean enabled;

    public HmacRequestSigner(TimeSource clock) {
        this.clock = clock;
        enabled = true;
    }

    @Override
    public void sign(RequestConfig requestConfig) {
        signWithCallback(requestConfig, null);
    }

    @Override
    public void signWithCallback(RequestConfig requestConfig, ErrorListener errorListener) {
        if (enabled) {
            try {
                // A null request or a request without a body is left unsigned and does not disable
                // the signer.
                if (requestConfig == null || requestConfig.getBody() == null) {
                    return;
                }

                String date = formatDate();

                SecureBytes key = KeyProvider.provideSecretKey();
                Hmac hmac = new Hmac(key.getData());

                hmac.update(requestConfig.getBody());
                // The signed message is the body bytes followed by the date bytes; swapping the
                // order gives a different digest.
                hmac.update(date.getBytes(EncodedConstants.charsetName()));

                byte[] digest = hmac.doFinal();
                // NO_PADDING drops the trailing '=' characters and NO_WRAP keeps the value on one
                // line, as a header value requires.
                String signature = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP);
                String signatureValue = buildSignatureValue(signature);

                requestConfig.addHeader(EncodedConstants.authHeaderName(), signatureValue);
                requestConfig.addHeader(EncodedConstants.dateHeaderName(), date);

                key.wipe();
            } catch (Throwable e) {
                // Disabling on the first error means later calls skip signing without any further
                // callback; only this failure reaches the listener.
                enabled = false;
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private String buildSignatureValue(String signature) {
        return EncodedConstants.versionFieldName() + "="
                + version + ", "
                + EncodedConstants.signatureFieldName() + "=" +
                signature;
    }

    private String formatDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(EncodedConstants.dateFormatPattern(), Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(EncodedConstants.timeZoneId()));
        // A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe
        // class is shared between threads.
        return dateFormat.format(new Date(clock.getCurrentTime()));
    }
}
