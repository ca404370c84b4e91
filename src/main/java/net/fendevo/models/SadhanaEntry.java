/*
 * Gson model of one sadhana entry that can be read from JSON and also built or edited through
 * setters. Counts are kept as strings: each setter stores value.toString(), and each getter parses
 * the text back. Kirtan and the option flags are stored as Integer 1 or 0 and exposed as Booleans.
 * Its JSON keys are entry_id and entrydate, unlike the id and date keys of the listing entry
 * classes.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class SadhanaEntry {
  @SerializedName("entry_id")
  private Integer id = null;

  @SerializedName("created_at")
  private String created_at = null;

  @SerializedName("updated_at")
  private String updated_at = null;

  /**
   * The date is stored exactly as it arrives; nothing here parses or validates its format.
   */
  @SerializedName("entrydate")
  private String date = null;

  /**
   * Text form of the count. For example, setJcount730(16) stores "16", and getJcount730() parses
   * it back to 16.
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

  /**
   * Starts at 0, so a new object reports no kirtan. The option flags instead start as null, and
   * their getters map null to false.
   */
  @SerializedName("kirtan")
  private Integer kirtan = 0;

  @SerializedName("opt_sleep")
  private String optSleep = null;

  @SerializedName("opt_wake_up")
  private String optWakeUp = null;

  @SerializedName("opt_exercise")
  private Integer optExercise = null;

  @SerializedName("opt_service")
  private Integer optService = null;

  @SerializedName("opt_lections")
  private Integer optLections = null;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) { this.id = id;}

  public String getCreatedAt() {
    return created_at;
  }

  public void setCreatedAt(String created_at) { this.created_at = created_at;}

  public String getUpdatedAt() {
    return updated_at;
  }

  public void setUpdatedAt(String updated_at) { this.updated_at = updated_at;}

  public String getDate() {
    return date;
  }

  public void setDate(String value) {
    this.date = value;
  }

  /**
   * Calling this before the setter, or when the key was absent, passes null to Integer.parseInt,
   * which throws NumberFormatException.
   */
  public Integer getJcount730() {
    return Integer.parseInt(jcount730);
  }

  /**
   * The same conversion applies to every count setter: a null argument throws NullPointerException
   * on toString, and any integer, including a negative one, is stored as given.
   */
  public void setJcount730(Integer value) {
    this.jcount730 = value.toString();
  }

  public Integer getJcount1000() {
    return Integer.parseInt(jcount1000);
  }

  public void setJcount1000(Integer value) {
    this.jcount1000 = value.toString();
  }

  public Integer getJcount1800() {
    return Integer.parseInt(jcount1800);
  }

  public void setJcount1800(Integer value) {
    this.jcount1800 = value.toString();
  }

  public Integer getJcountAfter() {
    return Integer.parseInt(jcountAfter);
  }

  public void setJcountAfter(Integer value) {
    this.jcountAfter = value.toString();
  }

  public Integer getReading() {
    return Integer.parseInt(reading);
  }

  public void setReading(Integer value) {
    this.reading = value.toString();
  }

  /**
   * Compares after unboxing: 1 gives true and any other number gives false. A JSON null here would
   * leave the field null, and unboxing it would throw.
   */
  public Boolean getKirtan() {
    return kirtan == 1;
  }

  /**
   * Stores true as 1 and false as 0; a null argument throws NullPointerException when it is
   * unboxed.
   */
  public void setKirtan(Boolean kirtan) {
    this.kirtan = (kirtan)?1:0;
  }

  public String getOptSleep() {
    return optSleep;
  }

  public void setOptSleep(String optSleep) {
    this.optSleep = optSleep;
  }

  public String getOptWakeUp() {
    return optWakeUp;
  }

  public void setOptWakeUp(String optWakeUp) {
    this.optWakeUp = optWakeUp;
  }

  /**
   * The null check turns a missing key into false instead of an unboxing exception; otherwise only
   * 1 counts as true.
   */
  public Boolean getOptExercise() {
    if (optExercise == null)
      return false;
    return optExercise == 1;
  }

  /**
   * Like setKirtan, this maps true to 1 and false to 0, and a null argument fails on unboxing.
   */
  public void setOptExercise(Boolean optExercise) {
    this.optExercise = optExercise ? 1 : 0;
  }

  public Boolean getOptService() {
    if (optService == null)
      return false;
    return optService == 1;
  }

  public void setOptService(Boolean optService) {
    this.optService = optService ? 1 : 0;
  }

  public Boolean getOptLections() {
    if (optLections == null)
      return false;
    return optLections == 1;
  }

  public void setOptLections(Boolean optLections) {
    this.optLections = optLections ? 1: 0;
  }

  /**
   * Prints the raw fields, so counts appear as strings and flags as 1, 0 or null. The
   * created/updated timestamps are left out.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SadhanaEntry {\n");
    sb.append("  entry_id: ").append(id).append("\n");
    sb.append("  date: ").append(date).append("\n");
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
