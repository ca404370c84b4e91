/*
 * Builds each request URL from the portal base, read at call time, plus "/api/" and a path, adds
 * query parameters or a JSON body written by GsonUtils, and sends every request through call. call
 * adds the bearer token current at that moment, runs the request synchronously on the HTTP client
 * shared with the login client, and turns the outcome into a SadhanaReply. A non-2xx status gives
 * the errors parsed from the body, a 2xx body is parsed into the requested type, and an IO or
 * runtime failure gives an empty error list. Every public method blocks until the reply is read.
 */
package net.fendevo.api;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.fendevo.app.GsonUtils;
import net.fendevo.app.SadhanaUtils;
import net.fendevo.models.AllSadhanaEntriesResponse;
import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.CityEntriesResponse;
import net.fendevo.models.CountryEntriesResponse;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaEntryResponse;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserInfo;
import net.fendevo.models.UserOptions;
import net.fendevo.models.UserRegister;
import net.fendevo.models.UserRegisterReply;
import net.fendevo.models.UserSadhanaEntriesResponse;
import net.fendevo.models.UserSadhanaFilter;
import net.fendevo.models.UserTotals;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous client of the portal's REST server under {portal}/api. Registration, countries and
 * cities need no token; every other call needs the one given to setAuthorization. A refused call
 * gives the portal's error list, an unreachable portal an empty one.
 */
public class SadhanaRestClient {
  /**
   * The charset is declared so that bodies made from strings are sent as UTF-8.
   */
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  /**
   * volatile, so a token set on one thread is seen by calls made on another.
   */
  private volatile String mAccessToken;

  /**
   * Sent as "Authorization: Bearer <token>" on each call; null sends no header.
   */
  public void setAuthorization(String accessToken) {
    mAccessToken = accessToken;
  }

  public SadhanaReply<UserRegisterReply> registration(UserRegister user) {
    // The payload's public field names become the JSON keys; on failure get() is null, so a caller
    // chaining get() must first check isNull().
    return call(post(url("users"), user), UserRegisterReply.class);
  }

  public SadhanaReply<CountryEntriesResponse> getCountries(String language) {
    HttpUrl.Builder url = url("countries");
    // With a null language no lang parameter is sent at all.
    if (language != null) url.addQueryParameter("lang", language);
    return call(request(url), CountryEntriesResponse.class);
  }

  /**
   * The term narrows the cities by name; null or empty gives all the country's cities.
   */
  public SadhanaReply<CityEntriesResponse> getCities(int country, String language, String term) {
    // The country id goes into the path, e.g. 7 gives api/countries/7/cities.
    HttpUrl.Builder url = url("countries/" + country + "/cities");
    if (language != null) url.addQueryParameter("lang", language);
    // An empty term is left out rather than sent as term=.
    if (term != null && !term.isEmpty()) url.addQueryParameter("term", term);
    return call(request(url), CityEntriesResponse.class);
  }

  public SadhanaReply<SadhanaUser> getMe() {
    // The user is found only through the bearer token, so setAuthorization must come first.
    return call(request(url("me")), SadhanaUser.class);
  }

  public SadhanaReply<SadhanaUser> setOptions(int userId, UserOptions options) {
    return call(put(url("users/" + userId + "/options"), options), SadhanaUser.class);
  }

  public SadhanaReply<List<UserInfo>> getUsersByTerm(String term) {
    // Unlike getCities, a null term is still sent, as an empty term= parameter.
    HttpUrl.Builder url = url("users").addQueryParameter("term", term != null ? term : "");
    // Parsed as an array because a Class cannot name List<UserInfo>; the array is wrapped below.
    SadhanaReply<UserInfo[]> reply = call(request(url), UserInfo[].class);
    // Rebuilds the failure only to change its type; the error list is kept. An empty array still
    // succeeds, as an empty list.
    if (reply.isNull()) return SadhanaReply.failure(reply.errors());
    return SadhanaReply.success(Arrays.asList(reply.get()));
  }

  /**
   * The human months (1 to 12) of the year that have entries, ascending; empty on failure.
   */
  public int[] getMonths(int userId, int year) {
    HttpUrl.Builder url = url("users/" + userId + "/months")
        .addQueryParameter("year", String.valueOf(year));
    SadhanaReply<int[]> reply = call(request(url), int[].class);
    // The error list is dropped here, so a failed call and a year with no entries both give an
    // empty array.
    return reply.isNull() ? new int[0] : reply.get();
  }

