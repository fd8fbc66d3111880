/*
 * Holds a request payload's bytes along with an int payload type and format version, which the
 * requestor uses to choose the Content-Type and encoding headers.
 */
package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestBody
{
  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;

  public static final int VERSION_100 = 100;
  public static final int VERSION_101 = 101;

  @PayloadType
  private int type;

  @PayloadVersion
  private int version;

  private byte[] data;

  /**
   * Defaults the version to VERSION_100, which adds no gzip headers.
   */
  public RequestBody(byte[] bytes, @PayloadType int type)
  {
    this(bytes, type, VERSION_100);
  }

  public RequestBody(byte[] bytes, @PayloadType int type, @PayloadVersion int version)
  {
    data = bytes;
    this.type = type;
    this.version = version;
  }

  public @PayloadType int getType()
  {
    return type;
  }

  public @PayloadVersion int getVersion()
  {
    return version;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public byte[] getData()
  {
    return data;
  }

  /**
   * Source-retention IntDefs: lint checks arguments against these constants, but nothing is
   * enforced at run time.
   */
  @IntDef({TYPE_0, TYPE_1, TYPE_2, TYPE_3})
  @Retention(RetentionPolicy.SOURCE)
  public @interface PayloadType {}


  @IntDef({VERSION_100, VERSION_101})
  @Retention(RetentionPolicy.SOURCE)
  public @interface PayloadVersion {}
}
