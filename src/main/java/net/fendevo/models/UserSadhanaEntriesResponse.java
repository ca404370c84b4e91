/*
 * Gson envelope for one user's entries: an entries list, empty when the key is missing, and the
 * paging filter sent back with it, which is null if absent. The class has only getters, and
 * getEntries returns the list itself rather than a copy.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserSadhanaEntriesResponse {
  @SerializedName("entries")
  private List<UserSadhanaEntry> entries = new ArrayList<>();

  @SerializedName("filter")
  private UserSadhanaEntriesFilter filter = null;

  public List<UserSadhanaEntry> getEntries() {
    return entries;
  }

  public UserSadhanaEntriesFilter getFilter() {
    return filter;
  }

  /**
   * Delegates to the toString of each entry and of the filter, printing null for a missing filter.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserSadhanaEntriesResponse {\n");
    sb.append("  entries: ").append(entries).append("\n");
    sb.append("  filter: ").append(filter).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
