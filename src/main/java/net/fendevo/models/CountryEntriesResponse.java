/*
 * Same shape as the city reply: Gson fills a private nested response holding a count and an items
 * array of countries. getEntries returns that list itself, so changes to it change this object.
 * toString prints both the count and the items.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryEntriesResponse {

  @SerializedName("response")
  private Response response = new Response();

  private static class Response {
    @SerializedName("count")
    Integer count = 0;

    @SerializedName("items")
    List<CountryEntry> entries = new ArrayList<>();
  }

  public List<CountryEntry> getEntries() {return response.entries;}

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CountryEntriesResponse {\n");
    sb.append("  count: ").append(response.count).append("\n");
    sb.append("  items: ").append(response.entries).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
