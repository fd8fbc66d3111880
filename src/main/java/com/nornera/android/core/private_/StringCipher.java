/*
 * Turns strings, byte arrays or stream contents into Base64 ciphertext and back, using key
 * material from EncodedConstants and an IvCipher. encryptBytes emits the K marker followed by the
 * encryption of a random prefix plus the message. decryptBytes checks for that marker; when it is
 * absent, it decrypts the whole payload with the G material as IV and strips nothing.
 */
package com.nornera.android.core.private_;

import android.util.Base64;

import com.nornera.android.core.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

public final class StringCipher
{

  private StringCipher()
  {
  }

  public static String encrypt( final String message )
      throws GeneralSecurityException
  {
    // String.getBytes uses the platform default charset, as does the String built in decryptBytes,
    // so both ends must run with the same default.
    return encryptBytes( message.getBytes() );
  }

  static String encryptStream( final InputStream in )
      throws GeneralSecurityException, IOException
  {
    return encryptBytes( StreamUtils.readBytes( in ) );
  }

  static String encryptBytes( final byte[] message )
      throws GeneralSecurityException
  {
    final SecureBytes hKeyMaterial = EncodedConstants.secondaryKey();
    final SecureBytes kKeyMaterial = EncodedConstants.tertiaryKey();

    byte[] iv = randomIv( ivSize );
    CipherOperator op = new IvCipher( hKeyMaterial.getData(), iv, ivSize );

    // A random block is prepended to the message; decryption drops the first ivSize bytes
    byte[] randomPrefix = randomBytes( ivSize );
    byte[] data = concatBytes( randomPrefix, message );

    byte[] encrypted = op.encrypt( data );
    // The K material marks the output as using the random-prefix format
    byte[] marked = concatBytes( kKeyMaterial.getData(), encrypted );
    byte[] base64 = Base64.encode( marked, Base64.NO_WRAP );

    kKeyMaterial.wipe();
    hKeyMaterial.wipe();

    // Here trim applies to Base64 text, but in decryptBytes it trims the plaintext, so leading or
    // trailing whitespace in a message does not survive a round trip.
    return new String( base64 ).trim();
  }

  public static String decrypt( final String message )
      throws GeneralSecurityException
  {
    return decryptBytes( message.getBytes() );
  }

  static String decryptStream( final InputStream in )
      throws GeneralSecurityException, IOException
  {
    return decryptBytes( StreamUtils.readBytes( in ) );
  }

  static String decryptBytes( final byte[] message )
      throws GeneralSecurityException
  {
    byte[] payload = Base64.decode( message, Base64.NO_WRAP );

    boolean useIV = false;

    final SecureBytes kKeyMaterial = EncodedConstants.tertiaryKey();

    byte[] kMaterial = kKeyMaterial.getData();
    // A payload shorter than the marker cannot carry it, so it goes down the path without the
    // prefix.
    if ( payload.length >= kMaterial.length )
    {
      byte[] kc = Arrays.copyOfRange( payload, 0, kMaterial.length );
      useIV = Arrays.equals( kc, kMaterial );
      Arrays.fill( kc, (byte) 0 );
      kKeyMaterial.wipe();
    }

    final SecureBytes hKeyMaterial = EncodedConstants.secondaryKey();
    final SecureBytes gKeyMaterial;

    if ( useIV )
    {
      byte[] iv = randomIv( ivSize );
      CipherOperator op = new IvCipher( hKeyMaterial.getData(), iv, ivSize );

      byte[] c = Arrays.copyOfRange( payload, kKeyMaterial.getData().length, payload.length );
      byte[] decoded = op.decrypt( c );

      // For a 5-byte message the decrypted data is 21 bytes, and the copy keeps bytes 16 to 20.
      decoded = Arrays.copyOfRange( decoded, ivSize, decoded.length );

      hKeyMaterial.wipe();

      return new String( decoded ).trim();
    }
    else
    {
      // Without the K prefix the payload uses the G material as IV
      gKeyMaterial = EncodedConstants.quaternaryKey();
      CipherOperator op = new IvCipher( hKeyMaterial.getData(), gKeyMaterial.getData(), ivSize );
      byte[] decoded = op.decrypt( payload );

      gKeyMaterial.wipe();
      hKeyMaterial.wipe();

      return new String( decoded ).trim();
    }
  }

  public static <T extends Collection<String>> void encryptAll( final T values, final T encrypted )
      throws GeneralSecurityException
  {
    // The target is cleared before values is read, so values and the target must be different
    // collections; results follow the iteration order of values.
    encrypted.clear();
    for ( final String v : values )
    {
      encrypted.add( encrypt( v ) );
    }
  }

  public static <T extends Collection<String>> void decryptAll( final T values, final T decrypted )
      throws GeneralSecurityException
  {
    decrypted.clear();
    for ( final String v : values )
    {
      decrypted.add( decrypt( v ) );
    }
  }

  private static byte[] concatBytes( final byte[] b1, final byte[] b2 )
      throws GeneralSecurityException
  {
    try
    {
      // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so that checked
      // exception is rewrapped to fit this method's throws clause.
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write( b1 );
      out.write( b2 );
      return out.toByteArray();
    }
    catch ( IOException e )
    {
      throw new GeneralSecurityException( e );
    }
  }

  private static byte[] randomIv( final int size )
      throws GeneralSecurityException
  {
    return randomBytes( size );
  }

  private static byte[] randomBytes( final int size )
      throws GeneralSecurityException
  {
    // Each call hashes the text of a new random UUID and keeps the first size bytes, so with
    // ivSize 16 the result is the first 16 bytes of the digest; sizes above the digest length are
    // rejected.
    Sha256Digest sha = new Sha256Digest();

    if ( sha.getDigestLength() < size )
    {
      throw new GeneralSecurityException( "Invalid block size. Max: " + sha.getDigestLength() );
    }

    sha.update( UUID.randomUUID().toString().getBytes() );

    byte[] hash = sha.digest();

    return Arrays.copyOfRange( hash, 0, size );
  }

  /**
   * Serves as the IV length, the random prefix length and the number of bytes dropped on
   * decryption, so changing it stops data written with a different value from decrypting
   * correctly.
   */
  private static int ivSize = 16;

}