  /**
   * The month is human (1 to 12).
   */
  public SadhanaReply<UserTotals> getTotal(int userId, int year, int month) {
    HttpUrl.Builder url = url("users/" + userId + "/totals")
        .addQueryParameter("year", String.valueOf(year))
        .addQueryParameter("month", String.valueOf(month));
    return call(request(url), UserTotals.class);
  }

  public SadhanaReply<UserSadhanaEntriesResponse> getUserSadhanaEntries(int userId, UserSadhanaFilter filter) {
    // filter must not be null; only its year and month are sent.
    HttpUrl.Builder url = url("users/" + userId + "/entries")
        .addQueryParameter("year", String.valueOf(filter.getYear()))
        .addQueryParameter("month", String.valueOf(filter.getMonth()));
    return call(request(url), UserSadhanaEntriesResponse.class);
  }

  public SadhanaReply<SadhanaEntryResponse> addSadhanaEntry(int userId, SadhanaEntry entry) {
    return call(post(url("users/" + userId + "/entries"), entry), SadhanaEntryResponse.class);
  }

  /**
   * Updates the entry with entry.getId().
   */
  public SadhanaReply<SadhanaEntryResponse> setSadhanaEntry(int userId, SadhanaEntry entry) {
    // The id is taken from the entry and goes into the path, and the same entry is sent as the
    // body.
    return call(put(url("users/" + userId + "/entries/" + entry.getId()), entry), SadhanaEntryResponse.class);
  }

  /**
   * One page (from 1) of all users' entries, newest first; an empty country or city matches all.
   */
  public SadhanaReply<AllSadhanaEntriesResponse> getAllSadhanaEntries(AllSadhanaFilter filter) {
    // page_num is sent on every call, so the filter's default of 1 gives the first page.
    HttpUrl.Builder url = url("entries").addQueryParameter("page_num", String.valueOf(filter.getPageNum()));
    // Null and empty strings both skip the parameter, which is why either one matches every
    // country or city.
    if (filter.getCountry() != null && !filter.getCountry().isEmpty()) {
      url.addQueryParameter("country", filter.getCountry());
    }
    if (filter.getCity() != null && !filter.getCity().isEmpty()) {
      url.addQueryParameter("city", filter.getCity());
    }
    return call(request(url), AllSadhanaEntriesResponse.class);
  }

  private static HttpUrl.Builder url(String path) {
    return HttpUrl.get(SadhanaLoginClient.portal() + "/api/" + path).newBuilder();
  }

  private static Request.Builder request(HttpUrl.Builder url) {
    // The URL is fixed at this point, so every query parameter must be added before this call.
    return new Request.Builder().url(url.build());
  }

  private static Request.Builder post(HttpUrl.Builder url, Object body) {
    // The body is serialized now, when the request is built, not when it is sent.
    return request(url).post(RequestBody.create(GsonUtils.toJson(body), JSON));
  }

  private static Request.Builder put(HttpUrl.Builder url, Object body) {
    return request(url).put(RequestBody.create(GsonUtils.toJson(body), JSON));
  }

  private <T> SadhanaReply<T> call(Request.Builder request, Class<T> type) {
    // Read into a local once, so the null check and the header use the same value even if the
    // token changes meanwhile.
    String token = mAccessToken;
    if (token != null) request.header("Authorization", "Bearer " + token);
    // try-with-resources closes the response and frees its connection on every path, including the
    // early failure return.
    try (Response response = SadhanaLoginClient.HTTP.newCall(request.build()).execute()) {
      // The body is read before the status is checked, so that error replies can also be parsed.
      String body = response.body().string();
      if (!response.isSuccessful()) return SadhanaReply.failure(SadhanaUtils.toErrors(body));
      // When the body parses to null, success turns it into a failure with an empty error list.
      return SadhanaReply.success(GsonUtils.fromJson(body, type));
    } catch (IOException | RuntimeException e) {
      // RuntimeException is caught as well, so a reading or parsing error becomes an empty failure
      // instead of an exception.
      return SadhanaReply.failure(null);
    }
  }
}
