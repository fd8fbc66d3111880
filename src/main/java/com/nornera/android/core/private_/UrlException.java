/*
 * Exception for a failure tied to a url, keeping that url in a field and usually adding it to the
 * message. The constructors either prepend the detail message to " at url " plus the url, or build
 * the text with messageWithCode or messageWithUrl. Those helpers parse the url as a URI and fall
 * back to text without the url when it is empty or fails to parse.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.util.Validator;

import java.net.URI;

/**
 * Exception thrown when some error occurs for an url being handled
 */
public class UrlException extends DataException
{
  private static final String TAG = UrlException.class.getSimpleName();

  private static final long serialVersionUID = -610463004549476026L;

  /**
   * Null unless a constructor takes a url, a wrapped UrlException supplies one, or setUrl is
   * called.
   */
  private String url;

  UrlException()
  {

  }

  public UrlException(String detailMessage)
  {
    super(detailMessage);
  }

  public UrlException(String detailMessage, String url)
  {
    super(detailMessage + " at url " + url);
    this.url = url;
  }

  UrlException(String detailMessage, String url, Throwable throwable)
  {
    super(detailMessage + " at url " + url, throwable);
    this.url = url;
  }

  /**
   * Copying the url from a wrapped UrlException keeps it visible on the outer exception; any other
   * cause leaves url null.
   */
  public UrlException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
    if(throwable instanceof UrlException)
    {
      url = ((UrlException) throwable).getUrl();
    }
  }

  public UrlException(Exception throwable, String url)
  {
    super(messageWithUrl(throwable,url), throwable);
    this.url = url;
  }

  public UrlException(String errorMessage, int statusCode, String url)
  {
    super(messageWithCode(errorMessage, statusCode, url));
    this.url = url;
  }

  /**
   * With a url that parses, ("Not Found", 404, url) gives "404 Not Found from url " plus the URI.
   */
  private static String messageWithCode(String errorMessage, int statusCode, String url)
  {
    if(!Validator.isNullOrEmpty(url))
    {
      try
      {
        URI uri = new URI(url);
        return statusCode + " " + errorMessage + " from url " + uri;
      }
      catch(Exception e)
      {
      }
    }

    // Reached when the url is empty or new URI fails, so a bad url gives just "404 Not Found".
    return statusCode + " " + errorMessage;
  }

  /**
   * Same fallback as messageWithCode, except that a parse failure is logged as a warning when
   * CoreLogConfig is enabled.
   */
  private static String messageWithUrl(Exception throwable, String url)
  {
    if(!Validator.isNullOrEmpty(url))
    {
      try
      {
        URI uri = new URI(url);
        return DataException.describe(throwable) + " from url " + uri;
      }
      catch(Exception e)
      {
        if(CoreLogConfig.isEnabled())
        {
          Log.w(TAG, e);
        }
      }
    }

    return DataException.describe(throwable);
  }


  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
}
