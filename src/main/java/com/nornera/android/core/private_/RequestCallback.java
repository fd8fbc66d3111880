package com.nornera.android.core.private_;

/**
 * This contract is for a delegated request: handle the response or error, then finish.
 */
public interface RequestCallback
{

    /**
     * Implement this method to handle the response from the server
     * @param callback the model that will receive the incoming data
     * @return whether the data as correctly processed or not
     */
    public boolean handleResponse( Callback<byte[]> callback );

    /**
     * Implement this method to handle any errors throw during the request and/or response process
     * @param throwable The error or exception
     * @param callback The callback to proceed with next tasks
     */
    public void onError( Throwable throwable, Callback<byte[]> callback );

    /**
     * Implement this to close the chain of calls to your service
     */
    public void onFinish();

    /**
     * @return the request to be delegated
     */
    public PrivacyConfig getRequest();

    /**
     * @return the options for the request
     */
    public CoreConfig getOptions();

}
