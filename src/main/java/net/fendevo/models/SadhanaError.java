package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a refused call, e.g. code "json_not_logged_in" with a readable message.
 */
public class SadhanaError {
  @SerializedName("code")
  private String code = null;

  @SerializedName("message")
  private String message = null;

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString()  {
    return "SadhanaError {code: " + code + ", message: " + message + "}";
  }
}
