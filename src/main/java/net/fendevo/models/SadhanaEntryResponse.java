package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to saving an entry: the saved entry's id.
 */
public class SadhanaEntryResponse {
  @SerializedName("entry_id")
  private Integer id = null;

  public Integer getId() {
    return id;
  }

  @Override
  public String toString()  {
    return "SadhanaEntryResponse {entry_id: " + id + "}";
  }
}
