package com.nornera.android.core.private_;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This is the data processing engine. It knows how the data should be structured when sent and
 * builds the request body from the stored entries.
 */
public interface RecordProcessor
{
  /**
   * Serializes a list of records into a request body
   *
   * @param entries List of data entries
   * @return The data in RequestBody format
   * @throws java.io.IOException
   */
  RequestBody serialize(List<EventEntry> entries) throws IOException;

  // Adds data that is sent along with the serialized records.
  void addGeneralData(Map<String, Serializable> data);
}
