/*
 * Records one request's outcome: a timestamp, an optional duration, the RequestConfig, the
 * BaseResponse and a NetworkState, all assembled through Builder. Every getter other than
 * getTimestamp returns null when the part it reads is absent, so a record built without a response
 * still answers request-side questions.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RequestInfo
{
    private long timestamp;
    private Long duration;
    private RequestConfig request;
    private BaseResponse response;
    private NetworkState networkState;

    public RequestInfo(RequestInfo.Builder builder) {
        this.timestamp = builder.timestamp;
        this.request = builder.request;
        this.response = builder.response;
        this.duration = builder.duration;
        this.networkState = builder.networkState;
    }

    /**
     * Duration is the only field that can change after the object is built.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Nullable
    public Long getDuration() {
        return this.duration;
    }

    @Nullable
    public Integer getBodySize() {
        // Gives the request body length in bytes. It returns null when there is no request or no
        // body.
        return this.request != null && this.request.getBody() != null?Integer.valueOf(this.request.getBody().length):null;
    }

    @Nullable
    public String getUrlPath() {
        // The regex removes everything from the first '?' to the end. For example,
        // "/v1/items?id=3&x=4" becomes "/v1/items".
        return this.request != null?this.request.getUrl().replaceAll("\\?.*$", ""):null;
    }

    @Nullable
    public Integer getResponseBodySize() {
        return this.response != null?Integer.valueOf(this.response.getBodyLength()):null;
    }

    @Nullable
    public Boolean hasError() {
        // Returns true when the response carries an error object, and null rather than false when
        // there is no response at all.
        return this.response != null?Boolean.valueOf(this.response.getError() != null):null;
    }

    @Nullable
    public String getErrorMessage() {
        return this.response != null && this.response.getError() != null?this.response.getError().getDescription():null;
    }

    @Nullable
    public Boolean isCached() {
        return this.response != null?Boolean.valueOf(this.response.isBodyFromCache()):null;
    }

    @Nullable
    public Integer getStatusCode() {
        return this.response != null?Integer.valueOf(this.response.getStatusCode()):null;
    }

    public String getNetworkType() {
        return this.networkState != null?this.networkState.getType():null;
    }

    public String getNetworkSubtype() {
        return this.networkState != null?this.networkState.getSubtype():null;
    }

    public String getContentType() {
        return this.response != null?this.response.getContentType():null;
    }

    public static class Builder
    {
        /**
         * Without setTimestamp the timestamp stays 0, and duration stays null unless it is set.
         */
        private long timestamp;
        private Long duration;
        private NetworkState networkState;
        private RequestConfig request;
        private BaseResponse response;

        public RequestInfo.Builder setRequest(@NonNull RequestConfig request) {
            this.request = request;
            return this;
        }

        public RequestInfo.Builder setResponse(@NonNull BaseResponse response) {
            this.response = response;
            return this;
        }

        public RequestInfo.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public RequestInfo.Builder setDuration(Long duration) {
            this.duration = duration;
            return this;
        }

        public RequestInfo.Builder setNetworkInfo(NetworkState networkState) {
            this.networkState = networkState;
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(this);
        }
    }
}
