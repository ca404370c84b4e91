/*
 * Gson model of a registration reply carrying only the new user_id, which is null when absent.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserRegisterReply {

  @SerializedName("user_id")
  public Integer user_id = null;

  public Integer getUserId() {
    return user_id;
  }
}
