/*
 * Runs each started intent on one background thread, sends it by action to a handler method that
 * calls the REST or login client, and reports back through the ResultReceiver found in the intent
 * under RR. The REST client's authorization is shared state, kept in step with the token held by
 * the Me singleton: onCreate seeds it, and sign-in, token refresh and re-login replace it. Saving
 * an entry and fetching the profile react to a failed call by refreshing the token, or logging in
 * again with stored credentials, and then retry once. Errors are shown as toasts posted to the
 * main thread. Me must already exist when the service is created, because onCreate reads from it.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.flexbyte.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.fendevo.api.SadhanaCallback;
import net.fendevo.api.SadhanaLoginClient;
import net.fendevo.api.SadhanaReply;
import net.fendevo.api.SadhanaRestClient;
import net.fendevo.models.AccessToken;
import net.fendevo.models.AllSadhanaEntriesResponse;
import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.CityEntriesResponse;
import net.fendevo.models.CountryEntriesResponse;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaEntryResponse;
import net.fendevo.models.SadhanaError;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserInfo;
import net.fendevo.models.UserOptions;
import net.fendevo.models.UserRegister;
import net.fendevo.models.UserRegisterReply;
import net.fendevo.models.UserSadhanaEntriesResponse;
import net.fendevo.models.UserSadhanaFilter;
import net.fendevo.models.UserTotals;
import net.fendevo.models.UserTotalsEntry;

import okhttp3.Response;

public class MainService extends Service {
  /**
   * Both are written in onCreate and read later by onStartCommand and onDestroy, which may run on
   * other threads.
   */
  private volatile Looper mServiceLooper;
  private volatile ServiceHandler mServiceHandler;

  final SadhanaRestClient mRestClient = new SadhanaRestClient();
  final SadhanaLoginClient mLoginClient = new SadhanaLoginClient();
  /**
   * Bound to the main looper so that showToast can post UI work from the worker thread.
   */
  Handler mHandler;

  // Handler that receives messages from the thread
  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // msg.obj is the intent that onStartCommand stored in the message.
      onHandleIntent((Intent)msg.obj);
      // Stops once the last intent started is handled.
      stopSelf(msg.arg1);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // A single worker thread means intents are handled one at a time, in arrival order, so token
    // refreshes and REST calls never overlap inside this service.
    HandlerThread thread = new HandlerThread("Service[" + MainService.class.getName() + "]");
    thread.start();

    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(mServiceLooper);
    Log.d("-- MainService.onCreate: ", Me.getInstance().getUser());

    mHandler = new Handler(getMainLooper());

    // Seeds the client with the stored token so that requests made before any sign-in still carry
    // it.
    mRestClient.setAuthorization(Me.getInstance().getAccessToken());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("-- MainService.onDestroy");
    // Quitting the looper ends the worker thread, and intents still queued are discarded
    // unhandled.
    mServiceLooper.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Started-only service; binding is not supported.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Message msg = mServiceHandler.obtainMessage();
    // arg1 carries the start id so that handleMessage can call stopSelf(startId) for exactly this
    // request.
    msg.arg1 = startId;
    msg.obj = intent;
    mServiceHandler.sendMessage(msg);
    return START_NOT_STICKY;
  }

  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    // Intents with no action, or with an action not listed below, are dropped without a reply, but
    // the handler still calls stopSelf for them.
    if (action == null) return;

    switch (action) {
      case MainIntents.ACTION_LAUNCH:
        actionLaunch(intent);
        break;
      case MainIntents.ACTION_SAVEENTRY:
        actionSaveEntry(intent);
        break;
      case MainIntents.ACTION_SIGNIN:
        actionSignIn(intent);
        break;
      case MainIntents.ACTION_GETME:
        actionGetMe(intent);
        break;
      case MainIntents.ACTION_ALLSADHANAENTRIES:
        actionAllSadhanaEntries(intent);
        break;
      case MainIntents.ACTION_SAVEPROFILE:
        actionSaveProfile(intent);
        break;
      case MainIntents.ACTION_USERSADHANA:
        actionUserSadhana(intent);
        break;
      case MainIntents.ACTION_REGISTER:
        actionRegister(intent);
        break;
      case MainIntents.ACTION_SEARCHUSERS:
        actionSearchUsers(intent);
        break;
      case MainIntents.ACTION_ALLTIMESADHANA:
        actionAllTimeSadhana(intent);
        break;
      case MainIntents.ACTION_GETCOUNTRIES:
        actionGetCountries(intent);
        break;
      case MainIntents.ACTION_GETCITIES:
        actionGetCities(intent);
        break;
    }
  }

  /**
   * On failure it toasts the first server error and sends an empty bundle, so the receiver sees no
   * USER_ID. On success it stores the credentials in Me and saves them; save removes the password
   * key, so the password is kept only in memory.
   */
  private void actionRegister(Intent intent) {
    UserRegister user = GsonUtils.fromJson(intent.getStringExtra(USER), UserRegister.class);
    Bundle data = new Bundle();

    SadhanaReply<UserRegisterReply> reply = mRestClient.registration(user);
    if (reply.isNull()) {
      showToast(reply.errors());
    } else {
      data.putInt(USER_ID, reply.get().getUserId());
      Me.getInstance().setCredentials(user.email, user.password).save(getApplicationContext());
    }

    // A reply is sent in both outcomes.
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_REGISTER, data);
  }

  private void actionGetCities(Intent intent) {
    String language = Locale.getDefault().getLanguage();
    Log.d("-- language: ", language);
    // A missing country extra becomes 0; the language is the device's ISO language code, for
    // example "en".
    int country = intent.getIntExtra(COUNTRY_CODE, 0);
    String term = intent.getStringExtra(CITY_TERM);
    Log.d("-- country: ", country, " ", term);

    SadhanaReply<CityEntriesResponse> reply = mRestClient.getCities(country, language, term);
    CityEntriesResponse response = reply.get();
    // An error only adds a toast; the response is forwarded to the receiver either way.
    if (reply.isNull()) showToast(reply.errors());
    Log.d("-- actionGetCities: ", response);
    Bundle data = new Bundle();
    data.putString(CITY_ENTRIES, GsonUtils.toJson(response));
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_GETCITIES, data);
  }

  private void actionGetCountries(Intent intent) {
    String language = Locale.getDefault().getLanguage();
    SadhanaReply<CountryEntriesResponse> reply = mRestClient.getCountries(language);
    CountryEntriesResponse response = reply.get();
    // As with cities, an error adds a toast but the reply is still sent.
    if (reply.isNull()) showToast(reply.errors());

    Bundle data = new Bundle();
    data.putString(COUNTRY_ENTRIES, GsonUtils.toJson(response));
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_GETCOUNTRIES, data);
  }

  private void actionAllTimeSadhana(Intent intent) {
    int userId = intent.getIntExtra(USER_ID, 0);
    // PAGE counts years back from the current year: page 0 is the current year and page 1 the year
    // before.
    int year = intent.getIntExtra(PAGE, 0);
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    year = currentYear - year;

    int[] months = mRestClient.getMonths(userId, year);
    Log.d("-- actionAllTimeSadhana: ", year, " ", months);

    List<UserTotalsEntry> entries = new ArrayList<>();
    // Walks the month array from its end to its start, so entries come out in the reverse of the
    // server's order. Months whose totals fail to load are skipped rather than reported.
    for (int i = months.length - 1; i >= 0; i--) {
      int month = months[i];

      SadhanaReply<UserTotals> totalsReply = mRestClient.getTotal(userId, year, month);
      if (totalsReply.get() != null) {
        UserTotalsEntry e = new UserTotalsEntry();
        e.setTotals(totalsReply.get());
        e.setYear(year);
        // The server uses human month numbers, and the entry stores the 0–11 form that the intents
        // use.
        e.setMonth(SadhanaUtils.fromHumanMonth(month));
        entries.add(e);
      }
    }

    Bundle data = new Bundle();
    data.putString(USER_TOTALS, GsonUtils.toJson(entries));
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_ALLTIMESADHANA, data);
  }

  private void actionSearchUsers(Intent intent) {
    String term = intent.getStringExtra(SEARCH_TERM);
    // A failed search adds no toast; the serialized result of get() is sent as it is.
    SadhanaReply<List<UserInfo>> info = mRestClient.getUsersByTerm(term);
    Bundle data = new Bundle();
    data.putString(SEARCH_ENTRIES, GsonUtils.toJson(info.get()));
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_SEARCHUSERS, data);
  }

  private void actionUserSadhana(Intent intent) {
    Log.d("-- actionAllSadhanaEntries: ", intent);
    int userId = intent.getIntExtra(USER_ID, 0);
    int year = intent.getIntExtra(YEAR, 0);
    int month = intent.getIntExtra(MONTH, 0);
    // Months must be zero-based. An out-of-range value throws before any network call, and no
    // reply is sent.
    if (month < 0 || month > 11) {
      throw new IllegalArgumentException("Month argument must be from 0 to 11");
    }
    // Converted to the server's numbering for both requests. The reply converts it back, so the
    // caller gets the same numbering it sent.
    month = SadhanaUtils.toHumanMonth(month);

    SadhanaReply<UserTotals> totals = mRestClient.getTotal(userId, year, month);
    // A totals error only shows a generic toast. The entries are still fetched, and both are sent
    // together.
    if (totals.errors() != null) {
      showToast(R.string.unknown_server_error, Toast.LENGTH_LONG);
      Log.e("-- getTotal: ", totals.errors());
    }

    UserSadhanaFilter filter = new UserSadhanaFilter();
    filter.setYear(year);
    filter.setMonth(month);
    SadhanaReply<UserSadhanaEntriesResponse> reply = mRestClient.getUserSadhanaEntries(userId, filter);

    Bundle data = new Bundle();
    data.putInt(USER_ID, userId);
    data.putString(USER_ENTRIES, GsonUtils.toJson(reply.get()));
    data.putString(USER_TOTALS, GsonUtils.toJson(totals.get()));
    data.putInt(YEAR, year);
    data.putInt(MONTH, SadhanaUtils.fromHumanMonth(month));
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_USERSADHANA, data);
  }

  private void actionAllSadhanaEntries(Intent intent) {
    Log.d("-- actionAllSadhanaEntries: ", intent);
    String filter = intent.getStringExtra(SADHANA_FILTER);
    AllSadhanaFilter f = GsonUtils.fromJson(filter, AllSadhanaFilter.class);
    SadhanaReply<AllSadhanaEntriesResponse> reply = mRestClient.getAllSadhanaEntries(f);

    // An empty string marks failure, so the receiver can tell a missing result from an empty one.
    String entries = "";
    if (reply.get() != null) {
      entries = GsonUtils.toJson(reply.get());
    }

    Bundle data = new Bundle();
    data.putString(SADHANA_ENTRIES, entries);
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_ALLSADHANAENTRIES, data);
  }

  private void actionSaveProfile(Intent intent) {
    Log.d("-- actionSaveProfile: ", intent);
    String data = intent.getStringExtra(USER);
    UserOptions options = GsonUtils.fromJson(data, UserOptions.class);
    // Me.getUserId dereferences the current user, so this action needs a signed-in user.
    SadhanaReply<SadhanaUser> reply = mRestClient.setOptions(Me.getUserId(), options);
    if (reply.get() != null) {
      Me.getInstance().setUser(reply.get()).save(getApplicationContext());
      Log.d("-- actionSaveProfile reply: ", reply.get());
    } else {
      Log.d("-- actionSaveProfile failed: ", reply.errors());
    }

    ResultReceiver rr = intent.getParcelableExtra(RR);
    // The reply is always empty. The receiver reads Me to learn whether the profile changed.
    rr.send(REPLY_PROFILE, Bundle.EMPTY);
  }

  private void actionSaveEntry(Intent intent) {
    Log.d("-- actionSaveEntry: ", intent);
    String entry = intent.getStringExtra(ENTRY);
    SadhanaEntry se = GsonUtils.fromJson(entry, SadhanaEntry.class);

    SadhanaEntryResponse response = querySaveEntry(Me.getUserId(), se);
    Log.d("-- actionSaveEntry: response: ", response);

    if (response != null) {
      se.setId(response.getId());
      showToast(R.string.success_save, Toast.LENGTH_SHORT);
    }

    ResultReceiver rr = intent.getParcelableExtra(RR);
    Bundle data = new Bundle();
    // ENTRY_ID is the server id on success and 0 when both save attempts failed.
    data.putInt(ENTRY_ID, response != null ? response.getId() : 0);
    rr.send(REPLY_SAVEENTRY, data);
  }

  private SadhanaEntryResponse querySaveEntry(int userId, SadhanaEntry se) {
    SadhanaReply<SadhanaEntryResponse> reply;
    // An id of null or 0 means the entry is new and is added; any other id updates the existing
    // entry.
    boolean needNewEntry = (se.getId() == null || se.getId() == 0);

    Log.d("-- querySaveEntry: ", se);
    if (needNewEntry) {
      reply = mRestClient.addSadhanaEntry(userId, se);
    } else {
      reply = mRestClient.setSadhanaEntry(userId, se);
    }

    // The first failure is treated as a possibly expired token: refresh it, then repeat the same
    // add or update once. A second failure is toasted, and the method returns null.
    if (reply.isNull()) {
      Log.d("-- querySaveEntry errors: ", reply.errors());
      refreshToken();
      if (needNewEntry) {
        reply = mRestClient.addSadhanaEntry(userId, se);
      } else {
        reply = mRestClient.setSadhanaEntry(userId, se);
      }
      if (reply.isNull()) {
        showToast(reply.errors());
      }
    }
    return reply.get();
  }

  private void actionSignIn(Intent intent) {
    final String login = intent.getStringExtra(LOGIN);
    final String password = intent.getStringExtra(PASSWORD);
    final ResultReceiver rr = intent.getParcelableExtra(RR);

    // accessToken runs synchronously on this thread, so the callback fires before this method
    // returns.
    accessToken(login, password, new SadhanaCallback<AccessToken>() {
      @Override
      public void success(AccessToken token) {
        Log.d("-- actionSignIn.success");
        mRestClient.setAuthorization(token.getAccessToken());
        // The result of save is only logged.
        Log.d("-- actionSignIn.saved: ", Me.getInstance().
            setCredentials(login, password).setAccessToken(token).save(getApplicationContext()));

        SadhanaUser me = queryGetMe();
        if (me != null) {
          Me.getInstance().setUser(me);
        }
        Log.d("-- actionSignIn.me: ", Me.getInstance().getUser());

        Bundle data = new Bundle();
        // SIGNIN is true only if the profile was also fetched, so a valid token paired with a
        // failed profile request still reports false.
        data.putBoolean(SIGNIN, me != null);
        rr.send(REPLY_SIGNIN, data);
      }

      @Override
      public void failure() {
        Log.d("-- actionSignIn.failure");

        Bundle data = new Bundle();
        data.putBoolean(SIGNIN, false);
        rr.send(REPLY_SIGNIN, data);
      }
    });
  }

  private void actionGetMe(Intent intent) {
    Log.d("-- actionGetMe: ", intent);
    SadhanaUser me = queryGetMe();
    if (me != null) {
      Me.getInstance().setUser(me);
    }

    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_GETME, Bundle.EMPTY);
  }

  private SadhanaUser queryGetMe() {
    // Re-syncs the client with Me first, because Me's token may have changed since the client was
    // last set.
    mRestClient.setAuthorization(Me.getInstance().getAccessToken());
    SadhanaReply<SadhanaUser> reply = mRestClient.getMe();
    if (reply.get() != null) return reply.get();
    Log.d("-- queryGetMe: ", reply.errors());
    // A first error code of json_not_logged_in ends the attempt with a sign-in toast and no retry.
    // Other errors are toasted and then fall through to a token refresh and a single retry, which
    // also happens when the error list is empty.
    if (reply.errors().size() > 0) {
      SadhanaError error = reply.errors().get(0);
      if (error.getCode().equals("json_not_logged_in")) {
        showToast(R.string.signin_error, Toast.LENGTH_SHORT);
        return null;
      } else {
        showToast(reply.errors());
      }
    }

    refreshToken();
    // Returns null if the retry also fails.
    return mRestClient.getMe().get();
  }

  private void actionLaunch(Intent intent) {
    Log.d("-- actionLaunch: ", intent);
    ResultReceiver rr = intent.getParcelableExtra(RR);
    rr.send(REPLY_LAUNCH, Bundle.EMPTY);
  }

  /**
   * The login call is synchronous. HTTP 200 parses the token, stores and persists it in Me, then
   * calls success; any other status or any exception, such as a network or parse error, calls
   * failure.
   */
  private void accessToken(final String login, final String password,
                           final SadhanaCallback<AccessToken> callback) {
    try {
      Response response = mLoginClient.accessToken(login, password);
      String body = response.body().string();
      Log.d("-- onResponse: code: ", response.code());
      if (response.code() == 200) {
        AccessToken token = GsonUtils.fromJson(body, AccessToken.class);
        Me.getInstance().setAccessToken(token).save(getApplicationContext());
        callback.success(token);
      } else {
        callback.failure();
      }
    } catch (Exception e) {
      Log.d("-- accessToken: exception: ", e.getMessage());
      callback.failure();
    }
  }

  /**
   * Logs in again with the stored credentials, but only when Me holds a user with a non-zero id.
   * Failure is ignored, so the client keeps its previous authorization.
   */
  private void accessToken() {
    if (!Me.isLogged()) return;
    Log.d("-- accessToken");
    accessToken(Me.getInstance().getLogin(), Me.getInstance().getPassword(), new SadhanaCallback<AccessToken>() {
      @Override
      public void success(AccessToken token) {
        Log.d("-- accessToken.success");
        mRestClient.setAuthorization(token.getAccessToken());
      }

      @Override
      public void failure() {
      }
    });
  }

  private void refreshToken() {
    Log.d("-- refreshToken");
    String refreshToken = Me.getInstance().getRefreshToken();
    // With no refresh token stored, it goes straight to a full login.
    if (refreshToken == null) {
      accessToken();
      return;
    }

    // try-with-resources closes the response. A non-200 status is thrown into the catch, so a
    // rejected refresh and an I/O error both fall back to a full login.
    try (Response response = mLoginClient.refreshToken(refreshToken)) {
      Log.d("-- refreshToken: ", response);

      if (response.code() == 200) {
        AccessToken token = GsonUtils.fromJson(response.body().string(), AccessToken.class);
        Log.d("-- refreshToken: token received");
        Me.getInstance().setAccessToken(token).save(getApplicationContext());
        mRestClient.setAuthorization(token.getAccessToken());
      } else {
        throw new IllegalAccessException("response code is not 200");
      }
    } catch(Exception e) {
      Log.d("-- refreshToken: exception: ", e.getMessage());
      accessToken();
    }
  }

  private void showToast(final String errorMessage, final int duration) {
    // Callers run on the worker thread, so the toast is posted to the main looper.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), errorMessage, duration).show();
      }
    });
  }

  private void showToast(int id, int duration) {
    showToast(getString(id), duration);
  }

  private void showToast(List<SadhanaError> errors) {
    // An empty list gives a generic message. Otherwise only the first error's code and message
    // fill the server_error format, and the full list is logged.
    if (errors.size() < 1) {
      showToast(R.string.unknown_server_error, Toast.LENGTH_LONG);
    } else {
      SadhanaError e = errors.get(0);
      showToast(String.format(getString(R.string.server_error), e.getCode(), e.getMessage()), Toast.LENGTH_LONG);
      Log.e("-- errors: ", errors);
    }
  }
}
