/*
 * Gson model for one city: a numeric id and a title.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class CityEntry {
  @SerializedName("id")
  public Integer id = null;

  @SerializedName("title")
  public String title = null;

}
