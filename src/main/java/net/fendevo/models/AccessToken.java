package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The login server's token reply. Both tokens stay null when absent, as in a new AccessToken().
 */
public class AccessToken {
  @SerializedName("access_token")
  private String accessToken = null;

  @SerializedName("refresh_token")
  private String refreshToken = null;

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }
}
