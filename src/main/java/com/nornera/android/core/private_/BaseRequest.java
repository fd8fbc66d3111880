package com.nornera.android.core.private_;

/**
 * Base for requests. Token refresh is on by default, but it counts only when a subclass returns a
 * token task.
 */
public abstract class BaseRequest<T> {
    private ErrorParser errorParser;
    private boolean tokenRefreshEnabled = true;
    private boolean checkNetworkConnection = true;

    protected BaseRequest() {
    }

    protected BaseRequest(ErrorParser errorParser) {
        this();
        this.errorParser = errorParser;
    }

    public final ErrorParser getErrorParser() {
        return this.errorParser;
    }

    public abstract RequestConfig createRequest() throws Throwable;

    public abstract T parseResponse(byte[] body) throws Throwable;

    public AbstractTask<?> getTokenTask() {
        return null;
    }

    public boolean canRefreshToken() {
        // Returns false while getTokenTask gives null, even if disableTokenRefresh was never called.
        return this.tokenRefreshEnabled && this.getTokenTask() != null;
    }

    public void disableTokenRefresh() {
        this.tokenRefreshEnabled = false;
    }

    public void setErrorParser(ErrorParser errorParser) {
        this.errorParser = errorParser;
    }

    /**
     * Hook called with the request metrics. By default it does nothing.
     */
    public void onResponse(RequestInfo info) throws Throwable {
    }

    public boolean shouldCheckNetworkConnection() {
        return this.checkNetworkConnection;
    }

    public void setCheckNetworkConnection(boolean checkNetworkConnection) {
        this.checkNetworkConnection = checkNetworkConnection;
    }
}
