package com.nornera.android.core.private_;

/**
 * This is the interface that is in charge of accessing the network or any other mean to dump the
 * data. It must not know the details of how the data is stored or which format it has.
 */
public interface DataRequestor<G>
{
  // Sends the body in a request to the given service and reports the result to the callback.
  void send(RequestBody requestBody, final HttpRequest httpRequest, final Callback<G> callback);
}
