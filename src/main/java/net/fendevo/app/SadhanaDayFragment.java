/*
 * Shows one day's practice entry for a user and lets it be edited and saved. newInstance packs the
 * entry, the user and an editable flag into the arguments as JSON; onCreateView binds the widgets,
 * then onActivityCreated restores the models, fills the widgets and decides whether the day can
 * still be edited. Seek bars drive the per-period counts and the running total, and time pickers
 * set the reading, rise and sleep values held in fields. save copies everything back into mEntry
 * and hands it to the main controller, whose reply arrives through onReceiveResult and re-enables
 * the button.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.flexbyte.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaUser;
import net.fendevo.views.JapaProgressView;

/**
 * A fragment for viewing and editing a single sadhana day.
 */
public class SadhanaDayFragment extends BaseFragment {
    private static final String ARG_USER = "user";
    private static final String ARG_ENTRY = "entry";
    private static final String ARG_EDITABLE = "editable";

    /**
     * Starts true, is replaced by the argument in onActivityCreated, and may then be cleared there
     * when the entry is too old; every click handler checks it.
     */
    boolean mEditable = true;
    SadhanaUser mUser;
    SadhanaEntry mEntry;

    public static final String TAG = "sadhanaDay";
    public static final String TAG_TIME = "timePicker";

    CheckBox mKirtan;
    CheckBox mLection;
    CheckBox mService;
    CheckBox mYoga;

    Button mSave;

    View mSleepView;
    View mRiseView;

    TextView mRiseTime;
    TextView mSleepTime;

    /**
     * Rise and sleep times as "HH:mm" strings; the pickers split them on ':' and write them back
     * zero-padded.
     */
    String mRiseValue;
    String mSleepValue;

    JapaProgressView mJapaProgress;

    TextView mText0730;
    TextView mText1000;
    TextView mText1800;
    TextView mText2359;

    TextView mTotalJapa;
    TextView mBooksTime;

    SeekBar mSeek0730;
    SeekBar mSeek1000;
    SeekBar mSeek1800;
    SeekBar mSeek2359;

    /**
     * Reading time in whole minutes, shown through SadhanaUtils.parseTime and split into hours and
     * minutes for the picker.
     */
    int mReadingTime;

