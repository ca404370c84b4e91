/*
 * Gson-mapped envelope for a listing of sadhana entries across users. The JSON keys entries,
 * total_found and filter fill the three fields, and the getters and setters pass them through
 * unchanged. Because the list starts empty, a reply with no entries key still gives an empty list
 * rather than null.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllSadhanaEntriesResponse {
  @SerializedName("entries")
  private List<AllSadhanaEntry> entries = new ArrayList<>();

  /**
   * Null until set or read from the reply; nothing here compares it with the size of the entries
   * list.
   */
  @SerializedName("total_found")
  private Integer totalFound = null;

  @SerializedName("filter")
  private AllSadhanaFilter filter = null;

  public List<AllSadhanaEntry> getEntries() {
    return entries;
  }

  public void setEntries(List<AllSadhanaEntry> entries) {
    this.entries = entries;
  }

  public Integer getTotalFound() {
    return totalFound;
  }

  public void setTotalFound(Integer totalFound) {
    this.totalFound = totalFound;
  }

  public AllSadhanaFilter getFilter() {
    return filter;
  }

  public void setFilter(AllSadhanaFilter filter) {
    this.filter = filter;
  }


  /**
   * Prints each field through its own toString, so each entry is listed in the block format
   * defined by its class.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AllSadhanaEntriesResponse {\n");
    sb.append("  entries: ").append(entries).append("\n");
    sb.append("  totalFound: ").append(totalFound).append("\n");
    sb.append("  filter: ").append(filter).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
