/*
 * Process-wide singleton that holds the signed-in user's login, password, token pair, profile and
 * the filter used for all entries, and persists them to the default SharedPreferences.
 * createInstance must run before getInstance, which returns null until then. load restores the
 * fields, and save writes them back. Setters return this, so a change can be chained straight into
 * save.
 */
package net.fendevo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flexbyte.utils.Log;

import net.fendevo.models.AccessToken;
import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.SadhanaUser;

public class Me {
  /**
   * Stays null until createInstance; creation is not synchronized.
   */
  private static Me mInstance;
  private String mLogin = "";
  private String mPassword = "";
  private AccessToken mAccessToken;
  private SadhanaUser mUser;
  private AllSadhanaFilter mAllSadhanaFilter;

  private Me() {
    // An empty token object by default lets getAccessToken and getRefreshToken work before any
    // load or sign-in.
    mAccessToken = new AccessToken();
    mAllSadhanaFilter = new AllSadhanaFilter();
    mAllSadhanaFilter.setCountry("");
    mAllSadhanaFilter.setCity("");
  }

  public static Me getInstance() {
    return mInstance;
  }

  /**
   * Lazy and idempotent: later calls return the same object.
   */
  public static Me createInstance() {
    if (mInstance == null) {
      mInstance = new Me();
    }
    return mInstance;
  }

  public String getLogin() {
    return mLogin;
  }

  public String getPassword() {
    return mPassword;
  }

  public Me setCredentials(String login, String password) {
    mLogin = login;
    mPassword = password;
    return this;
  }

  public Me setAccessToken(AccessToken token) {
    mAccessToken = token;
    return this;
  }

  public String getAccessToken() {
    return mAccessToken.getAccessToken();
  }

  public String getRefreshToken() {
    return mAccessToken.getRefreshToken();
  }

  public Me setUser(SadhanaUser me) {
    mUser = me;
    return this;
  }

  public SadhanaUser getUser() {
    return mUser;
  }

  public void load(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    mLogin = prefs.getString("login", "");
    // save removes this key, so after a save a later load gets the empty default here.
    mPassword = prefs.getString("password", "");
    String json = prefs.getString("user", "");
    try {
      // A user that fails to parse leaves mUser null.
      mUser = GsonUtils.fromJson(json, SadhanaUser.class);
    } catch (Exception e) {
      e.printStackTrace();
      mUser = null;
    }

    json = prefs.getString("access_token", "");
    mAccessToken = GsonUtils.fromJson(json, AccessToken.class);
    Log.d("-- load");
    // A missing or unparseable token is replaced with an empty one, which keeps the token getters
    // usable.
    if (mAccessToken == null) mAccessToken = new AccessToken();

    json = prefs.getString("all_filter", "");
    AllSadhanaFilter filter = GsonUtils.fromJson(json, AllSadhanaFilter.class);
    // Without a stored filter, the current one is kept.
    if (filter != null) {
      mAllSadhanaFilter = filter;
    }
  }

  public boolean save(Context context) {
    String json = GsonUtils.toJson(mUser);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // commit writes synchronously and returns whether it succeeded. The password key is removed,
    // not written.
    return prefs.edit()
        .putString("login", mLogin)
        .remove("password")
        .putString("user", json)
        .putString("all_filter", GsonUtils.toJson(mAllSadhanaFilter))
        .putString("access_token", GsonUtils.toJson(mAccessToken))
        .commit();
  }

  public static boolean isLogged() {
    SadhanaUser user = getInstance().getUser();
    // True only when a user exists and has a non-null, non-zero id.
    Integer id = user != null ? user.getUserid() : null;
    return id != null && id != 0;
  }

  public static Integer getUserId() {
    // Throws when no user is set, so check isLogged first.
    return getInstance().getUser().getUserid();
  }

  public static AllSadhanaFilter getAllSadhanaFilter() {
    return getInstance().mAllSadhanaFilter;
  }
}