    /**
     * Both models travel as JSON strings so they survive the Bundle; onActivityCreated turns them
     * back into objects, so mEntry and mUser are fresh copies, not the caller's instances.
     */
    public static SadhanaDayFragment newInstance(SadhanaEntry entry, SadhanaUser user, boolean enabled) {
        SadhanaDayFragment fragment = new SadhanaDayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENTRY, GsonUtils.toJson(entry));
        args.putString(ARG_USER, GsonUtils.toJson(user));
        args.putBoolean(ARG_EDITABLE, enabled);
        fragment.setArguments(args);
        return fragment;
    }

    public SadhanaDayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sadhana_day, container, false);

        v.findViewById(R.id.sadhana_save).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.sadhana_books).setOnClickListener(mOnClickListener);
        mSleepView = v.findViewById(R.id.sadhana_sleep);
        mSleepView.setOnClickListener(mOnClickListener);
        mRiseView = v.findViewById(R.id.sadhana_rise);
        mRiseView.setOnClickListener(mOnClickListener);

        mJapaProgress = v.findViewById(R.id.japa_progress);

        mText0730 = v.findViewById(R.id.text0730);
        mText1000 = v.findViewById(R.id.text1000);
        mText1800 = v.findViewById(R.id.text1800);
        mText2359 = v.findViewById(R.id.text2359);

        mTotalJapa = v.findViewById(R.id.total_japa);

        // Every seek bar shares the same maximum from Settings, so each period's count is capped
        // at that value.
        int max = Settings.maxJapaCount;

        mSeek0730 = v.findViewById(R.id.seek0730);
        mSeek0730.setMax(max);
        mSeek0730.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mSeek1000 = v.findViewById(R.id.seek1000);
        mSeek1000.setMax(max);
        mSeek1000.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mSeek1800 = v.findViewById(R.id.seek1800);
        mSeek1800.setMax(max);
        mSeek1800.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mSeek2359 = v.findViewById(R.id.seek2359);
        mSeek2359.setMax(max);
        mSeek2359.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mBooksTime = v.findViewById(R.id.sadhana_books_time);
        mKirtan = v.findViewById(R.id.sadhana_kirtan);

        mSave = v.findViewById(R.id.sadhana_save);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained with its time picker, so a time picked after a configuration change reaches
        // this screen.
        setRetainInstance(true);

        // Models are read here rather than in onCreateView, so they are only available after this
        // point; updateOptionals and save depend on them.
        Bundle args = getArguments();
        mEntry = GsonUtils.fromJson(args.getString(ARG_ENTRY), SadhanaEntry.class);
        mUser = GsonUtils.fromJson(args.getString(ARG_USER), SadhanaUser.class);

        Locale locale = Locale.getDefault();

        // Counts are shown as plain integers because save later parses these texts back with
        // Integer.parseInt.
        mText0730.setText(String.format(locale, "%d", mEntry.getJcount730()));
        mText1000.setText(String.format(locale, "%d", mEntry.getJcount1000()));
        mText1800.setText(String.format(locale, "%d", mEntry.getJcount1800()));
        mText2359.setText(String.format(locale, "%d", mEntry.getJcountAfter()));

        // setProgress only fires the seek listener when the value changes, so the labels and
        // progress view are also set directly for each period.
        mSeek0730.setProgress(mEntry.getJcount730());
        mJapaProgress.setJapa0730(mEntry.getJcount730());

        mSeek1000.setProgress(mEntry.getJcount1000());
        mJapaProgress.setJapa1000(mEntry.getJcount1000());

        mSeek1800.setProgress(mEntry.getJcount1800());
        mJapaProgress.setJapa1800(mEntry.getJcount1800());

        mSeek2359.setProgress(mEntry.getJcountAfter());
        mJapaProgress.setJapa2359(mEntry.getJcountAfter());

        mReadingTime = mEntry.getReading();
        mBooksTime.setText(SadhanaUtils.parseTime(mReadingTime));

        mKirtan.setChecked(mEntry.getKirtan());

        mEditable = args.getBoolean(ARG_EDITABLE);

        // Builds the start of the editable window: the first day of the previous month at
        // midnight.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // A lenient Calendar rolls month -1 back to December of the previous year, so January
        // needs no special case.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        Date begin = cal.getTime();

        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mEntry.getDate());
            // TimeUnit.convert truncates toward zero, so the difference only turns negative when
            // the entry lies at least a full day before begin.
            long days = TimeUnit.DAYS.convert(date.getTime() - begin.getTime(), TimeUnit.MILLISECONDS);
            if (days < 0 ) {
                mEditable = false;
            }
            Log.d("--- days: ", days, " ", mEditable);
        } catch (ParseException e) {
            // If the date cannot be parsed, mEditable keeps the value from the arguments.
            e.printStackTrace();
        }

        // lock some stuff;
        if (!mEditable) {
            // Widgets that are blocked when the day is read-only; the rise, sleep and books rows
            // stay clickable but the click listener ignores them.
            int[] ids = new int[] {
                    R.id.seek0730, R.id.seek1000, R.id.seek1800, R.id.seek2359,
                    R.id.sadhana_kirtan, R.id.sadhana_lection, R.id.sadhana_service,
                    R.id.sadhana_yoga
            };

            // Returning true consumes every touch, so the widget keeps its normal look but its
            // value cannot change.
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            };

            View v = getView();
            for (int id : ids) {
                View widget = v.findViewById(id);
                if (widget instanceof CheckBox)
                    widget.setOnTouchListener(touchListener); // no changes
                    else
                if (widget instanceof SeekBar)
                    widget.setOnTouchListener(touchListener); // no changes
                else
                    widget.setEnabled(false); // fade out
            }

            // Hiding the save button leaves no way to call save for a read-only day.
            View save = v.findViewById(R.id.sadhana_save);
            save.setVisibility(View.GONE);
        }
        // Runs last so the optional rows reflect the user's settings whether or not the day is
        // locked.
        updateOptionals(getView());
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive while the fragment is hidden or being removed are dropped, since its
        // views may no longer be usable.
        if (!isVisible() || isRemoving()) {
            // ignore
            return;
        }
        // A profile reply reloads the optional rows, which both hides or shows them and resets
        // their values from mEntry.
        if (resultCode == REPLY_PROFILE) {
            // refresh optional fields
            updateOptionals(getView());
            return;
        } else if (resultCode == REPLY_SAVEENTRY) {
            // entry saved
            int id = resultData.getInt(ENTRY_ID);
            // An id of 0 leaves the current id in place; a nonzero id is kept so the next save
            // refers to the same entry.
            if (id != 0) {
                // update new id
                mEntry.setId(id);
            }

            // Undoes the "saving" state set by save.
            mSave.setText(R.string.sadhana_save);
            mSave.setEnabled(true);
            return;
        }
    }

    @Override
    public String getTitle() {
        // Today's date is formatted the same way as entry dates, so a plain string comparison
        // finds the current day.
        Calendar calendar = Calendar.getInstance();
        String title = mEntry.getDate();
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = fmt.parse(mEntry.getDate());
            // The same formatter is reused. It parses with the ISO pattern, then formats with the
            // day-month-year pattern.
            fmt.applyPattern("dd MMMM yy");
            title = fmt.format(date);
            if (mEntry.getDate().equals(SadhanaUtils.getDate(calendar))) {
                return getString(R.string.today);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails the raw "yyyy-MM-dd" string is used as the title.
        return title;
    }

    @Override
    public void onDataChanged() {
        updateOptionals(getView());
    }

    /**
     * Rebinds the rise, sleep, service, lection and yoga views on each call and fills them from
     * mEntry, so any unsaved edits to these fields are replaced by the entry's stored values.
     * Visibility comes from the user's option flags.
     */
    private void updateOptionals(View v) {
        Log.d("-- edit: ", isEditOn(), " ", mUser);
        mRiseValue = mEntry.getOptWakeUp();
        // A missing rise or sleep time defaults to "00:00" so the picker can split it.
        mRiseValue = mRiseValue != null ? mRiseValue : "00:00";
        mRiseTime = v.findViewById(R.id.sadhana_rise_time);
        mRiseTime.setText(mRiseValue);
        v.findViewById(R.id.sadhana_rise).setVisibility(mUser.getOptWake() ? View.VISIBLE : View.GONE);

        mSleepValue = mEntry.getOptSleep();
        mSleepValue = mSleepValue != null ? mSleepValue : "00:00";
        mSleepTime = v.findViewById(R.id.sadhana_sleep_time);
        mSleepTime.setText(mSleepValue);
        v.findViewById(R.id.sadhana_sleep).setVisibility(mUser.getOptSleep() ? View.VISIBLE : View.GONE);

        mService = v.findViewById(R.id.sadhana_service);
        mService.setChecked(mEntry.getOptService());
        mService.setVisibility(mUser.getOptService() ? View.VISIBLE : View.GONE);

        mLection = v.findViewById(R.id.sadhana_lection);
        mLection.setChecked(mEntry.getOptLections());
        mLection.setVisibility(mUser.getOptLections() ? View.VISIBLE : View.GONE);

        mYoga = v.findViewById(R.id.sadhana_yoga);
        mYoga.setChecked(mEntry.getOptExercise());
        mYoga.setVisibility(mUser.getOptExercise() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the books, rise, sleep and save views; one guard covers all of them when the day
     * is read-only.
     */
    View.OnClickListener   mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mEditable) {
                return;
            }

            switch (v.getId()) {
                case R.id.sadhana_books:
                    pickBooksTime();
                    break;
                case R.id.sadhana_rise:
                    pickRiseTime();
                    break;
                case R.id.sadhana_sleep:
                    pickSleepTime();
                    break;
                case R.id.sadhana_save:
                    save();
                    break;
            }

        }
    };

    /**
     * fromUser is not checked, so progress set from code updates the label and total just like a
     * drag.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String value = progress + "";
            switch (seekBar.getId()) {
                case R.id.seek0730:
                    mText0730.setText(value);
                    mJapaProgress.setJapa0730(progress);
                    break;
                case R.id.seek1000:
                    mText1000.setText(value);
                    mJapaProgress.setJapa1000(progress);
                    break;
                case R.id.seek1800:
                    mText1800.setText(value);
                    mJapaProgress.setJapa1800(progress);
                    break;
                case R.id.seek2359:
                    mText2359.setText(value);
                    mJapaProgress.setJapa2359(progress);
                    break;
           }

            // The total is recomputed from the progress view after each change; it uses Locale.US
            // so the digits are always ASCII.
            mJapaProgress.resetMaxCount();
            value = String.format(Locale.US, "%d", mJapaProgress.totalCount());
            mTotalJapa.setText(value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Splits the stored minutes for the picker, e.g. 95 minutes opens it at 1 hour 35 minutes.
     */
    private void pickBooksTime() {
        int minutes = mReadingTime;
        int hour = minutes / 60;
        minutes = minutes % 60;
        TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The picker's 24-hour result is turned back into minutes, e.g. 2:15 gives 135.
                mReadingTime = hour * 60 + minute;
                mBooksTime.setText(SadhanaUtils.parseTime(mReadingTime));
            }
        };

        TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(hour, minutes, callback);
        fragment.setTitle(R.string.books).show(getFragmentManager(), TAG_TIME);
    }

    /**
     * Falls back to 00:00 unless the stored value has exactly two parts around ':'.
     */
    private void pickRiseTime() {
        int minutes = 0;
        int hour = 0;
        String[] data = mRiseValue.split(":");
        if (data.length == 2) {
            hour = Integer.parseInt(data[0]);
            minutes = Integer.parseInt(data[1]);
        }

        TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Builds a zero-padded "HH:mm" string, e.g. hour 7 and minute 5 become "07:05",
                // the form this method splits again next time.
                mRiseValue = "";
                mRiseValue += hour < 10 ? "0" + hour : hour;
                mRiseValue += ":";
                mRiseValue += minute < 10 ? "0" + minute : minute;
                mRiseTime.setText(mRiseValue);
            }
        };

        TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(hour, minutes, callback);
        fragment.setTitle(R.string.rise).show(getFragmentManager(), TAG_TIME);
    }

    /**
     * Same split-and-rebuild scheme as pickRiseTime, applied to the sleep value.
     */
    private void pickSleepTime() {
        int minutes = 0;
        int hour = 0;
        String[] data = mSleepValue.split(":");
        if (data.length == 2) {
            hour = Integer.parseInt(data[0]);
            minutes = Integer.parseInt(data[1]);
        }

        TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                mSleepValue = "";
                mSleepValue += hour < 10 ? "0" + hour : hour;
                mSleepValue += ":";
                mSleepValue += minute < 10 ? "0" + minute : minute;
                mSleepTime.setText(mSleepValue);
            }
        };

        TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(hour, minutes, callback);
        fragment.setTitle(R.string.sleep).show(getFragmentManager(), TAG_TIME);
    }

    private void save() {
        // The counts come from the labels, which the seek listener and onActivityCreated keep
        // equal to the seek bar progress.
        mEntry.setJcount730(Integer.parseInt(mText0730.getText().toString()));
        mEntry.setJcount1000(Integer.parseInt(mText1000.getText().toString()));
        mEntry.setJcount1800(Integer.parseInt(mText1800.getText().toString()));
        mEntry.setJcountAfter(Integer.parseInt(mText2359.getText().toString()));

        mEntry.setKirtan(mKirtan.isChecked());
        mEntry.setReading(mReadingTime);
        // Rise and sleep are never null here, because updateOptionals replaces a missing value
        // with "00:00".
        mEntry.setOptWakeUp(mRiseValue);
        mEntry.setOptSleep(mSleepValue);

        mEntry.setOptLections(mLection.isChecked());
        mEntry.setOptService(mService.isChecked());
        mEntry.setOptExercise(mYoga.isChecked());

        Log.d("--- saving: ", mEntry);

        // Disabled until onReceiveResult reports REPLY_SAVEENTRY.
        mSave.setEnabled(false);
        mSave.setText(R.string.sadhana_saving);
        // The controller reports completion with REPLY_SAVEENTRY, which re-enables the button in
        // onReceiveResult.
        getMainController().onSaveSadhanaEntry(mEntry);
    }

    /**
     * Hosts a 24-hour TimePickerDialog. The callback and start time live only in fields set by
     * newInstance, not in the fragment arguments, so the instance is retained.
     */
    public static class TimePickerDialogFragment extends DialogFragment {
        /**
         * Runs in the owning fragment's context and writes straight to its fields when a time is
         * picked.
         */
        private TimePickerDialog.OnTimeSetListener  mCallback;
        private int     mHour;
        private int     mMinute;
        /**
         * A string resource id; 0 means the dialog shows no title.
         */
        private int     mTitle;

        public TimePickerDialogFragment() {

        }

        public static TimePickerDialogFragment newInstance(int hour, int minute, TimePickerDialog.OnTimeSetListener callback) {
            TimePickerDialogFragment fragment = new TimePickerDialogFragment();
            // Retaining the instance keeps the callback and start time, which exist only in these
            // fields, across a configuration change.
            fragment.setRetainInstance(true);
            fragment.mCallback = callback;
            fragment.mHour = hour;
            fragment.mMinute = minute;
            return fragment;
        }

        public TimePickerDialogFragment setTitle(int id) {
            mTitle = id;
            return this;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The final true makes the picker use 24-hour mode, which matches the "HH:mm" strings
            // and the minute arithmetic in the callers.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), mCallback, mHour, mMinute, true);
            if (mTitle != 0) {
                dialog.setTitle(mTitle);
            }
            return dialog;
        }
    }

    public boolean isEditOn() {
        return mEditable;
    }
}
