/*
 * Runs the registration form, collecting names, email, password, country, city and an optional
 * birthday into a `UserRegister` and submitting it. Country and city are picked through the main
 * controller, which answers through `mReceiver` into `onReceiveResult`. That path fills
 * `mCurrentCountryCode` and `mSelectedCity`, and registration requires both. While the email field
 * is empty, tapping it opens the Google account picker, and the chosen name comes back in
 * `onActivityResult`. Birthday selection uses the retained `DatePickerDialogFragment`.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flexbyte.utils.Log;
import com.google.android.gms.common.AccountPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.fendevo.api.ServiceResultReceiver;
import net.fendevo.models.UserRegister;

public class RegisterFragment extends BaseFragment {

    public static final String TAG = "register";

    /**
     * Tags the account picker launch so `onActivityResult` can tell its result apart from other
     * requests.
     */
    private static final int REQUEST_CODE = 2;

    @BindView(R.id.spirit_name)
    EditText mSpiritName;
    @BindView(R.id.first_name)
    EditText mFirstName;
    @BindView(R.id.last_name)
    EditText mLastName;
    @BindView(R.id.email)
    EditText mEmail;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.confirm_password)
    EditText mConfirmPassword;
    @BindView(R.id.country)
    Button mCountry;
    @BindView(R.id.city)
    Button mCity;
    @BindView(R.id.birthday)
    Button mBirthday;

    /**
     * Carries the country, city and registration replies back to this fragment; it is passed to
     * every main controller call made here.
     */
    ServiceResultReceiver mReceiver;
    /**
     * An empty string means no city is chosen yet; registration refuses to continue while it stays
     * empty.
     */
    String mSelectedCity = "";
    /**
     * Stays null until the first `REPLY_COUNTRY`; registration checks this rather than the button
     * text to decide whether a country was chosen.
     */
    Integer mCurrentCountryCode;

    public RegisterFragment() {
        // Requires an public empty constructor
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, v);

        // The picker-launching touch handler is attached only while the field is empty; the
        // watcher below switches it on and off as the text changes.
        mEmail.setOnTouchListener(mOnTouchListener);
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final int length = editable.length();
                // Any text removes the handler so taps edit normally; clearing the field back to
                // length 0 puts it back.
                mEmail.setOnTouchListener(length != 0 ? null : mOnTouchListener);
            }
        });

        // The `Handler` is created on the thread running `onCreateView`, so replies are delivered
        // to `onReceiveResult` on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this::onReceiveResult);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the chosen country code, city and receiver across
        // configuration changes.
        setRetainInstance(true);
    }

    /**
     * Always returns true, consuming the event so the field's own touch handling doesn't run.
     * Focus and the keyboard are therefore driven by hand here.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mEmail.getText().length() == 0) {
                    // The picker is limited to `com.google` accounts. If no activity can handle
                    // the intent, the user just gets the keyboard and can type the address.
                    try {
                        Intent account = AccountPicker.newChooseAccountIntent(
                                null, null, new String[]{"com.google"},
                                false, null, null, null, null);
                        startActivityForResult(account, REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {
                        showKeyboard();
                    }
                } else {
                    view.requestFocus();
                    showKeyboard();
                }
            }
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("-- onActivityResult: ", requestCode, " ", resultCode);
        switch (requestCode) {
            case REQUEST_CODE:
                // On cancel or any result other than OK, focus returns to the email field so the
                // address can be typed by hand.
                if (resultCode != Activity.RESULT_OK) {
                    mEmail.requestFocus();
                    showKeyboard();
                    return;
                }

                // The chosen account name fills the email field. The touch handler is removed so
                // later taps edit the text, and focus moves on to the password.
                final String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                mEmail.setText(account);
                mEmail.setOnTouchListener(null);
                mPassword.requestFocus();
                break;
        }
    }

    private void showKeyboard() {
        Activity a = getActivity();
        // Sets the window's soft input mode to always visible rather than showing the keyboard for
        // one view.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Replies that arrive while the fragment is being removed are ignored.
        if (isRemoving())
            return;

        Log.d("-- onReceiveResult: ", resultCode, ", ", resultData);

        switch (resultCode) {
            case REPLY_COUNTRY: {
                final String countryName = resultData.getString(COUNTRY_NAME);
                mCountry.setText(countryName);
                // The code arrives as a string and is parsed to an int. A change from code 7 to 33
                // clears the chosen city, but the first selection (null before) or picking the
                // same country again keeps it.
                final int newCountryCode = Integer.parseInt(resultData.getString(COUNTRY_CODE));
                if (mCurrentCountryCode != null && mCurrentCountryCode != newCountryCode) {
                    mSelectedCity = "";
                    mCity.setText(R.string.city_label);
                }
                mCurrentCountryCode = newCountryCode;
                // The city button is enabled once a country is known, since the city query needs
                // `mCurrentCountryCode`.
                mCity.setEnabled(true);
                break;
            }

            case REPLY_CITY: {
                mSelectedCity = resultData.getString(CITY_NAME);
                mCity.setText(mSelectedCity);
                break;
            }

            case REPLY_REGISTER: {
                // A missing `USER_ID` defaults to 0, and only a non-zero id counts as success; any
                // other reply leaves the form as it is.
                int userId = resultData.getInt(USER_ID, 0);
                if (userId != 0) {
                    getMainController().onRegisterUserDone();
                }
                break;
            }
        }
    }

    /**
     * Date picker dialog. The callback is held in a field, not in the arguments, so the instance
     * is retained, as this screen is.
     */
    public static class DatePickerDialogFragment extends DialogFragment {
        /**
         * Kept in a field rather than in the arguments because a listener can't be put in a
         * `Bundle`.
         */
        private DatePickerDialog.OnDateSetListener mCallback;
        private int mYear;
        private int mMonth;
        private int mDay;
        /**
         * A string resource id; 0 means no title is set on the dialog.
         */
        private int mTitle;

        public static DatePickerDialogFragment newInstance(int y, int m, int d, DatePickerDialog.OnDateSetListener callback) {
            DatePickerDialogFragment fragment = new DatePickerDialogFragment();
            fragment.setRetainInstance(true);
            fragment.mCallback = callback;
            fragment.mYear = y;
            fragment.mMonth = m;
            fragment.mDay = d;
            return fragment;
        }

        public DatePickerDialogFragment setTitle(int titleResourceId) {
            mTitle = titleResourceId;
            return this;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DatePickerDialog dialog;
            // From HONEYCOMB on, the light holo theme is used; older versions get the default
            // dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, mCallback, mYear, mMonth, mDay);
            } else {
                dialog = new DatePickerDialog(getActivity(), mCallback, mYear, mMonth, mDay);
            }

            if (mTitle != 0) {
                dialog.setTitle(mTitle);
            }

            return dialog;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_register);
    }

    /**
     * Carries the string resource id of the message to toast when a field fails validation.
     */
    private final static class InvalidArgumentException extends Exception {
        private int errorCode;

        InvalidArgumentException(int c) {
            errorCode = c;
        }

        int getErrorCode() {
            return errorCode;
        }
    }

    @OnClick(R.id.country)
    public void onCountryClicked(View v) {
        getMainController().onSelectCountry(mReceiver);
    }

    @OnClick(R.id.city)
    public void onCityClicked(View v) {
        Log.d("-- onCityClicked: ", mCurrentCountryCode);
        getMainController().onSelectCity(mReceiver, mCurrentCountryCode);
    }

    @OnClick(R.id.birthday)
    public void onBirthdayClicked(View v) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialogFragment fragment = DatePickerDialogFragment.newInstance(year, month, day,
                (DatePicker datePicker, int y, int m, int d) -> {
                    Calendar c1 = Calendar.getInstance();
                    // The picker's month is zero-based, as `Calendar.set` expects, so m = 0
                    // formats as month 01 in the yyyy-MM-dd text.
                    c1.set(y, m, d);
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    String date = f.format(c1.getTime());
                    mBirthday.setText(date);
                    // The tag marks that a date was actually picked, because until then the button
                    // text is only its label.
                    mBirthday.setTag(1);
                });
        fragment.setTitle(R.string.birthday_label)
                .show(getFragmentManager(), "birthday");
    }

    @OnClick(R.id.register)
    public void onRegisterClicked(View v) {
        Log.d("-- onRegisterClicked");
        // Fields are checked in form order. The first failure focuses its field, throws, and shows
        // one toast, and nothing is sent.
        try {
            final UserRegister r = new UserRegister();
            r.first_name = mFirstName.getText().toString();
            if (r.first_name.isEmpty()) {
                mFirstName.requestFocus();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            r.last_name = mLastName.getText().toString();
            if (r.last_name.isEmpty()) {
                mLastName.requestFocus();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            r.spiritual_name = mSpiritName.getText().toString();

            r.email = mEmail.getText().toString();
            if (r.email.isEmpty()) {
                mEmail.requestFocus();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            r.password = mPassword.getText().toString();
            if (r.password.isEmpty()) {
                mPassword.requestFocus();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            final String passwordTest = mConfirmPassword.getText().toString();
            if (passwordTest.isEmpty()) {
                mConfirmPassword.requestFocus();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            if (!r.password.equals(passwordTest)) {
                mConfirmPassword.requestFocus();
                throw new InvalidArgumentException(R.string.error_passwords_not_match);
            }

            // The country name is taken from the button text, but presence is judged by
            // `mCurrentCountryCode`, because the button shows its label before any choice.
            r.country = mCountry.getText().toString();
            if (mCurrentCountryCode == null) {
                mCountry.requestFocusFromTouch();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }

            r.city = mSelectedCity;
            if (r.city.isEmpty()) {
                mCity.requestFocusFromTouch();
                throw new InvalidArgumentException(R.string.error_cannot_be_empty);
            }


            // The birthday is optional and is sent only when the date picker set the tag;
            // otherwise `r.birthday` keeps its default.
            if (mBirthday.getTag() != null) {
                r.birthday = mBirthday.getText().toString();
            }

            // Sent with `mReceiver` so that the `REPLY_REGISTER` answer reaches `onReceiveResult`.
            getMainController().onRegisterUser(mReceiver, r);

        } catch (InvalidArgumentException e) {
            Toast.makeText(getContext(), e.getErrorCode(), Toast.LENGTH_SHORT).show();
        }

    }
}
