/*
 * Drives the app's main screen: a login form, today's japa, reading and kirtan figures, the
 * current month's totals, and a country and city filter for the shared sadhana list. Clicks and
 * typing are passed to getMainController(). Its replies come back through onReceiveResult, keyed
 * by reply code, and redraw the today and month groups, the login form and which buttons are
 * enabled. mEntryToday is filled from the user-sadhana reply and handed on when today's entry is
 * opened. mCountryId is set by the country picker and read by the city picker. The view fields
 * come from ButterKnife.bind in onCreateView, so every method that uses them needs that call to
 * have run first.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flexbyte.utils.Log;
import com.google.android.gms.common.AccountPicker;

import java.util.Calendar;

import net.fendevo.api.ServiceResultReceiver;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.UserSadhanaEntriesResponse;
import net.fendevo.models.UserTotals;
import net.fendevo.views.JapaProgressView;

/**
 * Main window fragment.
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = "main";

    @BindView(R.id.group_sadhana_today) View mSadhanaToday;
    @BindView(R.id.group_sadhana_total) View mSadhanaTotal;
    @BindView(R.id.login_layout) View mLoginGroup;
    @BindView(R.id.input_login) EditText mLogin;
    @BindView(R.id.input_password) EditText mPassword;
    @BindView(R.id.japa_progress) JapaProgressView mJapaProgress;

    @BindView(R.id.sadhana_filter_country) Button mCountry;

    /**
     * Today's entry for the signed-in user, either found in the month reply or newly created when
     * that reply has none for today. It stays null until the first matching reply arrives, and
     * showSadhanaToday passes that null on if it is opened before then.
     */
    private SadhanaEntry mEntryToday;
    /**
     * The country id from this screen's country reply; the city screen lists that country's cities.
     */
    private Integer mCountryId;

    public MainFragment() {
    }

    /**
     * Gives the fragment an empty arguments bundle; nothing is read from it here.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // Fills the @BindView fields through MainFragment_ViewBinding and wires the
        // forgot-password click; every view field used below is null before this call.
        ButterKnife.bind(this, v);

        // This is only a first guess from local state; the REPLY_LAUNCH reply later shows or hides
        // the group again.
        if (Me.isLogged()) {
            // Hide login group if we have logged user
            mLoginGroup.setVisibility(View.GONE);
        }

        // Starts the progress view from a reset maximum before any counts arrive;
        // updateSadhanaToday resets it again after each redraw.
        mJapaProgress.resetMaxCount();

        // One listener serves all of these ids and dispatches on the clicked view's id;
        // forgot_password is wired by the binding class instead.
        v.findViewById(R.id.sadhana_today).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sadhana_my_all).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sadhana_list).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sign_in).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sign_up).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.show_password).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sadhana_filter_country).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sadhana_filter_city).setOnClickListener(mOnClickListener);

        // A saved country filter relabels the button; with none, the button keeps its layout text
        // until updateSadhanaAll sets the all-countries label.
        String country = Me.getAllSadhanaFilter().getCountry();

        Log.d("-- selected country: ", country);
        if (country != null && !country.isEmpty()) {
            mCountry.setText(country);
        }

        Me me = Me.getInstance();

        // A saved login is prefilled; with no saved login, touching the field opens the account
        // picker instead of the keyboard.
        if (me.getLogin() != null && !me.getLogin().isEmpty()) {
            mLogin.setText(me.getLogin(), TextView.BufferType.EDITABLE);
        } else {
            mLogin.setOnTouchListener(mOnTouchListener);
        }

        mLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the picker tied to an empty field: clearing the text reattaches the touch
            // listener, and typing any character removes it so touches behave normally.
            @Override
            public void afterTextChanged(Editable s) {
                mLogin.setOnTouchListener(s.length() == 0 ? mOnTouchListener : null);
            }
        });

        // The stored password is restored only when a login is stored, even an empty one.
        if (me.getLogin() != null) {
            mPassword.setText(me.getPassword(), TextView.BufferType.EDITABLE);
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the touch listener uses to start the account picker; any other
        // result is ignored here.
        if (requestCode != 1) {
            return;
        }

        // A picked account fills the field with its name and drops the picker listener; a cancel
        // falls back to typing by focusing the field and showing the keyboard.
        if (resultCode == Activity.RESULT_OK) {
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            mLogin.setText(email);
            mLogin.setOnTouchListener(null);
        } else {
            mLogin.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void onDataChanged() {
        // Refetches the current month and refreshes the country label; this also runs after each
        // saved entry through REPLY_SAVEENTRY.
        queryAll();
        updateSadhanaAll();

        Log.d("-- main.onDataChanged");
    }

    @Override
    public void onReceiveResult(int resultCode, final Bundle resultData) {
        Log.d("-- main.onReceiveResult: ", resultData);

        switch (resultCode) {
            case REPLY_REGISTER:
                // A non-zero USER_ID marks a successful registration, and the new credentials are
                // read back from Me into the form; a zero id leaves the form as it was.
                if (resultData.getInt(USER_ID, 0) != 0) {
                    mLogin.setText(Me.getInstance().getLogin());
                    mPassword.setText(Me.getInstance().getPassword());
                }
                break;
            case REPLY_SIGNIN:
                // On success the login group hides and the month is fetched; on failure the
                // sign-in and sign-up buttons, disabled in signIn, are enabled again.
                if (resultData.getBoolean(SIGNIN)) {
                    signInSuccess();
                } else {
                    signInFailure();
                }
                break;
            // When logged out, the login form shows, the today and month buttons are disabled and
            // the month totals show zeros. When logged in, the login form is hidden and the month
            // is fetched.
            case REPLY_LAUNCH:
                if (!Me.isLogged()) {
                    mLoginGroup.setVisibility(View.VISIBLE);
                    mLoginGroup.requestFocus();
                    updateAccess();
                    updateSadhanaMonth(null);
                } else {
                    mLoginGroup.setVisibility(View.GONE);
                    queryAll();
                }
                break;
            case REPLY_USERSADHANA:
                // The month data is drawn first, then the today and month buttons are enabled or
                // disabled from the current login state.
                updateUserSadhana(resultData);
                updateAccess();
                break;
            case REPLY_SAVEENTRY:
                onDataChanged();
                break;
        }
    }

    /**
     * An id not listed in the switch falls through and does nothing.
     */
    View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.sadhana_today:
                showSadhanaToday();
                break;
            case R.id.sadhana_my_all:
                showSadhanaMyList();
                break;
            case R.id.sadhana_list:
                showSadhanaList();
                break;
            case R.id.sign_in:
                signIn();
                break;
            case R.id.sign_up:
                signUp();
                break;
            case R.id.show_password:
                showPassword(v);
                break;
            case R.id.sadhana_filter_country:
                selectCountry();
                break;
            case R.id.sadhana_filter_city:
                selectCity();
                break;
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only when the finger lifts. An empty field opens the Google account picker
            // under request code 1, and if no activity can handle it, the keyboard is shown so the
            // login can be typed. A non-empty field just gets focus and the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mLogin.getText().length() == 0) {
                    try {
                        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                                false, null, null, null, null);
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        showKeyboard();
                    }
                } else {
                    mLogin.requestFocus();
                    showKeyboard();
                }
            }
            // Always consumes the touch, so the field does not take focus or move the cursor on
            // its own; focus comes only from the explicit requestFocus calls.
            return true;
        }
    };

    /**
     * Asks for the keyboard by setting the window's soft input mode to always visible rather than
     * through the input method manager; it needs an attached activity.
     */
    private void showKeyboard() {
        Activity activity = getActivity();
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void queryAll() {
        // Calendar.MONTH is zero-based, so in March this asks for month 2; updateUserSadhana
        // checks the reply against the same zero-based value.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        MainController controller = getMainController();
        controller.queryUserSadhana(Me.getUserId(), year, month);
    }

    private void updateSadhanaToday(SadhanaEntry entry) {
        TextView japa0730 = mSadhanaToday.findViewById(R.id.japa_0730);
        TextView japa1000 = mSadhanaToday.findViewById(R.id.japa_1000);
        TextView japa1800 = mSadhanaToday.findViewById(R.id.japa_1800);
        TextView japa2359 = mSadhanaToday.findViewById(R.id.japa_2359);

        japa0730.setText(String.format("%d", entry.getJcount730()));
        japa1000.setText(String.format("%d", entry.getJcount1000()));
        japa1800.setText(String.format("%d", entry.getJcount1800()));
        japa2359.setText(String.format("%d", entry.getJcountAfter()));

        mJapaProgress.setJapa0730(entry.getJcount730());
        mJapaProgress.setJapa1000(entry.getJcount1000());
        mJapaProgress.setJapa1800(entry.getJcount1800());
        mJapaProgress.setJapa2359(entry.getJcountAfter());

        // The bar shows only when at least one count is above zero. INVISIBLE, not GONE, keeps its
        // space in the layout, so the group does not shift between empty and filled days.
        mJapaProgress.setVisibility(mJapaProgress.totalCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        mJapaProgress.resetMaxCount();

        TextView books = mSadhanaToday.findViewById(R.id.sadhana_books_time);
        // Reading time is formatted by SadhanaUtils.parseTime, and kirtan becomes a yes or no
        // string resource taken from the boolean.
        books.setText(SadhanaUtils.parseTime(entry.getReading()));

        TextView kirtan = mSadhanaToday.findViewById(R.id.sadhana_kirtan);
        kirtan.setText(entry.getKirtan() ? R.string.yes : R.string.no);
    }

    private void updateSadhanaMonth(UserTotals totals) {
        TextView japa = mSadhanaTotal.findViewById(R.id.sadhana_total_japa);
        TextView books = mSadhanaTotal.findViewById(R.id.sadhana_total_books);
        TextView kirtan = mSadhanaTotal.findViewById(R.id.sadhana_total_kirtan);

        // A null argument, as sent while logged out, draws zeros: japa 0, reading 0:00 and kirtan
        // 0%.
        if (totals == null) {
            totals = new UserTotals();
            totals.setTotalJapa(0);
            totals.setTotalReading("0:00");
            totals.setTotalKirtan(0);
        }

        japa.setText(String.format("%d", totals.getTotalJapa()));
        books.setText(totals.getTotalReading());
        // The %% escape prints a literal percent sign, so a total of 40 shows as 40%.
        kirtan.setText(String.format("%d%%", totals.getTotalKirtan()));
    }

    private void updateUserSadhana(Bundle resultData) {
        // Replies for any other user id are dropped, for example one that arrives after a
        // different account has signed in.
        int userId = resultData.getInt(USER_ID);
        if (userId != Me.getUserId()) {
            return;
        }

        Calendar c = Calendar.getInstance();
        int year = resultData.getInt(YEAR);
        int month = resultData.getInt(MONTH);

        // Only a reply for the current year and zero-based month is drawn. A reply for an earlier
        // month, say one requested on the last day and answered after midnight, is ignored.
        if (year != c.get(Calendar.YEAR) || month != c.get(Calendar.MONTH)) {
            return;
        }

        String json = resultData.getString(USER_TOTALS);
        UserTotals totals = GsonUtils.fromJson(json, UserTotals.class);

        updateSadhanaMonth(totals);

        json = resultData.getString(USER_ENTRIES);
        UserSadhanaEntriesResponse response = GsonUtils.fromJson(json, UserSadhanaEntriesResponse.class);
        // Today's date string is built from the same calendar and used to pick today's entry out
        // of the month list.
        String date = SadhanaUtils.getDate(c);

        mEntryToday = SadhanaUtils.toSadhanaEntry(SadhanaUtils.findEntryByDay(response.getEntries(), date));

        // With no entry for today, a fresh one is built for the current day. Its month is first
        // converted with SadhanaUtils.toHumanMonth, while the checks above use the raw Calendar
        // value.
        if (mEntryToday == null) {
            mEntryToday = SadhanaUtils.createEntry(year, SadhanaUtils.toHumanMonth(month), c.get(Calendar.DAY_OF_MONTH));
        }

        updateSadhanaToday(mEntryToday);
    }

    private void updateSadhanaAll() {
        String country = Me.getAllSadhanaFilter().getCountry();

        // A null or empty country means no filter and is labelled "all countries".
        if (country != null && !country.isEmpty()) {
            Log.d("-- updateSadhanaAll country: ", country);
            mCountry.setText(country);
        } else {
            mCountry.setText(R.string.all_countries);
        }
    }

    public void showSadhanaToday() {
        getMainController().onViewSadhanaEntry(mEntryToday, Me.getInstance().getUser());
    }

    private void showSadhanaMyList() {
        getMainController().onSadhanaUserList(Me.getInstance().getUser());
    }

    private void showSadhanaList() {
        getMainController().onSadhanaList();
    }

    /**
     * Both buttons stay disabled until a REPLY_SIGNIN failure enables them again; on success the
     * login group is hidden instead. The keyboard is closed before the request is sent.
     */
    public void signIn() {
        String login = mLogin.getText().toString();
        String password = mPassword.getText().toString();

        View v = getView();
        v.findViewById(R.id.sign_in).setEnabled(false);
        v.findViewById(R.id.sign_up).setEnabled(false);

        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        getMainController().onSignIn(login, password);
    }

    private void signUp() {
        getMainController().onSignUp();
    }

    private void signInSuccess() {
        mLoginGroup.setVisibility(View.GONE);
        mSadhanaToday.findViewById(R.id.sadhana_today).setEnabled(true);
        mSadhanaTotal.findViewById(R.id.sadhana_my_all).setEnabled(true);
        queryAll();
    }

    private void signInFailure() {
        mLoginGroup.setVisibility(View.VISIBLE);
        mLoginGroup.requestFocus();

        View v = getView();
        v.findViewById(R.id.sign_in).setEnabled(true);
        v.findViewById(R.id.sign_up).setEnabled(true);

        Toast.makeText(getContext(), R.string.signin_error, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPassword(View v) {
        getMainController().onRememberPassword();
    }

    private void showPassword(View v) {
        CheckBox c = (CheckBox) v;
        // A checked box shows the password as plain text; unchecked adds the password variation,
        // which masks the characters.
        int inputType = c.isChecked() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD;
        mPassword.setInputType(inputType);
    }

    private void updateAccess() {
        // Enables or disables the today and month buttons together from the login state; the
        // callers set the login form's visibility.
        boolean logged = Me.isLogged();

        Log.d("-- updateAccess: ", logged);

        mSadhanaToday.findViewById(R.id.sadhana_today).setEnabled(logged);
        mSadhanaTotal.findViewById(R.id.sadhana_my_all).setEnabled(logged);
    }

    private void selectCity() {
        // As in selectCountry: the chosen city goes into the filter and onto the button.
        ServiceResultReceiver rr = new ServiceResultReceiver(new Handler());
        // Taken now: a reply that comes after a configuration change finds this screen without its
        // view.
        Button city = getView().findViewById(R.id.sadhana_filter_city);

        // Any reply code other than REPLY_CITY is ignored.
        rr.setReceiver((resultCode, resultData) -> {
            if (resultCode != REPLY_CITY) {
                return;
            }

            String cityName = resultData.getString(CITY_NAME);
            Me.getAllSadhanaFilter().setCity(cityName);
            city.setText(cityName);
        });

        // mCountryId is null until a country with a non-empty code has been picked in
        // selectCountry, and it is passed on as it is.
        getMainController().onSelectCity(rr, mCountryId);
    }

    private void selectCountry() {
        // The Handler binds to the thread that calls this, the main thread for a click, so the
        // callback below can change views directly.
        ServiceResultReceiver rr = new ServiceResultReceiver(new Handler());
        // Taken now, as in selectCity.
        Button city = getView().findViewById(R.id.sadhana_filter_city);

        rr.setReceiver((resultCode, resultData) -> {
            Log.d("-- selectCountry: ", resultCode, ", ", resultData);

            // Only REPLY_COUNTRY updates the label. An empty name is shown as "all countries",
            // the same as in updateSadhanaAll.
            if (resultCode != REPLY_COUNTRY) {
                return;
            }

            String countryName = resultData.getString(COUNTRY_NAME);

            String name = countryName.isEmpty() ? getString(R.string.all_countries) : countryName;

            mCountry.setText(name);

            // As on the register screen, a new country drops the city and makes the city button
            // usable; a cleared country leaves it unusable.
            String code = resultData.getString(COUNTRY_CODE);
            // A code of "12" becomes id 12, which selectCity later passes on; an empty code
            // becomes null.
            mCountryId = code.isEmpty() ? null : Integer.valueOf(code);
            Me.getAllSadhanaFilter().setCity("");
            city.setText(R.string.city_label);
            city.setEnabled(mCountryId != null);
        });

        // Replies for this request reach the lambda above through rr.
        getMainController().onSelectCountry(rr);
    }
}
