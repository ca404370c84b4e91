/*
 * Holds the query for the all-users listing that getAllSadhanaFilter's caller,
 * getAllSadhanaEntries, turns into URL parameters: page_num is always sent, while country and city
 * are sent only when non-empty. The SerializedName keys apply when Gson writes or reads the
 * object.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Filter of the all-users listing. Empty or null country and city match everything. Pages are
 * counted from 1.
 */
public class AllSadhanaFilter {
  @SerializedName("country")
  private String country = null;

  @SerializedName("city")
  private String city = null;

  /**
   * Defaults to 1, the first page; no bound is checked, so 0 or a negative number is sent
   * unchanged.
   */
  @SerializedName("page_num")
  private int page_num = 1;

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public int getPageNum() {
    return page_num;
  }

  public void setPageNum(int page_num) {
    this.page_num = page_num;
  }

  @Override
  public String toString()  {
    // A multi-line form, one field per line, for logging.
    StringBuilder sb = new StringBuilder();
    sb.append("class AllSadhanaFilter {\n");
    sb.append("  country: ").append(country).append("\n");
    sb.append("  city: ").append(city).append("\n");
    sb.append("  page_num: ").append(page_num).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
