/*
 * Builds the intents that send each request to MainService. Every builder targets that service
 * with its own action string, carries its arguments as extras keyed by the Extra constants and
 * includes a ResultReceiver under RR for the reply. Model objects travel as JSON strings rather
 * than as the objects themselves.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.flexbyte.utils.Log;
import com.google.gson.Gson;

import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.UserOptions;
import net.fendevo.models.UserRegister;

/**
 * Intent launcher helpers for main service
 */
@SuppressWarnings("WeakerAccess")
class MainIntents {

    /**
     * Each of these twelve actions is set by exactly one builder below.
     */
    static final String ACTION_SIGNIN = "net.fendevo.app.ACTION_SIGNIN";
    static final String ACTION_SAVEENTRY = "net.fendevo.app.ACTION_SAVEENTRY";
    static final String ACTION_LAUNCH = "net.fendevo.app.ACTION_LAUNCH";
    static final String ACTION_GETME = "net.fendevo.app.ACTION_GETME";
    static final String ACTION_SAVEPROFILE = "net.fendevo.app.ACTION_SAVEPROFILE";
    static final String ACTION_ALLSADHANAENTRIES = "net.fendevo.app.ACTION_ALLSADHANAENTRIES";
    static final String ACTION_USERSADHANA = "net.fendevo.app.ACTION_USERSADHANA";
    static final String ACTION_SEARCHUSERS = "net.fendevo.app.ACTION_SEARCHUSERS";
    static final String ACTION_ALLTIMESADHANA = "net.fendevo.app.ACTION_ALLTIMESADHANA";
    static final String ACTION_GETCOUNTRIES = "net.fendevo.app.ACTION_GETCOUNTRIES";
    static final String ACTION_GETCITIES = "net.fendevo.app.ACTION_GETCITIES";
    static final String ACTION_REGISTER = "net.fendevo.app.ACTION_REGISTER";

    /**
     * Naming MainService.class makes this an explicit intent, so only that service receives it,
     * whatever the action.
     */
    private static Intent newIntent(Context context, String action) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        return intent;
    }

    static Intent createSignIn(
            Context context,
            String login,
            String password,
            ResultReceiver rr) {

        Intent intent = newIntent(context, ACTION_SIGNIN);
        intent.putExtra(LOGIN, login);
        intent.putExtra(PASSWORD, password);
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent createGetMe(
            Context context,
            ResultReceiver rr) {

        Intent intent = newIntent(context, ACTION_GETME);
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent createLaunch(Context context, ResultReceiver resultReceiver) {
        Intent intent = newIntent(context, ACTION_LAUNCH);
        intent.putExtra(RR, resultReceiver);
        return intent;
    }

    static Intent createSaveEntry(Context context, SadhanaEntry entry, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_SAVEENTRY);
        // The entry is serialised with a fresh Gson, so ENTRY holds a JSON string rather than the
        // object.
        intent.putExtra(ENTRY, new Gson().toJson(entry));
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent createSaveProfile(Context context, UserOptions user, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_SAVEPROFILE);
        intent.putExtra(USER, new Gson().toJson(user));
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent createAllSadhanaEntries(Context context,
                                          AllSadhanaFilter filter,
                                          ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_ALLSADHANAENTRIES);
        intent.putExtra(SADHANA_FILTER, new Gson().toJson(filter));
        intent.putExtra(RR, rr);
        return intent;
    }

    /**
     * month goes in as given; MainFragment.queryAll passes the zero-based Calendar.MONTH value,
     * and the reply is matched against that same value.
     */
    static Intent createUserSadhana(Context context, int userId, int year, int month, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_USERSADHANA);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(YEAR, year);
        intent.putExtra(MONTH, month);
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent searchUsers(Context context, String q, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_SEARCHUSERS);
        intent.putExtra(SEARCH_TERM, q);
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent createAllTimeSadhana(Context context, int userId, int page, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_ALLTIMESADHANA);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(PAGE, page);
        intent.putExtra(RR, rr);
        return intent;
    }

    static Intent getCountries(Context context, ResultReceiver rr) {
        Intent intent = newIntent(context, ACTION_GETCOUNTRIES);
        intent.putExtra(RR, rr);
        return intent;
    }

    /**
     * query must be non-null, since isEmpty is called on it, and an empty query is stored as a
     * null CITY_TERM. countryId is a boxed Integer, so putExtra takes the Serializable overload
     * and a null id stays null instead of failing to unbox.
     */
    static Intent getCities(Context context, ResultReceiver rr,
                            Integer countryId, String query) {
        Intent intent = newIntent(context, ACTION_GETCITIES);
        intent.putExtra(RR, rr);
        intent.putExtra(COUNTRY_CODE, countryId);
        intent.putExtra(CITY_TERM, query.isEmpty() ? null : query);

        Log.d("-- getCities: ", countryId);

        return intent;
    }

    public static Intent registerUser(Context context, ResultReceiver rr, UserRegister user) {
        Intent intent = newIntent(context, ACTION_REGISTER);
        intent.putExtra(RR, rr);
        // Uses GsonUtils rather than a new Gson, unlike the other builders here.
        intent.putExtra(USER, GsonUtils.toJson(user));
        return intent;
    }
}
