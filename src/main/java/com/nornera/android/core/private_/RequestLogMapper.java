/*
 * Flattens a RequestInfo into a HashMap of log properties with snake_case keys. The 'ts' entry is
 * always written; every other entry is added only when its getter returns non-null.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestLogMapper {

    public static Map<String, Serializable> toMap(RequestInfo requestInfo) {
        Map<String, Serializable> dataMap = new HashMap<>();

        // Goes in directly, without the null check the other entries get.
        dataMap.put("ts", requestInfo.getTimestamp());

        putIfPresent(dataMap, "service_url", requestInfo.getUrlPath());
        putIfPresent(dataMap, "request_duration", requestInfo.getDuration());
        putIfPresent(dataMap, "request_body_size", requestInfo.getBodySize());
        putIfPresent(dataMap, "response_body_size", requestInfo.getResponseBodySize());
        putIfPresent(dataMap, "request_error", requestInfo.hasError());
        putIfPresent(dataMap, "request_error_message", requestInfo.getErrorMessage());
        putIfPresent(dataMap, "status_code", requestInfo.getStatusCode());
        putIfPresent(dataMap, "connection_subtype", requestInfo.getNetworkSubtype());
        putIfPresent(dataMap, "connection_type", requestInfo.getNetworkType());
        putIfPresent(dataMap, "content_type", requestInfo.getContentType());
        putIfPresent(dataMap, "cached", requestInfo.isCached());

        return dataMap;
    }

    /**
     * All keys passed in are literals, so only the value check matters; a primitive getter result
     * arrives boxed and is therefore never null.
     */
    private static void putIfPresent(Map<String, Serializable> map, String key, Serializable value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }


}
