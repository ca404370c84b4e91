/*
 * Gson model of a user's settings in which every flag is an Integer, expected to be 1 or 0. The
 * constructor sets the five opt_ flags to 0 and both cfg_ flags to 1. Because Gson calls this
 * no-argument constructor, those defaults remain for any key missing from a reply. The accessors
 * pass values through without checking them.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserOptions {

  /**
   * The only field without a default; it stays null until setUserId is called or the reply carries
   * it.
   */
  @SerializedName("userid")
  private Integer userid = null;

  @SerializedName("opt_sleep")
  private Integer opt_sleep;

  @SerializedName("opt_wake")
  private Integer opt_wake;

  @SerializedName("opt_exercise")
  private Integer opt_exercise;

  @SerializedName("opt_service")
  private Integer opt_service;

  @SerializedName("opt_lections")
  private Integer opt_lections;

  @SerializedName("cfg_public")
  private Integer cfg_public;

  @SerializedName("cfg_showmoresixteen")
  private Integer cfg_showmoresixteen;

  /**
   * Example: deserializing {"opt_sleep":1} gives opt_sleep 1, the other opt_ flags 0, and both
   * cfg_ flags 1.
   */
  public UserOptions() {
    opt_sleep = 0;
    opt_wake = 0;
    opt_exercise = 0;
    opt_service = 0;
    opt_lections = 0;
    // Chained assignment: cfg_public receives 1 first, then cfg_showmoresixteen receives that same
    // value.
    cfg_showmoresixteen = cfg_public = 1;
  }

  /**
   * Returns the user identifier
   * @return userId
   **/
  public Integer getUserId() {
    return userid;
  }

  public void setUserId(Integer userid) {
    this.userid = userid;
  }

  public Integer getOptSleep() {
    return opt_sleep;
  }

  public void setOptSleep(Integer opt_sleep) {
    this.opt_sleep = opt_sleep;
  }

  public Integer getOptWake() {
    return opt_wake;
  }

  public void setOptWake(Integer opt_wake) {
    this.opt_wake = opt_wake;
  }

  public Integer getOptExercise() {
    return opt_exercise;
  }

  public void setOptExercise(Integer opt_exercise) {
    this.opt_exercise = opt_exercise;
  }

  public Integer getOptLections() {
    return opt_lections;
  }

  public void setOptLections(Integer opt_lections) {
    this.opt_lections = opt_lections;
  }

  public Integer getOptService() {
    return opt_service;
  }

  public void setOptService(Integer opt_service) {
    this.opt_service = opt_service;
  }

  /**
   * This accessor pair reads and writes the cfg_public field even though its name says Opt.
   */
  public Integer getOptPublic() {
    return cfg_public;
  }

  public void setOptPublic(Integer cfg_public) {
    this.cfg_public = cfg_public;
  }

  public Integer getOptShowMoreSixteen() {
    return cfg_showmoresixteen;
  }

  public void setOptShowMoreSixteen(Integer cfg_showmoresixteen) {
    this.cfg_showmoresixteen = cfg_showmoresixteen;
  }

  /**
   * Prints opt_wake under the label optWakeUp and the cfg_ fields under their JSON names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserOptions {\n");

    sb.append("  userid: ").append(userid).append("\n");
    sb.append("  optSleep: ").append(opt_sleep).append("\n");
    sb.append("  optWakeUp: ").append(opt_wake).append("\n");
    sb.append("  optExercise: ").append(opt_exercise).append("\n");
    sb.append("  optService: ").append(opt_service).append("\n");
    sb.append("  optLections: ").append(opt_lections).append("\n");
    sb.append("  cfg_public: ").append(cfg_public).append("\n");
    sb.append("  cfg_showmoresixteen: ").append(cfg_showmoresixteen).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
