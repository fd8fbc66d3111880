/*
 * Runs a request over HttpURLConnection. performRequest resolves the URL and answers from the
 * cache when it is readable and holds an entry. Otherwise it sends headers and body, reads status
 * and body, turns failures into errors and caches successful bodies. Store-to-file bodies are
 * streamed into a cache file during reading, and the body then holds that file's path. Other
 * bodies stay in memory and are cached afterwards. isCanceled is checked between steps and inside
 * the read loops, and a canceled run ends FINISHED with a null result.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.log.Logger;

public class HttpUrlRequest extends AbstractRequest
{
    private final static String LOG_TAG = Logger.getTag(HttpUrlRequest.class);
    /**
     * Used for both connect and read, so a stalled server fails after 15 seconds with a timeout
     * that createError maps to RequestTimeoutException.
     */
    private final static int TIMEOUT_MS = 15000;
    private HttpURLConnection connection;
    private boolean checkNetwork;

    public HttpUrlRequest(RequestConfig request, ErrorParser parser, boolean checkNetwork)
    {
        super(request, parser);
        this.checkNetwork = checkNetwork;
    }

    @Override
    public BaseResponse performRequest()
    {
        HttpResponse response = null;
        try
        {
            if (isCanceled())
            {
                return null;
            }

            // Runs before the cache lookup and before every getUrl call below, so the query
            // parameters are part of the URL that is requested, logged and recorded.
            request.resolveUrl();

            // try to read from cache
            if (request.isCacheReadable())
            {
                response = readFromCache();
            }

            if (response == null)
            {
                String url = request.getUrl();
                if (checkNetwork)
                {
                    ConnectivityChecker.checkConnected(request.getContext());
                }
                String methodName = request.getMethodName();

                connection = (HttpURLConnection) (new URL(url)).openConnection();

                connection.setReadTimeout(TIMEOUT_MS);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod(methodName);

                for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                byte[] requestData = request.getBody();
                if (requestData != null)
                {
                    // Only the exact value "gzip" under the exact key "Content-Encoding"
                    // compresses the body. The header itself is still sent as it was set.
                    if (request.getHeaders().containsKey("Content-Encoding") && request.getHeaders().get("Content-Encoding").equals("gzip"))
                    {
                        requestData = HttpHeaders.gzipCompress(requestData);
                    }
                    connection.setDoOutput(true);
                    // HttpURLConnection connects when getOutputStream is first called, so for
                    // requests with a body the later connect call has no further effect.
                    connection.getOutputStream().write(requestData);
                }

                // add logging of request
                if (CoreLogConfig.isEnabled())
                {
                    logRequest();
                }
                Stopwatch stopwatch = new Stopwatch();
                stopwatch.start();

                // establish blocking connection
                if (isCanceled())
                {
                    return null;
                }
                connection.connect();

                // re-check for canceled here to make sure we don't use any resources after cancel
                if (isCanceled())
                {
                    return null;
                }
                response = readResponse(connection);
                if (isCanceled())
                {
                    return null;
                }

                // record the url the request was made to
                response.setUrl(url);

                // save to cache
                if (!response.isSuccess())
                {
                    // A non-2xx response keeps its body but gets an error from createError; for
                    // example, a 401 gives UnauthorizedException. Failed responses are never
                    // cached.
                    response.setError(createError(url, response));
                }
                else if (request.isCacheEnabled() && !request.isStoreToFile())
                {
                    // Store-to-file bodies were already committed to the cache while reading, so
                    // only in-memory bodies are stored here.
                    cacheResponse(connection, response.getBytes());
                }

                if (CoreLogConfig.isEnabled())
                {
                    Log.d(LOG_TAG, "Request at " + request.getUrl() + " finished in " + stopwatch.getElapsedMillis() + " milliseconds.");
                    response.logResponse();
                }
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable turns any failure, including unchecked ones, into an HttpResponse
            // that carries an error instead of letting it escape.
            DataException error = createError(request.getUrl(), e);
            response = new HttpResponse(error);

            // add detailed error logging
            if (CoreLogConfig.isEnabled())
            {
                Logger.log(request.getContext(), LOG_TAG, "Request failed: " + error.getDescription());
            }
        }
        finally
        {
            // Runs on every path, including the early returns on cancel, so an opened connection
            // is always disconnected.
            release();
        }

        // A cancel at any point, even after a complete response, discards the response.
        if (isCanceled())
        {
            state = TaskState.FINISHED;
            return null;
        }

        state = TaskState.FINISHED;
        return response;
    }

    private HttpResponse readResponse(HttpURLConnection connection) throws IOException
    {
        // The cast selects the ResponseBody constructor among the overloads. BaseResponse replaces
        // the null with an empty body and starts at status 200.
        HttpResponse response = new HttpResponse((ResponseBody) null);

        response.setHeaders(connection.getHeaderFields());
        // set content type
        String contentType = connection.getContentType();
        if (contentType != null)
        {
            // remove additional parameters from the content type (e.g.; charset)
            response.setContentType(contentType.split(";")[0].trim());
        }

        try
        {
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());
        }
        catch (IOException e)
        {
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
            {
                // treat a missing authentication challenge as an unauthorized response
                response.setStatusCode(401);
                response.setStatusMessage("Unauthorized");
            }
            else
            {
                throw e;
            }
        }

        // Read after the status is set, because readBody picks the error stream and the caching
        // path from isSuccess.
        response.setBody(readBody(response, connection));

        return response;
    }

    private ResponseBody readBody(HttpResponse response, HttpURLConnection connection) throws IOException
    {
        // The error stream is used for a non-2xx status and may be null. readStream then returns
        // an empty body with null data and length 0.
        InputStream input = !response.isSuccess() ? connection.getErrorStream() : connection.getInputStream();
        ResponseBody body;
        // Streaming into a cache file needs a successful status, storeToFile and a cache mode
        // other than DISABLED. Every other case reads into memory.
        if (response.isSuccess() && request.isStoreToFile() && request.isCacheEnabled())
        {
            body = readAndCache(input);
        }
        else
        {
            body = readStream(input);
        }
        return body;
    }

    private ResponseBody readStream(InputStream input) throws IOException
    {
        ResponseBody body = new ResponseBody();
        if (input != null)
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try
            {
                int read;
                byte tmp[] = new byte[4096];

                // Reads in 4096-byte chunks until end of stream or cancel. A canceled read keeps
                // partial data, which performRequest then discards by returning null.
                while (!isCanceled())
                {
                    read = input.read(tmp);
                    if (-1 != read)
                    {
                        output.write(tmp, 0, read);
                    }
                    else
                    {
                        break;
                    }
                }

                byte[] data = output.toByteArray();
                body.setData(data);
                body.setLength(data.length);
            }
            finally
            {
                input.close();
            }
        }
        return body;
    }

    private ResponseBody readAndCache(InputStream input) throws IOException
    {
        ResponseBody body = new ResponseBody();

        CacheManager cache = request.getCacheConfig().getCache();
        String id = request.getCacheConfig().getId();



        // A leftover temp file for this id is deleted so that createNewFile can succeed.
        File destinationFile  = cache.getTempFile(id);
        if(destinationFile.exists()){
            destinationFile.delete();
        }
        if (destinationFile.createNewFile() && input != null)
        {
            FileOutputStream output = new FileOutputStream(destinationFile);
            try
            {
                int read;
                byte tmp[] = new byte[4096];

                while (!isCanceled())
                {
                    read = input.read(tmp);
                    if (-1 != read)
                    {
                        output.write(tmp, 0, read);
                        // Counts the streamed bytes because data will hold the path instead. For
                        // example, reads of 4096, 4096 and 100 give 8292.
                        body.setLength(body.getLength() + read);
                    }
                    else
                    {
                        break;
                    }
                }

                // A canceled download is not committed, so whatever entry the cache already had
                // stays in place.
                if(!isCanceled())
                {
                    cache.commitTempFile(id);
                }
            }
            finally
            {
                // Deletes the temp file if it still exists after commit or cancel, then closes
                // both streams.
                if(destinationFile.exists()){
                    destinationFile.delete();
                }

                output.close();
                input.close();
            }

            File file = cache.getFile(id);
            // The data is the cache file's absolute path in UTF-8, the same form readFromCache
            // returns for file-stored entries.
            body.setData(file.getAbsolutePath().getBytes("UTF-8"));
        }
        else
        {
            // Also reached when input is null. Marking the request canceled makes performRequest
            // return null after its catch turns this IOException into an error response.
            cancel();
            throw new IOException();
        }
        return body;
    }

    @Override
    public void release()
    {
        super.release();
        if (connection != null)
        {
            connection.disconnect();
        }
    }

    private HttpResponse readFromCache() throws IOException
    {
        CacheConfig cacheConfig = request.getCacheConfig();
        CacheManager cache = cacheConfig.getCache();
        byte[] data = null;

        if (cache.exists(cacheConfig.getId()))
        {
            // For file-stored entries getString gives the entry file's path, matching what
            // readAndCache returns.
            if (request.isStoreToFile())
            {
                data = cache.getString(cacheConfig.getId()).getBytes("UTF-8");
            }
            else
            {
                data = cache.getBytes(cacheConfig.getId());
            }

            if (CoreLogConfig.isEnabled())
            {
                Log.d(LOG_TAG, "Request at " + request.getUrl() + " finished with cached value");
            }

            // Cached bodies are marked fromCache with length 0. The response keeps status 200 and
            // has no content type or headers.
            ResponseBody body = new ResponseBody(data, 0, true);
            return new HttpResponse(body);
        }
        return null;
    }

    private void cacheResponse(HttpURLConnection connection, byte[] data)
    {
        // The value is lowercased with Locale.US, so "Private, No-Cache" also blocks caching. A
        // missing header allows it.
        String cacheControl = connection.getHeaderField("Cache-Control");
        if (cacheControl != null)
        {
            cacheControl = cacheControl.toLowerCase(Locale.US);

            if (cacheControl.contains("no-cache") || cacheControl.contains("no-store"))
            {
                return;
            }
        }

        if (CoreLogConfig.isEnabled())
        {
            Log.d(LOG_TAG, "Caching response for url " + request.getUrl());
        }

        // Stored under the config's id, not the URL, so requests that share an id overwrite each
        // other's entry.
        request.getCacheConfig().getCache().put(request.getCacheConfig().getId(), data);
    }
}
