package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Selects one month of a user's entries. The month is human (1 to 12).
 */
public class UserSadhanaFilter {
  @SerializedName("year")
  private int year;

  @SerializedName("month")
  private int month;

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int getMonth() {
    return month;
  }

  public void setMonth(int month) {
    this.month = month;
  }
}
