/*
 * Gson bean for a user's account data: id, names, avatar URL, and the public/display settings and
 * option flags. Every field is a nullable wrapper with a plain getter and setter, and there is no
 * conversion or validation. Unlike the 1/0 integers in UserOptions, the flags here are Boolean, so
 * Gson reads them from JSON true or false values.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class SadhanaUser {
  @SerializedName("userid")
  private Integer userid = null;

  @SerializedName("user_name")
  private String userName = null;

  @SerializedName("user_nicename")
  private String userNicename = null;

  /**
   * Every Boolean field stays null when its key is missing from the reply, so a caller that
   * unboxes a getter's result directly risks a NullPointerException.
   */
  @SerializedName("cfg_public")
  private Boolean cfgPublic = null;

  @SerializedName("cfg_showmoresixteen")
  private Boolean cfgShowmoresixteen = null;

  /**
   * This flag is read from the opt_wake key; the entry classes use opt_wake_up instead.
   */
  @SerializedName("opt_wake")
  private Boolean optWake = null;

  @SerializedName("opt_service")
  private Boolean optService = null;

  @SerializedName("opt_exercise")
  private Boolean optExercise = null;

  @SerializedName("opt_lections")
  private Boolean optLections = null;

  @SerializedName("opt_sleep")
  private Boolean optSleep = null;

  /**
   * Read from avatar_url; the cross-user entry class reads its avatar from a key spelled
   * avatarUrl.
   */
  @SerializedName("avatar_url")
  private String avatarUrl = null;

  /**
   * Returns the user identifier
   * @return userId
   **/
  public Integer getUserid() {
    return userid;
  }

  public void setUserid(Integer userid) {
    this.userid = userid;
  }

  /**
   * Returns the user name
   * @return name
   **/
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserNicename() {
    return userNicename;
  }

  public void setUserNicename(String userNicename) {
    this.userNicename = userNicename;
  }

  /**
   * Returns the stored wrapper as is, which may be null, and is never defaulted to false.
   */
  public Boolean getCfgPublic() {
    return cfgPublic;
  }

  public void setCfgPublic(Boolean cfgPublic) {
    this.cfgPublic = cfgPublic;
  }

  public Boolean getCfgShowmoresixteen() {
    return cfgShowmoresixteen;
  }

  public void setCfgShowmoresixteen(Boolean cfgShowmoresixteen) {
    this.cfgShowmoresixteen = cfgShowmoresixteen;
  }

  public Boolean getOptWake() {
    return optWake;
  }

  public void setOptWake(Boolean optWake) {
    this.optWake = optWake;
  }

  public Boolean getOptService() {
    return optService;
  }

  public void setOptService(Boolean optService) {
    this.optService = optService;
  }

  public Boolean getOptExercise() {
    return optExercise;
  }

  public void setOptExercise(Boolean optExercise) {
    this.optExercise = optExercise;
  }

  public Boolean getOptLections() {
    return optLections;
  }

  public void setOptLections(Boolean optLections) {
    this.optLections = optLections;
  }

  public Boolean getOptSleep() {
    return optSleep;
  }

  public void setOptSleep(Boolean optSleep) {
    this.optSleep = optSleep;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }


  /**
   * Lists every field, printing null for any that was never filled.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SadhanaUser {\n");

    sb.append("  userid: ").append(userid).append("\n");
    sb.append("  userName: ").append(userName).append("\n");
    sb.append("  userNicename: ").append(userNicename).append("\n");
    sb.append("  cfgPublic: ").append(cfgPublic).append("\n");
    sb.append("  cfgShowmoresixteen: ").append(cfgShowmoresixteen).append("\n");
    sb.append("  optWake: ").append(optWake).append("\n");
    sb.append("  optService: ").append(optService).append("\n");
    sb.append("  optExercise: ").append(optExercise).append("\n");
    sb.append("  optLections: ").append(optLections).append("\n");
    sb.append("  optSleep: ").append(optSleep).append("\n");
    sb.append("  avatarUrl: ").append(avatarUrl).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
