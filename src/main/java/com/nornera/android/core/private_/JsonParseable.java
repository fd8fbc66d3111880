package com.nornera.android.core.private_;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A JSON Parseable object
 */
public interface JsonParseable extends Serializable {
    /**
     * Parses the object fields from the JSONObject
     * @param jsonObject source JSON
     * @throws StorageException on parse failure
     */
    void parseFromJSON(JSONObject jsonObject) throws StorageException;

    /**
     * Parses to {@link JSONObject}
     * @return JSON representation of the object
     * @throws StorageException on parse failure
     */
    JSONObject parseToJSON() throws StorageException;
}
