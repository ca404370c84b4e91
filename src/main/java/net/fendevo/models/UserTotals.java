/*
 * Gson model of aggregated totals read from the kirtan, reading and japa keys. Kirtan and japa are
 * Integers, while reading stays a String. All three are nullable and have plain accessors.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserTotals {

  @SerializedName("kirtan")
  private Integer totalKirtan = null;

  /**
   * Kept as text, unlike the two Integer totals, and returned unchanged; any numeric use needs the
   * caller to parse it.
   */
  @SerializedName("reading")
  private String totalReading = null;

  @SerializedName("japa")
  private Integer totalJapa = null;

  public Integer getTotalKirtan() {
    return totalKirtan;
  }

  public void setTotalKirtan(Integer totalKirtan) { this.totalKirtan = totalKirtan;}

  public String getTotalReading() {
    return totalReading;
  }

  public void setTotalReading(String totalReading) {
    this.totalReading = totalReading;
  }

  public Integer getTotalJapa() {
    return totalJapa;
  }

  public void setTotalJapa(Integer totalJapa) {
    this.totalJapa = totalJapa;
  }

  /**
   * Prints each total as stored, with null for any total missing from the reply.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserTotals {\n");

    sb.append("  totalKirtan: ").append(totalKirtan).append("\n");
    sb.append("  totalReading: ").append(totalReading).append("\n");
    sb.append("  totalJapa: ").append(totalJapa).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
