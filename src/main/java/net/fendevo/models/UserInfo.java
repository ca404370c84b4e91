package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * One user found by a name search. The avatar is a path starting with '/'.
 */
public class UserInfo {
  @SerializedName("userid")
  private Integer id = null;

  @SerializedName("user_name")
  private String userName = null;

  @SerializedName("avatar_url")
  private String avatar = null;

  public Integer getId() {
    return id;
  }

  public String getUserName() {
    return userName;
  }

  public String getAvatar() {
    return avatar;
  }

  @Override
  public String toString()  {
    return "UserInfo {userid: " + id + ", user_name: " + userName + ", avatar_url: " + avatar + "}";
  }
}
