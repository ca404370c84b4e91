/*
 * Gson model for a reply that nests a count and an items array of cities under a response key;
 * getEntries unwraps the items list, which is empty by default.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CityEntriesResponse {

  @SerializedName("response")
  private Response response = new Response();

  public List<CityEntry> getEntries() {
    return response.entries;
  }

  private static class Response {
    @SerializedName("count")
    Integer count = 0;

    @SerializedName("items")
    List<CityEntry> entries = new ArrayList<>();
  }

}
