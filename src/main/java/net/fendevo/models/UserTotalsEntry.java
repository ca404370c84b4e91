/*
 * Pairs one UserTotals with the year and month it covers. The setters take int, so a value set
 * through them is never null. The getters return null if the field was never set or was missing
 * from the JSON.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserTotalsEntry {

  @SerializedName("month")
  Integer month;

  @SerializedName("totals")
  UserTotals totals;

  @SerializedName("year")
  Integer year;

  public void setTotals(UserTotals totals) {
    this.totals = totals;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public void setMonth(int month) {
    this.month = month;
  }

  public UserTotals getTotals() {
    return totals;
  }

  public Integer getYear() {
    return year;
  }

  public Integer getMonth() {
    return month;
  }
}
