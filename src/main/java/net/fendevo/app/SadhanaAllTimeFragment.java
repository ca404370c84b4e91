/*
 * Lists a user's monthly sadhana totals one page at a time in an endless list. When the list needs
 * more rows, `ResultAdapter` asks the main controller for page `mPage`. The answer reaches
 * `onReceiveResult`, which appends the page to `mEntries`, the list that backs `ListAdapter`, or
 * stops loading when a page is empty. Tapping a row opens that month's list for the same user.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.commonsware.cwac.endless.EndlessAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserTotalsEntry;

public class SadhanaAllTimeFragment extends BaseFragment {

    public static final String TAG = "allTime";

    /**
     * The user travels in the arguments as JSON and is parsed back in `onActivityCreated`.
     */
    private final static String ARG_USER = "user";

    /**
     * Shared by reference with `ListAdapter`, so adding entries here is what makes new rows
     * appear.
     */
    private List<UserTotalsEntry> mEntries = new ArrayList<>();
    private ListView mListView;
    private SadhanaUser mUser;
    private ResultAdapter mAdapter;
    /**
     * The index of the next page to request; post-increment means the first query asks for page 0,
     * the next for 1, and so on.
     */
    private int mPage = 0;

    class ListAdapter extends ArrayAdapter<UserTotalsEntry> {
        int mResourceId;
        LayoutInflater mInflater;
        SimpleDateFormat mDateFormatLocalized;
        Context mContext;
        /**
         * One calendar is reused for every row, so its value only matters inside a single
         * `getView` call.
         */
        final Calendar mCalendar = new GregorianCalendar();

        public ListAdapter(
                Context context,
                int resourceId,
                int textViewResourceId,
                List<UserTotalsEntry> objects) {
            super(context, resourceId, textViewResourceId, objects);

            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mDateFormatLocalized = new SimpleDateFormat();
            // The pattern "y LLLL" gives the year followed by the stand-alone month name.
            mDateFormatLocalized.applyPattern("y LLLL");
            mContext = context;
            mResourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled row is reused as is; a new one is inflated only when none is offered.
            if (convertView == null)
                view = mInflater.inflate(mResourceId, null);
            else
                view = convertView;

            final UserTotalsEntry entry = getItem(position);
            TextView textDate = view.findViewById(R.id.date);
            // The day is fixed at 1 because only the year and month are shown.
            mCalendar.set(entry.getYear(), entry.getMonth(), 1);
            textDate.setText(mDateFormatLocalized.format(mCalendar.getTime()));

            TextView textJapa = view.findViewById(R.id.sadhana_total_japa);
            textJapa.setText(String.format("%d", entry.getTotals().getTotalJapa()));
            TextView textReading = view.findViewById(R.id.sadhana_total_books);
            textReading.setText(entry.getTotals().getTotalReading());
            TextView textKirtan = view.findViewById(R.id.sadhana_total_kirtan);
            // The kirtan total is shown with a percent sign, so 75 is shown as "75%".
            textKirtan.setText(String.format("%d%%", entry.getTotals().getTotalKirtan()));
            return view;
        }

    }

    class ResultAdapter extends EndlessAdapter {
        private boolean hasMoreData = true;

        public ResultAdapter(Context context, List<UserTotalsEntry> items) {
            super(context, new ListAdapter(context,
                    R.layout.sadhana_all_time_item, R.id.sadhana_total_japa, items), R.layout.pending);
        }

        /**
         * The adapter runs with run-in-background off, so this only sends the query. The rows
         * arrive later in `onReceiveResult`, which calls `onDataReady` or `stopAppending`.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            if (hasMoreData)
                executeSearchQuery();
            return hasMoreData;
        }

        /**
         * Left empty because `onReceiveResult` already adds the entries to the shared `mEntries`
         * list.
         */
        @Override
        protected void appendCachedData() {
        }
    }


    public static SadhanaAllTimeFragment newInstance(SadhanaUser user) {
        SadhanaAllTimeFragment fragment = new SadhanaAllTimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, GsonUtils.toJson(user));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_users_list, container, false);

        mListView = v.findViewById(R.id.list);
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mEntries == null) {
                            return;
                        }

                        // Header rows count in `position`, so they are subtracted to index into
                        // `mEntries`.
                        final int offset = mListView.getHeaderViewsCount();
                        UserTotalsEntry entry = mEntries.get(position - offset);
                        getMainController().onSadhanaUserList(mUser, entry.getYear(), entry.getMonth());
                    }
                }
        );

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps `mEntries`, `mPage` and `mAdapter` when the view is
        // rebuilt.
        setRetainInstance(true);

        if (getArguments() != null) {
            String json = getArguments().getString(ARG_USER);
            mUser = GsonUtils.fromJson(json, SadhanaUser.class);
        }

        // The adapter is created only once, so loaded pages survive view rebuilds; it is attached
        // again to each new `ListView`.
        if (mAdapter == null) {
            mAdapter = new ResultAdapter(getActivity(), mEntries);
            mAdapter.setRunInBackground(false);
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public String getTitle() {
        // Falls back to the base title until the user has been parsed from the arguments.
        return mUser != null ? mUser.getUserName() : super.getTitle();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case REPLY_ALLTIMESADHANA: {
                final String json = resultData.getString(USER_TOTALS);
                UserTotalsEntry[] result = GsonUtils.fromJson(json, UserTotalsEntry[].class);

                // A null or empty reply counts as size 0, which ends paging.
                final int size = result == null || result.length <= 0 ? 0 : result.length;
                if (size > 0) {
                    mEntries.addAll(Arrays.asList(result));
                    // Tells the endless adapter the pending load is done, so it refreshes and can
                    // request the next page.
                    mAdapter.onDataReady();
                } else {
                    mAdapter.stopAppending();
                    // The refresh after `stopAppending` makes the list drop its pending row.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }

        }
    }

    private void executeSearchQuery() {
        getMainController().querySadhanaAllTime(mUser.getUserid(), mPage++);
    }
}
