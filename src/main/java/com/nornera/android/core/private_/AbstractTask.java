package com.nornera.android.core.private_;

/**
 * Generic service task that contains a result
 */
public abstract class AbstractTask<T> extends SessionRequest<T>
{

    /**
     * Subclasses finish configuration in init.
     */
    protected AbstractTask()
    {

    }

    /**
     * Initialize the task configuration
     */
    public abstract void init(RequestConfig config);

    /**
     * Handle the response/result obtained for this service task
     */
    public abstract void handle(T content);

    /**
     * Return a newly formed {@link AccessToken}
     * related to this transaction
     */
    public abstract AccessToken createAccessToken();

    /**
     * Whether an unauthorized response may renew the token and retry
     */
    public abstract boolean canRenew();

}
