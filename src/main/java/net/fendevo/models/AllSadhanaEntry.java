/*
 * Gson model of one sadhana entry in a cross-user listing, joined with the owner's profile fields.
 * Numeric counts and flags arrive as JSON strings and are stored that way. The getters convert
 * them on each call: counts through Integer.parseInt, flags by testing for the text "1". The class
 * has no setters, so values come only from deserialization.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class AllSadhanaEntry {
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

  @SerializedName("day")
  private String day = null;

  /**
   * The count fields hold raw text such as "16"; they are converted only when their getters are
   * called.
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

  /**
   * Unlike the entry fields, the profile fields start as the empty string, so their getters return
   * "" rather than null when the reply leaves a key out.
   */
  @SerializedName("user_nicename")
  private String userNicename = "";

  @SerializedName("spiritual_name")
  private String spiritualName = "";

  @SerializedName("karmic_name")
  private String karmicName = "";

  @SerializedName("avatarUrl")
  private String avatarUrl = "";

  @SerializedName("country")
  private String country = "";

  @SerializedName("city")
  private String city = "";

  public Integer getId() {
    return id;
  }

  public Integer getUserId() {
    return userId;
  }

  public String getDate() {
    return date;
  }

  /**
   * Parses on each call. For example, "7" gives 7, while null, "" or "7a" throw
   * NumberFormatException, because the raw value is never checked beforehand.
   */
  public Integer getDay() {
    return Integer.parseInt(day);
  }

  /**
   * The same parsing applies to every count getter: "16" gives 16, and a missing key leaves null,
   * which makes Integer.parseInt throw NumberFormatException.
   */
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
   * Only the exact text "1" gives true; "0", "true" or " 1" give false. A missing key leaves null,
   * and equals on null throws NullPointerException.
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
   * The option flags use the same "1" test as kirtan, so they also throw when their key is absent.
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

  public String getUserNicename() {
    return userNicename;
  }

  public String getSpiritualName() {
    return spiritualName;
  }

  public String getKarmicName() {
    return karmicName;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getCountry() {
    return country;
  }

  public String getCity() {
    return city;
  }

  /**
   * Prints the stored strings, not the converted values, so flags appear as "1" or "0" rather than
   * true or false. The created/updated timestamps and the spiritual name are not included.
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
    sb.append("  userNicename: ").append(userNicename).append("\n");
    sb.append("  karmicName: ").append(karmicName).append("\n");
    sb.append("  avatarUrl: ").append(avatarUrl).append("\n");
    sb.append("  country: ").append(country).append("\n");

    sb.append("  city: ").append(city).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
