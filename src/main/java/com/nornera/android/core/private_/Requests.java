/*
 * Runs a BaseRequest on a thread pool, reports its parsed result or error to a Callback, and
 * returns a RequestTask that can cancel it. The work step, runRequest, runs synchronously on the
 * pool thread. It refreshes a missing token, sends the request, retries after a renewable 401,
 * parses the body, reports a RequestInfo to the request and throws on failure. Both the success
 * and failure handlers go through RequestTask.tryFinish, so a canceled or already finished task
 * never reaches the callback. toRequestException turns any failure into a DataException.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.Validator;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class Requests
{
    private Requests()
    {
    }

    public static <T> RequestTask<T> execute(BaseRequest<T> request, Callback<T> callback)
    {
        return executeInternal(request, callback, 0, false);
    }

    public static <T> RequestTask<T> executeWithTimeout(BaseRequest<T> request, Callback<T> callback,
                                                        long timeout, TimeUnit timeUnit)
    {
        // Normalizes the timeout to milliseconds, e.g. 2 SECONDS becomes 2000.
        long timeoutMs = timeUnit != TimeUnit.MILLISECONDS ? timeUnit.toMillis(timeout) : timeout;
        return executeWithTimeoutMs(request, callback, timeoutMs);
    }

    public static <T> RequestTask<T> executeWithTimeoutMs(BaseRequest<T> request, Callback<T> callback, long timeout)
    {
        return executeInternal(request, callback, timeout, false);
    }

    public static <T> RequestTask executeInBackground(BaseRequest<T> request, Callback<T> callback)
    {
        return executeInternal(request, callback, 0, true);
    }

    private static <T> RequestTask<T> executeInternal(BaseRequest<T> request, final Callback<T> callback,
                                                      long timeout, boolean runInBackground)
    {
        // Created before the Task so the step and the handlers can capture it; it is returned to
        // the caller as the cancel handle.
        final RequestTask<T> task = new RequestTask<T>(request);

        // A true runInBackground selects ThreadPools.getLimitedPool, otherwise the background pool
        // is used. The timeout of 0 passed by execute and executeInBackground goes straight to
        // setTimeout.
        task.setTask(Task.<T>builder()
                .setDefaultExecutor(runInBackground ? ThreadPools.getLimitedPool() : ThreadPools.getBackgroundPool())
                .addStep(new SupplierBlock<T>() {
                    @Override
                    public T get() throws DataException
                    {
                        return runRequest(task);
                    }
                })
                .setOnSuccess(new ConsumerBlock<T>() {
                    @Override
                    public void accept(T data)
                    {
                        // tryFinish marks the task finished, so a later failure or cancel cannot
                        // deliver a second callback.
                        if (task.tryFinish() && callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                })
                .setOnFailure(new ErrorHandlerBlock() {
                    @Override
                    public void handle(Throwable throwable)
                    {
                        DataException exception = toRequestException(throwable);
                        if (task.tryFinish() && callback != null) {
                            callback.onError(exception);
                        }
                    }
                })
                .setTimeout(timeout)
                .buildAndRun());

        return task;
    }

    /**
     * Recursive: a missing token or a renewable unauthorized response runs the token request and
     * then retries.
     */
    private static <T> T runRequest(RequestTask<T> requestTask) throws DataException
    {
        try {
            T parsedData = null;
            long start = SystemClock.elapsedRealtime();
            // Does not override a cancel that arrived before the step started.
            requestTask.markRunning();

            // Runs the token request first when its token is missing
            AbstractTask tokenTask = requestTask.getRequest().getTokenTask();
            // A token that is missing or empty triggers a refresh before the main request is sent.
            if (requestTask.getRequest().canRefreshToken()) {
                // canRefreshToken is checked first, so once disableTokenRefresh has run the token
                // is not inspected again.
                AccessToken token = requestTask.getRequest().getTokenTask().createAccessToken();
                if (token == null || Validator.isNullOrEmpty(token.getAccessToken())) {
                    runTokenRequest(tokenTask, requestTask);
                    // disableTokenRefresh in runTokenRequest is relied on to stop repeated refreshes;
                    // retries are not otherwise counted.
                    return runRequest(requestTask);
                }
            }

            // Each call, including each retry, builds a fresh config and a new handle that
            // replaces the previous handle on the task.
            RequestConfig config = requestTask.getRequest().createRequest();
            if(tokenTask != null)
            {
                // The token task receives the config before the request is built from it.
                tokenTask.init(config);
            }

            requestTask.setHandle(RequestFactory.create(
                    config,
                    requestTask.getRequest().getErrorParser(),
                    requestTask.getRequest().shouldCheckNetworkConnection()));

            BaseResponse response = requestTask.getHandle().performRequest();

            // A renewable 401 triggers a refresh and a retry instead of an error, once: the refresh
            // disables the request's token refresh, so a 401 after it is an error.
            if (response.isUnauthorized() && tokenTask != null && requestTask.getRequest().canRefreshToken() && tokenTask.canRenew()) {
                runTokenRequest(tokenTask, requestTask);
                return runRequest(requestTask);
            }

            if (response.isSuccess()) {
                try {
                    parsedData = requestTask.getRequest().parseResponse(response.getBytes());
                } catch (Throwable thr) {
                    requestTask.getHandle().execute();
                    // A parse failure is recorded as the response's error, so it reaches
                    // onResponse and is then thrown below like a server error.
                    response.setError(new WrappedException(thr));
                }
            }

            // Measured from the start of this invocation; a call that retries returns the retry's
            // result early and reports no RequestInfo of its own.
            long duration = SystemClock.elapsedRealtime() - start;
            NetworkInfo netInfo = ConnectivityChecker.getActiveNetworkInfo(CoreContext.getContext());
            RequestInfo info = new RequestInfo.Builder()
                    .setRequest(config)
                    .setResponse(response)
                    .setDuration(Long.valueOf(duration))
                    .setTimestamp(System.currentTimeMillis())
                    .setNetworkInfo(new NetworkState(netInfo))
                    .build();

            // Also runs for failed responses, before the error is thrown.
            requestTask.getRequest().onResponse(info);

            if (!response.isSuccess()) {
                throw response.getError();
            }

            return parsedData;
        } catch (DataException thr) {
            throw thr;
        } catch (Throwable thr) {
            throw new WrappedException(thr);
        }
    }

    /**
     * Returns a TokenRequest for the given token, typed as a task that produces a JSONObject.
     */
    public static AbstractTask<JSONObject> newJsonRequest(Context context, AccessToken token)
    {
        return new TokenRequest(context, token);
    }

    // Runs the token request, disables token refresh on the original request and hands the result back
    private static <T> void runTokenRequest(AbstractTask<T> tokenTask,
                                            RequestTask<?> requestTask)
            throws DataException
    {
        // The token request parses errors the same way as the request that needs the token.
        tokenTask.setErrorParser(requestTask.getRequest().getErrorParser());
        // Runs synchronously on the current thread through runRequest, so a failure propagates and
        // skips both disableTokenRefresh and handle.
        T result = runRequest(new RequestTask<T>(tokenTask));
        requestTask.getRequest().disableTokenRefresh();
        tokenTask.handle(result);
    }

    // Maps a task failure to the matching request exception
    private static DataException toRequestException(Throwable error)
    {
        if (error instanceof RejectedExecutionException) {
            return new DataException("Communication ThreadPool rejected request", error);
        }

        // Checked before the DataException test, so timeouts and interruptions always become a
        // RequestTimeoutException without the original throwable.
        if (error instanceof TimeoutException | error instanceof InterruptedException
                | error instanceof SocketTimeoutException) {
            return new RequestTimeoutException("Request reached timeout");
        }

        if (error instanceof DataException) {
            return (DataException) error;
        }

        // Unwraps one level: an ExecutionException whose cause is a DataException yields that
        // cause, and one with no cause is wrapped itself.
        if (error instanceof ExecutionException) {
            Throwable cause = error.getCause() != null ? error.getCause() : error;
            if (cause instanceof DataException) {
                return ((DataException) cause);
            } else {
                return new WrappedException(cause);
            }
        } else {
            return new WrappedException(error);
        }
    }

}
