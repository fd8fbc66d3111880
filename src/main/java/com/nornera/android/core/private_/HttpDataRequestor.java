/*
 * Sends a request body over HTTP. Each send builds a request config from the body bytes, content
 * headers and optional signing, then executes it through Requests and passes the raw response
 * bytes to the caller's callback. Response errors become exceptions through the shared
 * ErrorParser, and after each response the optional initializer receives the request info.
 * Instances come from the Builder, whose context is also set on CoreContext.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;

public class HttpDataRequestor implements DataRequestor<byte[]>
{
  private static final String TAG = Logger.getTag(HttpDataRequestor.class);

  private final ErrorParser errorParser;
  private final Initializer initializer;
  private final RequestSigner signer;
  private final ErrorListener errorListener;
  /**
   * Applied to every request this instance sends; the builder defaults it to true.
   */
  private boolean checkNetworkConnection;

  @VisibleForTesting
  public HttpDataRequestor(Builder builder)
  {
    // createRequest and onResponse read the context back through CoreContext.getContext(), not
    // from the builder.
    CoreContext.setContext(builder.context);
    this.errorParser = builder.errorParser;
    this.initializer = builder.initializer;
    this.signer = builder.signer;
    this.errorListener = builder.errorListener;
    this.checkNetworkConnection = builder.checkNetworkConnection;
  }

  @Override
  public void send(final RequestBody body, final HttpRequest httpRequest, final Callback<byte[]> callback)
  {
    // Create Request.
    BaseRequest<byte[]> request = new SessionRequest<byte[]>(errorParser)
    {
      @Override
      public RequestConfig createRequest() throws Throwable
      {
        RequestConfig config = new RequestConfig(CoreContext.getContext(), httpRequest);

        config.setBody(body.getData());

        final HashMap<String, String> headers = new HashMap<>();
        // Only TYPE_1 and TYPE_2 bodies are labeled as JSON; TYPE_0 and TYPE_3 bodies get no
        // Content-Type header.
        if (body.getType() == RequestBody.TYPE_1 || body.getType() == RequestBody.TYPE_2)
          headers.put("Content-Type", "application/json");

        // VERSION_101 asks for gzip: HttpUrlRequest compresses the plain data when it sends it.
        if(body.getVersion() == RequestBody.VERSION_101)
          headers.putAll(HttpHeaders.gzipEncodingHeaders());

        config.setHeaders(headers);

        // Signing is skipped when no signer was set or it is disabled; the error listener is
        // handed to the signer along with the config.
        if (signer != null && signer.isEnabled())
        {
          signer.signWithCallback(config, errorListener);
        }

        return config;
      }

      // Returns the bytes unchanged, so the callback receives the raw response body.
      public byte[] parseJson(byte[] data) throws Throwable
      {
        return data;
      }

      @Override
      public void onResponse(RequestInfo info)
      {
        // Optional; when set, it receives the info of each response this request gets.
        if (initializer != null)
        {
          initializer.initialize(CoreContext.getContext(), info);
        }
      }

      @Override
      public byte[] parseResponse(byte[] data) throws Throwable
      {
        return parseJson(data);
      }
    };

    request.setCheckNetworkConnection(this.checkNetworkConnection);

    // Execute Request.
    Requests.execute(request, new Callback<byte[]>()
    {
      @Override
      public void onSuccess(byte[] result)
      {
        // The caller may pass a null callback, in which case the result is dropped.
        if(callback != null)
          callback.onSuccess(result);
      }

      @Override
      public void onError(DataException exception)
      {
        if(callback != null)
          callback.onError(exception);
      }
    });
  }

  public static class Builder
  {
    private Context context;
    private ErrorParser errorParser;
    private RequestSigner signer;
    /**
     * Optional; null means responses are not passed to any initializer.
     */
    private Initializer initializer = null;
    private ErrorListener errorListener;
    private boolean checkNetworkConnection = true;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setErrorParser(ErrorParser errorParser)
    {
      this.errorParser = errorParser;
      return this;
    }

    public Builder setSigner(RequestSigner signer)
    {
      this.signer = signer;
      return this;
    }

    public Builder setInitializer(Initializer initializer)
    {
      this.initializer = initializer;
      return this;
    }

    public Builder setErrorListener(ErrorListener errorListener)
    {
      this.errorListener = errorListener;
      return this;
    }

    public Builder setCheckNetworkConnection(boolean checkNetworkConnection)
    {
      this.checkNetworkConnection = checkNetworkConnection;
      return this;
    }

    /**
     * Nothing is validated here, so unset fields reach the requestor as null.
     */
    public HttpDataRequestor build()
    {
      return new HttpDataRequestor(this);
    }
  }
}
