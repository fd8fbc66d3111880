/*
 * Holds a byte array, handed out by reference, that wipe overwrites with zeros in place.
 */
package com.nornera.android.core.private_;

import java.util.Arrays;

public class SecureBytes
{

  private byte[] data;

  public SecureBytes( byte[] data )
  {
    this.data = data;
  }

  public byte[] getData()
  {
    return data;
  }

  public void wipe()
  {
    Arrays.fill( data, (byte) 0 );
  }

}
