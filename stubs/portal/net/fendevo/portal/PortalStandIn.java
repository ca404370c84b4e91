/*
 * A stand-in for the real portal (its login server and its REST server), for tests and the start.
 * It serves, on 127.0.0.1 and a free port, each call that SadhanaLoginClient and SadhanaRestClient
 * make, and keeps users, tokens and entries in memory only: all is lost on stop. Countries and
 * cities come from places.json beside this class on the class path
 * (/net/fendevo/portal/places.json); their titles are English whatever the language asked.
 *
 * Paths (a refused call answers 4xx with [{"code": .., "message": ..}]):
 *   POST /oauth/token                  form grant_type=password&username&password,
 *                                      or grant_type=refresh_token&refresh_token
 *   POST /api/users                    registration, no token
 *   GET  /api/countries?lang           no token
 *   GET  /api/countries/{id}/cities?lang&term    no token
 *   GET  /api/me
 *   GET  /api/users?term               users whose names contain the term
 *   PUT  /api/users/{id}/options       own user only
 *   GET  /api/users/{id}/months?year   human months with entries
 *   GET  /api/users/{id}/totals?year&month
 *   GET  /api/users/{id}/entries?year&month
 *   POST /api/users/{id}/entries       own user only; a second entry for a date updates the first
 *   PUT  /api/users/{id}/entries/{entryId}      own entries only
 *   GET  /api/entries?page_num&country&city     all users, newest first, 10 a page
 *   GET  /avatars/{id}.png             no token; a filled circle in a colour taken from the id
 */
