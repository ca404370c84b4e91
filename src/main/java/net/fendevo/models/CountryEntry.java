/*
 * Gson model for one country: a numeric id and a title.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class CountryEntry {
  @SerializedName("id")
  public Integer id = null;

  @SerializedName("title")
  public String title = null;

  /**
   * Prints both fields in a labelled block, with null shown as the text "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SadhanaEntry {\n");
    sb.append("     id: ").append(id).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
