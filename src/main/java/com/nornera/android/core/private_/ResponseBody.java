/*
 * Holds response bytes, a separate length and a from-cache flag. Length is kept apart from the
 * data because store-to-file bodies carry the file path as data while length counts downloaded
 * bytes.
 */
package com.nornera.android.core.private_;

public class ResponseBody
{
    private byte[] data;
    private int length;
    private boolean fromCache;

    public ResponseBody()
    {

    }

    public ResponseBody(byte[] data, int contentLength, boolean fromCache)
    {
        this.data = data;
        this.length = contentLength;
        this.fromCache = fromCache;
    }

    public ResponseBody(byte[] data)
    {
        // The length comes from the array, or is 0 for null.
        this(data, data != null ? data.length : 0, false);
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public boolean isFromCache()
    {
        return fromCache;
    }

    public void setFromCache(boolean fromCache)
    {
        this.fromCache = fromCache;
    }
}
