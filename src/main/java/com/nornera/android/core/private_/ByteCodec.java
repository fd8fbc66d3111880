/*
 * Static helpers that convert bytes to and from lowercase hex text, and objects to and from Java
 * serialized bytes. Each serialize or deserialize call uses its own in-memory stream and ignores
 * failures when closing it.
 */
package com.nornera.android.core.private_;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

import com.nornera.android.core.log.Logger;

public class ByteCodec
{
    private static final String LOG_TAG = Logger.getTag(ByteCodec.class);

    public static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        String hexNumber;

        for (byte b : bytes)
        {
            // toHexString works on the sign-extended int value. -128 gives "ffffff80", which is
            // cut to its last two digits, "80". A one-digit result such as "a" for 10 gets a
            // leading zero, giving "0a".
            hexNumber = Integer.toHexString(b);
            if (hexNumber.length() == 1)
            {
                sb.append("0");
            }
            else if (hexNumber.length() == 8)
            {
                hexNumber = hexNumber.substring(6);
            }

            sb.append(hexNumber);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    public static byte[] fromHex(String hex)
    {
        // Expects two hex digits per byte, so "0aff" gives two bytes. Pairs above 7f wrap on the
        // cast, so "ff" becomes -1. With an odd-length string the last substring runs past the end
        // and throws.
        byte[] bytes = new byte[(hex.length() + 1) / 2];

        for (int i = 0, j = 0; i < hex.length(); i += 2, j++)
        {
            bytes[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    public static byte[] serialize(Object obj) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutput os = null;
        try
        {
            os = new ObjectOutputStream(out);
            os.writeObject(obj);
            return out.toByteArray();
        }
        finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                // Ignore close exception
            }
        }
    }

    /**
     * Returns whatever object the bytes encode, and the caller must cast it. A class that is
     * missing at runtime gives ClassNotFoundException.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInput is = null;
        try
        {
            is = new ObjectInputStream(in);
            return is.readObject();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                // Ignore close exception
            }
        }
    }
}
