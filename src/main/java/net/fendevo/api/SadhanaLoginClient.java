package net.fendevo.api;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the portal's login server: POST {portal}/oauth/token with a password or a refresh
 * token grant. A 200 reply carries {"access_token": .., "refresh_token": ..}. The caller reads and
 * so closes the response body.
 */
public class SadhanaLoginClient {
  /**
   * The one HTTP client shared by the login and the REST client.
   */
  static final OkHttpClient HTTP = new OkHttpClient();

  /**
   * The portal's base URL without a trailing '/', from the system property net.fendevo.portal.
   * It is read on every call, so it may be set after the clients are made.
   */
  static String portal() {
    String url = System.getProperty("net.fendevo.portal", "https://portal.example");
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  public Response accessToken(String login, String password) throws IOException {
    return token(new FormBody.Builder()
        .add("grant_type", "password")
        .add("username", login != null ? login : "")
        .add("password", password != null ? password : ""));
  }

  public Response refreshToken(String refreshToken) throws IOException {
    return token(new FormBody.Builder()
        .add("grant_type", "refresh_token")
        .add("refresh_token", refreshToken != null ? refreshToken : ""));
  }

  private Response token(FormBody.Builder form) throws IOException {
    Request request = new Request.Builder().url(portal() + "/oauth/token").post(form.build()).build();
    return HTTP.newCall(request).execute();
  }
}
