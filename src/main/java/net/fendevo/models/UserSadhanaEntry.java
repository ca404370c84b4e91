/*
 * Gson model of one entry in a single user's list. It has the same fields and conversions as the
 * cross-user entry class, but no profile fields. Counts and flags arrive as strings; the getters
 * parse counts with Integer.parseInt and treat only "1" as true. Only the two timestamps have
 * setters.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserSadhanaEntry {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("created_at")
  private String created_at = null;

  @SerializedName("updated_at")
  private String updated_at = null;

  @SerializedName("user_id")
  private Integer userId = null;

  @SerializedName("date")
  private String date = null;

  /**
   * Raw text of the day; getDay parses it on each call.
   */
  @SerializedName("day")
  private String day = null;

  /**
   * All four count fields and reading are stored as text and parsed by their getters.
   */
  @SerializedName("jcount_730")
  private String jcount730 = null;

  @SerializedName("jcount_1000")
  private String jcount1000 = null;

  @SerializedName("jcount_1800")
  private String jcount1800 = null;

  @SerializedName("jcount_after")
  private String jcountAfter = null;

  @SerializedName("reading")
  private String reading = null;

  @SerializedName("kirtan")
  private String kirtan = null;

  @SerializedName("opt_sleep")
  private String optSleep = null;

  @SerializedName("opt_wake_up")
  private String optWakeUp = null;

  @SerializedName("opt_exercise")
  private String optExercise = null;

  @SerializedName("opt_service")
  private String optService = null;

  @SerializedName("opt_lections")
  private String optLections = null;

  public Integer getId() {
    return id;
  }

  public String getCreatedAt() {
    return created_at;
  }

  public void setCreatedAt(String created_at) { this.created_at = created_at;}

  public String getUpdatedAt() {
    return updated_at;
  }

  public void setUpdatedAt(String updated_at) { this.updated_at = updated_at;}

  public Integer getUserId() {
    return userId;
  }

  public String getDate() {
    return date;
  }

  /**
   * For example, "12" gives 12. A missing key leaves null, and null, "" or non-digit text throws
   * NumberFormatException.
   */
  public Integer getDay() {
    return Integer.parseInt(day);
  }

  public Integer getJcount730() {
    return Integer.parseInt(jcount730);
  }

  public Integer getJcount1000() {
    return Integer.parseInt(jcount1000);
  }

  public Integer getJcount1800() {
    return Integer.parseInt(jcount1800);
  }

  public Integer getJcountAfter() {
    return Integer.parseInt(jcountAfter);
  }

  public Integer getReading() {
    return Integer.parseInt(reading);
  }

  /**
   * True only for the exact string "1". A missing kirtan key leaves null and makes this throw
   * NullPointerException.
   */
  public Boolean getKirtan() {
    return kirtan.equals("1");
  }

  public String getOptSleep() {
    return optSleep;
  }

  public String getOptWakeUp() {
    return optWakeUp;
  }

  /**
   * Unlike the integer flags in SadhanaEntry, which map null to false, this calls equals on a
   * possibly null string, so a missing key throws.
   */
  public Boolean getOptExercise() {
    return optExercise.equals("1");
  }

  public Boolean getOptService() {
    return optService.equals("1");
  }

  public Boolean getOptLections() {
    return optLections.equals("1");
  }

  /**
   * Prints the stored strings, so flags show as "1" or "0". The timestamps are not included.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SadhanaEntry {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  userId: ").append(userId).append("\n");
    sb.append("  date: ").append(date).append("\n");
    sb.append("  day: ").append(day).append("\n");
    sb.append("  jcount730: ").append(jcount730).append("\n");
    sb.append("  jcount1000: ").append(jcount1000).append("\n");
    sb.append("  jcount1800: ").append(jcount1800).append("\n");
    sb.append("  jcountAfter: ").append(jcountAfter).append("\n");
    sb.append("  reading: ").append(reading).append("\n");
    sb.append("  kirtan: ").append(kirtan).append("\n");
    sb.append("  optSleep: ").append(optSleep).append("\n");
    sb.append("  optWakeUp: ").append(optWakeUp).append("\n");
    sb.append("  optExercise: ").append(optExercise).append("\n");
    sb.append("  optService: ").append(optService).append("\n");
    sb.append("  optLections: ").append(optLections).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
