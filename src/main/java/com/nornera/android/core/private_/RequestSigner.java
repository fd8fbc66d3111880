/*
 * Contract for components that add authentication headers to a RequestConfig in place, with an
 * enabled flag callers can toggle or query; in HmacRequestSigner, signing does nothing while the
 * flag is off.
 */
package com.nornera.android.core.private_;

public interface RequestSigner {

    /**
     * Signs a {@link RequestConfig}
     * @param requestConfig request to sign
     */
    void sign(RequestConfig requestConfig);

    /**
     * Signs a {@link RequestConfig}
     * @param requestConfig request to sign
     * @param errorListener error callback
     */
    void signWithCallback(RequestConfig requestConfig, ErrorListener errorListener);

    /**
     * Enables/disables the signer
     * @param enable new enabled state
     */
    void setEnabled(boolean enable);

    /**
     * Tells if the signer is enabled or not
     * @return enabled/disabled state
     */
    boolean isEnabled();
}
