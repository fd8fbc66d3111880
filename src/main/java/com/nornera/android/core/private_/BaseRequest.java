package com.nornera.android.core.private_;

/**
 * Base for requests. The cache is on by default, but it counts only when a subclass returns a
 * cache.
 */
public abstract class BaseRequest<T> {
    private ErrorParser session;
    private boolean cacheable = true;
    private boolean enabled = true;

    protected BaseRequest() {
    }

    protected BaseRequest(ErrorParser session) {
        this();
        this.session = session;
    }

    public final ErrorParser getSession() {
        return this.session;
    }

    public abstract RequestConfig createRequest() throws Throwable;

    public abstract T parseResponse(byte[] body) throws Throwable;

    public AbstractTask<?> getCache() {
        return null;
    }

    public boolean isCacheable() {
        // Returns false while getCache gives null, even if disableCache was never called.
        return this.cacheable && this.getCache() != null;
    }

    public void disableCache() {
        this.cacheable = false;
    }

    public void setSession(ErrorParser session) {
        this.session = session;
    }

    /**
     * Hook called with the request metrics. By default it does nothing.
     */
    public void onResponse(RequestInfo info) throws Throwable {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
