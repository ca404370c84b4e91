/*
 * Shows one user's sadhana for a single month: a header with monthly totals and one row per day,
 * newest day first. onActivityCreated reads the user, year and month from the arguments and asks
 * the controller for that month. REPLY_USERSADHANA answers fill the header and rebuild mEntries,
 * and REPLY_SAVEENTRY triggers the same request again. mMonth follows Calendar's zero-based months
 * and is converted only when a blank day entry is created. Tapping a day row passes that entry and
 * the user to the controller.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flexbyte.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserSadhanaEntriesResponse;
import net.fendevo.models.UserSadhanaEntry;
import net.fendevo.models.UserTotals;
import net.fendevo.views.JapaProgressView;

public class UserFragment extends BaseFragment
{
    // the fragment initialization parameters
    private static final String ARG_USER = "user";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    public static final String TAG = "user";

    private View mTotalUserSadhanaView;
    private ListView mListView;
    private ListAdapter mAdapter;
    private ArrayList<SadhanaEntry> mEntries = new ArrayList<SadhanaEntry>();
    private SadhanaUser mUser;
    /**
     * Zero-based like Calendar.MONTH, so it can be compared directly with the calendar fields in
     * onReceiveResult.
     */
    private int mYear;
    private int mMonth;

    /**
     * Bound to the thread that creates the fragment and used to retry the header update after a
     * short delay.
     */
    private final Handler mHandler = new Handler();

    public static UserFragment newInstance(SadhanaUser user, int year, int month) {
        UserFragment fragment = new UserFragment();

        Bundle args = new Bundle();
        // The user travels as JSON text in the arguments and is parsed back in onActivityCreated.
        args.putString(ARG_USER, GsonUtils.toJson(user));
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        fragment.setArguments(args);

        Log.e("-- userFragment: ", user);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sadhana_user, container, false);

        mListView = rootView.findViewById(R.id.list);

        mTotalUserSadhanaView = inflater.inflate(R.layout.user_sadhana_total, mListView, false);
        // The totals header is the first list row, so the click handler subtracts the header count
        // before indexing mEntries.
        mListView.addHeaderView(mTotalUserSadhanaView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (mEntries == null) return;

                final int idx = position - mListView.getHeaderViewsCount();
                if (idx < 0) return;

                SadhanaEntry item = mEntries.get(idx);
                getMainController().onViewSadhanaEntry(item, mUser);
                Log.d("-- user: ", mUser);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // Arguments are read again on each activity creation; queryAll below depends on mUser
        // being set here.
        final Bundle args = getArguments();
        if (args != null) {
            mUser = GsonUtils.fromJson(args.getString(ARG_USER), SadhanaUser.class);
            mYear = args.getInt(ARG_YEAR);
            mMonth = args.getInt(ARG_MONTH);
        }

        if (mAdapter == null) {
            mAdapter = new ListAdapter(getActivity(), R.layout.user_list_item, mEntries);
        }
        mListView.setAdapter(mAdapter);

        // Requests the month again on every activity creation, even when a retained adapter still
        // holds rows.
        queryAll();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case REPLY_SAVEENTRY:
                // A saved entry makes this fragment request its month again.
                queryAll();
                return;

            case REPLY_USERSADHANA:
                int y = resultData.getInt(YEAR);
                int m = resultData.getInt(MONTH);
                // Answers for any other year or month than the one this fragment shows are
                // ignored.
                if (mYear != y || mMonth != m) return;

                final UserTotals totals = GsonUtils.fromJson(resultData.getString(USER_TOTALS), UserTotals.class) ;
                // When the fragment is not yet visible, the header update is retried once after
                // 250 ms; updateSadhanaMonth checks visibility again and does nothing if it is
                // still hidden.
                if (!isVisible()) {
                    Log.d("-- updateSadhanaMonth is invisible");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSadhanaMonth(totals);
                        }
                    }, 250);
                } else {
                    updateSadhanaMonth(totals);
                }

                String json = resultData.getString(USER_ENTRIES);
                UserSadhanaEntriesResponse resp = GsonUtils.fromJson(json, UserSadhanaEntriesResponse.class);
                List<UserSadhanaEntry> entries = resp.getEntries();

                Calendar calendar = new GregorianCalendar();
                // Calendar.DATE is today's day of month, so for the current month the rows run
                // from today back to day 1; on the 15th, for example, there are 15 rows.
                int daysInMonth = calendar.get(Calendar.DATE);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);

                // For any other month the calendar is moved to its first day to read its length;
                // February of a non-leap year gives 28 rows.
                if (currentYear != mYear || currentMonth != mMonth) {
                    calendar.set(mYear, mMonth, 1);
                    daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }

                mEntries.clear();
                // The bar scale starts at the default and only grows, so a single day above the
                // default rescales every row.
                int max = SadhanaUtils.JAPA_DEFAULT_MAX_VALUE;

                for(int day = daysInMonth; day>0; day--) {
                    SadhanaEntry entry = null;
                    UserSadhanaEntry data = null;
                    // Scans all replies for each day; if several share a day, the last one wins.
                    for (UserSadhanaEntry s: entries) {
                        if (s.getDay()==day) {
                            data = s;
                        }
                    }
                    entry = SadhanaUtils.toSadhanaEntry(data);

                    // Days without data get a blank entry so every day in the range has a row;
                    // createEntry takes the human month from toHumanMonth.
                    if (entry == null) {
                        int month = SadhanaUtils.toHumanMonth(mMonth);
                        entry = SadhanaUtils.createEntry(mYear, month, day);
                    }

                    mEntries.add(entry);

                    int japa = SadhanaUtils.totalJapaCount(entry);
                    if (max < japa) max = japa;
                }

                // The adapter draws all progress bars against this shared maximum.
                mAdapter.setMaxJapaCount(max);
                mAdapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    public String getTitle() {
        if (mUser != null) return mUser.getUserName();
        return super.getTitle();
    }

    private void queryAll() {
        // Uses the stored year and month; the answer comes back through onReceiveResult.
        getMainController().queryUserSadhana(mUser.getUserid(), mYear, mMonth);
    }

    private void updateSadhanaMonth(UserTotals totals) {
        if (!isVisible()) return;

        TextView totalJapaView = mTotalUserSadhanaView.findViewById(R.id.sadhana_total_japa);
        TextView totalBooksView = mTotalUserSadhanaView.findViewById(R.id.sadhana_total_books);
        TextView totalKirtanView = mTotalUserSadhanaView.findViewById(R.id.sadhana_total_kirtan);

        // Missing totals are shown as zeros instead of leaving the previous values in place.
        if (totals == null) {
            totals = new UserTotals();
            totals.setTotalJapa(0);
            totals.setTotalReading("0:00");
            totals.setTotalKirtan(0);
        }

        totalJapaView.setText(String.format("%d", totals.getTotalJapa()));
        totalBooksView.setText(totals.getTotalReading());
        // The kirtan total is printed with a percent sign, so 75 becomes "75%".
        totalKirtanView.setText(String.format("%d%%", totals.getTotalKirtan()));
    }

    // -- Data Adapters --------------------------------------------------------

    private static class ListAdapter extends ArrayAdapter<SadhanaEntry>
    {
        int mResource;
        LayoutInflater mInflater;
        /**
         * Parses the stored yyyy-MM-dd date; mDateFormatLocalized reformats it as day and short
         * month name in the default locale.
         */
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mDateFormatLocalized = new SimpleDateFormat();

        private int mMaxJapaCount = SadhanaUtils.JAPA_DEFAULT_MAX_VALUE;

        public ListAdapter(Context context, int resource, List<SadhanaEntry> data)
        {
            super(context, resource, data);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
            mDateFormatLocalized.applyPattern("dd MMM");
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null) {
                view = mInflater.inflate(mResource, null);
            }

            SadhanaEntry entry = getItem(position);

            final TextView date = view.findViewById(R.id.day);
            try {
                Date d = mDateFormat.parse(entry.getDate());
                date.setText(mDateFormatLocalized.format(d));
            } catch (ParseException ex) {
                date.setText(entry.getDate());
            }

            final JapaProgressView japaProgress = view.findViewById(R.id.japa_progress);
            japaProgress.setJapa0730(entry.getJcount730());
            japaProgress.setJapa1000(entry.getJcount1000());
            japaProgress.setJapa1800(entry.getJcount1800());
            japaProgress.setJapa2359(entry.getJcountAfter());
            // This scale is shared by all rows and is set through setMaxJapaCount before the list
            // is refreshed.
            japaProgress.setMaxCount(mMaxJapaCount);

            TextView textView = view.findViewById(R.id._japa);
            int t = SadhanaUtils.totalJapaCount(entry);
            textView.setText(String.format("%d", t)); // total japa

            textView = view.findViewById(R.id._books);
            textView.setText(String.format("%d", entry.getReading()));

            textView = view.findViewById(R.id._kirtan);
            textView.setText(entry.getKirtan() ? R.string.yes : R.string.no);

            return view;
        }

        public void setMaxJapaCount(int maxJapaCount) {
            mMaxJapaCount = maxJapaCount;
        }
    }
}