package net.fendevo.portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PortalStandIn {
  static final int PAGE_SIZE = 10;

  private final HttpServer mServer;
  private final Gson mGson = new Gson();
  private final JsonArray mCountries;
  private final Map<Integer, User> mUsers = new LinkedHashMap<>();
  private final Map<Integer, Entry> mEntries = new LinkedHashMap<>();
  private final Map<String, Token> mAccessTokens = new HashMap<>();
  private final Map<String, Integer> mRefreshTokens = new HashMap<>();
  private long mTokenLifetime = 3600 * 1000L;
  private int mNextUserId = 1;
  private int mNextEntryId = 1;

  static class User {
    int id;
    String first, last, spiritual, email, password, country, city, birthday;
    boolean sleep = true, wake = true, exercise = true, service = true, lections = true;
    boolean cfgPublic = true, showMoreSixteen = false;
  }

  static class Entry {
    int id, userId, j730, j1000, j1800, jAfter, reading;
    String date, sleep, wakeUp;
    boolean kirtan, exercise, service, lections;
  }

  static class Token {
    final int userId;
    final long expires;

    Token(int userId, long expires) {
      this.userId = userId;
      this.expires = expires;
    }
  }

  /** A refused call: HTTP status and the one error of the reply. */
  static class Refused extends Exception {
    final int status;
    final String code;

    Refused(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  private PortalStandIn() throws IOException {
    try (Reader r = new InputStreamReader(
        PortalStandIn.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
      mCountries = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("countries");
    }
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/", this::handle);
  }

  /** Binds 127.0.0.1 on a free port and starts serving. */
  public static PortalStandIn start() {
    try {
      PortalStandIn portal = new PortalStandIn();
      portal.mServer.start();
      return portal;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The base URL, http://127.0.0.1:port, for the net.fendevo.portal property. */
  public String url() {
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() {
    mServer.stop(0);
  }

  /** Lifetime of access tokens issued from now on (default one hour). */
  public synchronized void setTokenLifetimeMillis(long millis) {
    mTokenLifetime = millis;
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    int status = 200;
    Object reply;
    try {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
          form(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Authorization"));
    } catch (Refused r) {
      status = r.status;
      reply = errors(r.code, r.getMessage());
    } catch (RuntimeException e) {
      status = 400;
      reply = errors("bad_request", String.valueOf(e.getMessage()));
    }
    boolean image = reply instanceof byte[];
    byte[] bytes = image ? (byte[]) reply : mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Object route(String method, String path, Map<String, String> q, String body, String auth)
      throws Refused {
    String[] p = path.split("/");
    String route = method + " " + path.replaceAll("/\\d+(?=/|\\.png$|$)", "/#");
    switch (route) {
      case "POST /oauth/token": return token(form(body));
      case "POST /api/users": return register(JsonParser.parseString(body).getAsJsonObject());
      case "GET /api/countries": return places(mCountries, null);
      case "GET /api/countries/#/cities": return cities(Integer.parseInt(p[3]), q.get("term"));
      case "GET /avatars/#.png": return avatarPng(user(p[2].replace(".png", "")));
    }
    User me = loggedIn(auth);
    switch (route) {
      case "GET /api/me": return userJson(me);
      case "GET /api/users": return search(q.getOrDefault("term", ""));
      case "PUT /api/users/#/options": return options(own(me, p[3]), JsonParser.parseString(body).getAsJsonObject());
      case "GET /api/users/#/months": return months(user(p[3]), Integer.parseInt(q.get("year")));
      case "GET /api/users/#/totals": return totals(month(user(p[3]), q));
      case "GET /api/users/#/entries": return entries(month(user(p[3]), q));
      case "POST /api/users/#/entries": return addEntry(own(me, p[3]), body);
      case "PUT /api/users/#/entries/#": return setEntry(own(me, p[3]), Integer.parseInt(p[5]), body);
      case "GET /api/entries": return allEntries(q);
    }
    throw new Refused(404, "rest_no_route", "No route for " + method + " " + path);
  }

  // -- Login server ---------------------------------------------------------

  private Object token(Map<String, String> form) throws Refused {
    String grant = form.getOrDefault("grant_type", "");
    Integer userId = null;
    String refresh = null;
    if (grant.equals("password")) {
      String email = form.getOrDefault("username", "").trim().toLowerCase();
      for (User u : mUsers.values()) {
        if (u.email.equals(email) && u.password.equals(form.get("password"))) userId = u.id;
      }
      if (userId == null) throw new Refused(403, "invalid_grant", "Wrong login or password");
      refresh = newToken();
      mRefreshTokens.put(refresh, userId);
    } else if (grant.equals("refresh_token")) {
      refresh = form.getOrDefault("refresh_token", "");
      userId = mRefreshTokens.get(refresh);
      if (userId == null) throw new Refused(403, "invalid_grant", "Unknown refresh token");
    } else {
      throw new Refused(400, "unsupported_grant_type", "Unknown grant_type: " + grant);
    }
    String access = newToken();
    mAccessTokens.put(access, new Token(userId, System.currentTimeMillis() + mTokenLifetime));
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("access_token", access);
    m.put("refresh_token", refresh);
    return m;
  }

  private static String newToken() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  private User loggedIn(String auth) throws Refused {
    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    Token t = mAccessTokens.get(token);
    if (t != null && System.currentTimeMillis() >= t.expires) {
      mAccessTokens.remove(token);
      t = null;
    }
    if (t == null) throw new Refused(401, "json_not_logged_in", "You are not currently logged in.");
    return mUsers.get(t.userId);
  }

  // -- Users ----------------------------------------------------------------

  private Object register(JsonObject o) throws Refused {
    User u = new User();
    u.first = str(o, "first_name", "");
    u.last = str(o, "last_name", "");
    u.spiritual = str(o, "spiritual_name", "");
    u.email = str(o, "email", "").trim().toLowerCase();
    u.password = str(o, "password", "");
    u.country = str(o, "country", "");
    u.city = str(o, "city", "");
    u.birthday = str(o, "birthday", null);
    if (u.first.isEmpty() || u.last.isEmpty() || u.email.isEmpty() || u.password.isEmpty()) {
      throw new Refused(400, "empty_field", "First name, last name, email and password are required");
    }
    for (User other : mUsers.values()) {
      if (other.email.equals(u.email)) {
        throw new Refused(409, "existing_user_email", "Sorry, that email address is already used!");
      }
    }
    u.id = mNextUserId++;
    mUsers.put(u.id, u);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("user_id", u.id);
    return m;
  }

  private User user(String id) throws Refused {
    User u = mUsers.get(Integer.parseInt(id));
    if (u == null) throw new Refused(404, "user_not_found", "No user " + id);
    return u;
  }

  /** The token's user, if the path names that same user. */
  private User own(User me, String id) throws Refused {
    if (me.id != Integer.parseInt(id)) throw new Refused(403, "forbidden", "Only your own data may be changed");
    return me;
  }

  private static String userName(User u) {
    return !u.spiritual.isEmpty() ? u.spiritual : u.first + " " + u.last;
  }

  private static String nicename(User u) {
    return (u.first + "-" + u.last).toLowerCase().replaceAll("[^a-z0-9]+", "-");
  }

  private static String avatar(User u) {
    return "/avatars/" + u.id + ".png";
  }

  /** A 64 px PNG: a filled circle, its hue taken from the user id. */
  private static byte[] avatarPng(User u) {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.getHSBColor(u.id * 0.618f % 1, 0.7f, 0.8f));
    g.fillOval(0, 0, 64, 64);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  private static Map<String, Object> userJson(User u) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("userid", u.id);
    m.put("user_name", userName(u));
    m.put("user_nicename", nicename(u));
    m.put("cfg_public", u.cfgPublic);
    m.put("cfg_showmoresixteen", u.showMoreSixteen);
    m.put("opt_wake", u.wake);
    m.put("opt_service", u.service);
    m.put("opt_exercise", u.exercise);
    m.put("opt_lections", u.lections);
    m.put("opt_sleep", u.sleep);
    m.put("avatar_url", avatar(u));
    return m;
  }

  private Object options(User u, JsonObject o) {
    u.sleep = flag(o, "opt_sleep", u.sleep);
    u.wake = flag(o, "opt_wake", u.wake);
    u.exercise = flag(o, "opt_exercise", u.exercise);
    u.service = flag(o, "opt_service", u.service);
    u.lections = flag(o, "opt_lections", u.lections);
    u.cfgPublic = flag(o, "cfg_public", u.cfgPublic);
    u.showMoreSixteen = flag(o, "cfg_showmoresixteen", u.showMoreSixteen);
    return userJson(u);
  }

  private Object search(String term) {
    term = term.toLowerCase();
    List<Object> found = new ArrayList<>();
    for (User u : mUsers.values()) {
      if (u.spiritual.toLowerCase().contains(term) || u.first.toLowerCase().contains(term)
          || u.last.toLowerCase().contains(term)) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.id);
        m.put("user_name", userName(u));
        m.put("avatar_url", avatar(u));
        found.add(m);
      }
    }
    return found;
  }

  // -- Places ---------------------------------------------------------------

  private Object cities(int country, String term) {
    for (JsonElement c : mCountries) {
      if (c.getAsJsonObject().get("id").getAsInt() == country) {
        return places(c.getAsJsonObject().getAsJsonArray("cities"), term);
      }
    }
    return places(new JsonArray(), null);
  }

  /** {"response": {"count", "items": [{"id", "title"}]}}, titles narrowed by the term. */
  private static Object places(JsonArray all, String term) {
    List<Object> items = new ArrayList<>();
    for (JsonElement e : all) {
      String title = e.getAsJsonObject().get("title").getAsString();
      if (term == null || title.toLowerCase().contains(term.toLowerCase())) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.getAsJsonObject().get("id").getAsInt());
        m.put("title", title);
        items.add(m);
      }
    }
    Map<String, Object> response = new LinkedHashMap<>();
    response.put("count", items.size());
    response.put("items", items);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("response", response);
    return m;
  }

  // -- Entries --------------------------------------------------------------

  /** Reads the JSON that SadhanaEntry writes into a new, unsaved entry. */
  private static Entry readEntry(int userId, String body) throws Refused {
    JsonObject o = JsonParser.parseString(body).getAsJsonObject();
    Entry e = new Entry();
    e.userId = userId;
    try {
      e.date = LocalDate.parse(str(o, "entrydate", "")).toString();
    } catch (DateTimeParseException x) {
      throw new Refused(400, "invalid_entry_date", "entrydate must be yyyy-MM-dd");
    }
    e.j730 = num(o, "jcount_730");
    e.j1000 = num(o, "jcount_1000");
    e.j1800 = num(o, "jcount_1800");
    e.jAfter = num(o, "jcount_after");
    e.reading = num(o, "reading");
    e.kirtan = flag(o, "kirtan", false);
    e.sleep = str(o, "opt_sleep", null);
    e.wakeUp = str(o, "opt_wake_up", null);
    e.exercise = flag(o, "opt_exercise", false);
    e.service = flag(o, "opt_service", false);
    e.lections = flag(o, "opt_lections", false);
    return e;
  }

  private Entry find(int userId, String date) {
    for (Entry e : mEntries.values()) {
      if (e.userId == userId && e.date.equals(date)) return e;
    }
    return null;
  }

  private Object addEntry(User me, String body) throws Refused {
    Entry e = readEntry(me.id, body);
    Entry same = find(me.id, e.date);
    e.id = same != null ? same.id : mNextEntryId++;
    mEntries.put(e.id, e);
    return entryId(e.id);
  }

  private Object setEntry(User me, int entryId, String body) throws Refused {
    Entry old = mEntries.get(entryId);
    if (old == null) throw new Refused(404, "entry_not_found", "No entry " + entryId);
    if (old.userId != me.id) throw new Refused(403, "forbidden", "Only your own entries may be changed");
    Entry e = readEntry(me.id, body);
    Entry same = find(me.id, e.date);
    if (same != null && same != old) throw new Refused(409, "existing_entry_date", "Another entry has that date");
    e.id = entryId;
    mEntries.put(e.id, e);
    return entryId(e.id);
  }

  private static Object entryId(int id) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("entry_id", id);
    return m;
  }

  /** The user's entries of the human month in q, by date. */
  private List<Entry> month(User u, Map<String, String> q) {
    String prefix = String.format("%04d-%02d-", Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")));
    List<Entry> found = new ArrayList<>();
    for (Entry e : mEntries.values()) {
      if (e.userId == u.id && e.date.startsWith(prefix)) found.add(e);
    }
    found.sort(Comparator.comparing((Entry e) -> e.date));
    return found;
  }

  private Object months(User u, int year) {
    TreeSet<Integer> months = new TreeSet<>();
    String prefix = String.format("%04d-", year);
    for (Entry e : mEntries.values()) {
      if (e.userId == u.id && e.date.startsWith(prefix)) {
        months.add(Integer.parseInt(e.date.substring(5, 7)));
      }
    }
    return months;
  }

  private static Object totals(List<Entry> entries) {
    int japa = 0, minutes = 0, kirtan = 0;
    for (Entry e : entries) {
      japa += e.j730 + e.j1000 + e.j1800 + e.jAfter;
      minutes += e.reading;
      if (e.kirtan) kirtan++;
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("japa", japa);
    m.put("reading", String.format("%d:%02d", minutes / 60, minutes % 60));
    m.put("kirtan", entries.isEmpty() ? 0 : kirtan * 100 / entries.size());
    return m;
  }

  private static Object entries(List<Entry> entries) {
    List<Object> items = new ArrayList<>();
    for (Entry e : entries) items.add(entryJson(e));
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("entries", items);
    return m;
  }

  /** An entry as UserSadhanaEntry reads it: numbers and flags as strings. */
  private static Map<String, Object> entryJson(Entry e) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", e.id);
    m.put("user_id", e.userId);
    m.put("date", e.date);
    m.put("day", String.valueOf(Integer.parseInt(e.date.substring(8))));
    m.put("jcount_730", String.valueOf(e.j730));
    m.put("jcount_1000", String.valueOf(e.j1000));
    m.put("jcount_1800", String.valueOf(e.j1800));
    m.put("jcount_after", String.valueOf(e.jAfter));
    m.put("reading", String.valueOf(e.reading));
    m.put("kirtan", e.kirtan ? "1" : "0");
    m.put("opt_sleep", e.sleep);
    m.put("opt_wake_up", e.wakeUp);
    m.put("opt_exercise", e.exercise ? "1" : "0");
    m.put("opt_service", e.service ? "1" : "0");
    m.put("opt_lections", e.lections ? "1" : "0");
    return m;
  }

  private Object allEntries(Map<String, String> q) {
    int page = Math.max(1, Integer.parseInt(q.getOrDefault("page_num", "1")));
    String country = q.getOrDefault("country", ""), city = q.getOrDefault("city", "");
    List<Entry> found = new ArrayList<>();
    for (Entry e : mEntries.values()) {
      User u = mUsers.get(e.userId);
      if ((country.isEmpty() || country.equalsIgnoreCase(u.country))
          && (city.isEmpty() || city.equalsIgnoreCase(u.city))) {
        found.add(e);
      }
    }
    found.sort(Comparator.comparing((Entry e) -> e.date).thenComparing(e -> e.id).reversed());
    List<Object> items = new ArrayList<>();
    for (Entry e : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
      User u = mUsers.get(e.userId);
      Map<String, Object> m = entryJson(e);
      m.put("user_nicename", nicename(u));
      m.put("spiritual_name", u.spiritual);
      m.put("karmic_name", u.first + " " + u.last);
      m.put("avatarUrl", avatar(u));
      m.put("country", u.country);
      m.put("city", u.city);
      items.add(m);
    }
    Map<String, Object> filter = new LinkedHashMap<>();
    filter.put("country", country);
    filter.put("city", city);
    filter.put("page_num", page);
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("entries", items);
    m.put("total_found", found.size());
    m.put("filter", filter);
    return m;
  }

  // -- Helpers --------------------------------------------------------------

  private static Object errors(String code, String message) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("message", message);
    List<Object> list = new ArrayList<>();
    list.add(m);
    return list;
  }

  /** Decodes a form body or query string; null gives an empty map. */
  private static Map<String, String> form(String s) {
    Map<String, String> m = new HashMap<>();
    if (s == null || s.isEmpty()) return m;
    for (String pair : s.split("&")) {
      int i = pair.indexOf('=');
      String key = i < 0 ? pair : pair.substring(0, i);
      String value = i < 0 ? "" : pair.substring(i + 1);
      m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return m;
  }

  private static String str(JsonObject o, String key, String def) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? def : e.getAsString();
  }

  private static int num(JsonObject o, String key) {
    String s = str(o, key, "");
    return s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
  }

  /** 1, "1", true and "true" are true; an absent key keeps def. */
  private static boolean flag(JsonObject o, String key, boolean def) {
    String s = str(o, key, null);
    return s == null ? def : s.equals("1") || s.equalsIgnoreCase("true");
  }
}
