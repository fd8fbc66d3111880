package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecordProcessor implements RecordProcessor
{
  private static final String TAG = Logger.getTag(JsonRecordProcessor.class);

  private Map<String, Serializable> generalData = new HashMap<>();

  /**
   * Builds {"records":[...], "general_data": {...}} by hand, e.g. two entries give
   * {"records":[{..}, {..}]}. general_data is written only when it is not empty. getBytes() uses
   * the platform charset.
   */
  @Override
  public RequestBody serialize(List<EventEntry> entries) throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    bout.write("{\"records\":[".getBytes());

    int recordsSize = entries.size();
    for (int i = 0; i < recordsSize; i++)
    {
      EventEntry entry = entries.get(i);
      bout.write(this.toJsonObject(entry.getValues())
          .toString().getBytes());

      if (i != recordsSize - 1)
      {
        bout.write(", ".getBytes());
      }
    }

    bout.write("]".getBytes());

    if (generalData != null && !generalData.isEmpty())
    {
      bout.write(", \"general_data\": ".getBytes());
      String generalDataString = this.toJsonObject(generalData).toString();
      bout.write(generalDataString.getBytes());
    }
    bout.write("}".getBytes());

    return new RequestBody(bout.toByteArray(), RequestBody.TYPE_1, RequestBody.VERSION_100);
  }

  @Override
  public void addGeneralData(Map<String, Serializable> data)
  {
    // Merges into the existing data, so the same key is overwritten and entries are never removed.
    generalData.putAll(data);
  }

  /**
   * Parse a Serializable to a Json Value, not necessarily an object.
   *
   * @param value The value
   * @return A json value
   */
  @SuppressWarnings("unchecked")
  private Object toJsonValue(Serializable value)
  {
    if (value instanceof List)
    {
      return toJsonArray((List) value);
    }
    if (value instanceof Map)
    {
      return toJsonObject((Map) value);
    }
    if (value instanceof Set)
    {
      return toJsonArray((Set) value);
    }
    // Other values are returned unchanged, so the JSON library decides how to encode them.
    return value;
  }

  /**
   * Parse a set into a JSON Array
   *
   * @param source Set values
   * @return The JSON Array
   */
  private <T extends Serializable> JSONArray toJsonArray(Set<T> source)
  {
    JSONArray array = new JSONArray();
    for (T value : source)
    {
      Object o = toJsonValue(value);
      if (o != null)
      {
        array.put(o);
      }
    }
    return array;
  }

  /**
   * Parse a map into a JSONObject
   *
   * @param source map values
   * @return The JSON Object
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  JSONObject toJsonObject(Map<String, Serializable> source)
  {
    JSONObject object = new JSONObject();
    for (Map.Entry<String, Serializable> entry : source.entrySet())
    {
      try
      {
        // putOpt skips null values, and keys the library rejects are dropped silently.
        object.putOpt(entry.getKey(), toJsonValue(entry.getValue()));
      }
      catch (JSONException e)
      {
        // Nothing to do
      }
    }
    return object;
  }

  /**
   * Parse a list into a JSONArray
   *
   * @param source list values
   * @return The JSON array
   */
  private JSONArray toJsonArray(List<Serializable> source)
  {
    JSONArray array = new JSONArray();
    for (Serializable value : source)
    {
      Object o = toJsonValue(value);
      if (o != null)
      {
        array.put(o);
      }
    }
    return array;
  }
}
