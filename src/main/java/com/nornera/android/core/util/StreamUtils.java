/*
 * Reads whole input streams into bytes or text and copies one stream into another. The input
 * stream is always closed when done, and any error from closing it is swallowed. copy and
 * readString sit on the loops copyStreams and readBytes, which read fixed-size chunks until read
 * returns -1.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
    public static final int BUFFER_SIZE = 4096;

    private StreamUtils()
    {
    }

    public static String readString(InputStream inputStream) throws IOException
    {
        if (inputStream == null)
        {
            return null;
        }
        // Decodes with the platform default charset.
        return new String(readBytes(inputStream));
    }

    public static int copy(InputStream input, OutputStream output) throws IOException
    {
        long count = copyStreams(input, output);
        // The count is kept as a long. A copy over Integer.MAX_VALUE bytes still completes but
        // reports -1 instead of a wrapped negative count.
        if (count > Integer.MAX_VALUE)
        {
            return -1;
        }
        return (int) count;
    }

    private static long copyStreams(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            long count = 0L;
            int n;
            while (-1 != (n = input.read(buffer)))
            {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        }
        finally
        {
            // Only the input is closed here; the caller keeps ownership of the output and must
            // close it.
            closeQuietly(input);
        }
    }

    public static InputStream toInputStream(byte[] bytes)
    {
        return new ByteArrayInputStream(bytes);
    }

    public static byte[] readBytes(@NonNull InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuffer = null;
        try
        {
            byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect. The input is closed as well, so the
            // caller cannot read that stream again.
            closeQuietly(byteBuffer);
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }

        try
        {
            closeable.close();
        }
        catch (IOException ioe)
        {
            // ignore
        }
    }
}
