/*
 * Fragment where the user picks a city of one country. Typing in the filter box asks the
 * MainController to query cities for the country id and the typed term. The reply arrives in
 * onReceiveResult as JSON under REPLY_GETCITIES and replaces the shown list. Tapping a row
 * highlights it, sends the city name to the ResultReceiver given to newInstance, and notifies the
 * controller. The instance is retained, so the adapter and list outlive recreation, and only the
 * first onActivityCreated sets them up and runs the initial empty query.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flexbyte.utils.Log;

import java.util.ArrayList;
import java.util.List;

import net.fendevo.models.CityEntriesResponse;
import net.fendevo.models.CityEntry;

public class CityFragment extends BaseFragment {

    private static final String ARG_RR = "rr";
    private static final String ARG_COUNTRYID = "countryId";

    public static final String TAG = "city";

    @BindView(R.id.filter) EditText mFilter;
    @BindView(R.id.list) ListView mListView;
    @BindView(R.id.progress_container) View mProgress;

    private ArrayList<City> mEntries = new ArrayList<>();

    private CityAdapter mAdapter;

    ResultReceiver mReceiver;
    Integer mCountryId;

    /**
     * countryId is unboxed by putInt, so passing null throws NullPointerException.
     */
    public static CityFragment newInstance(ResultReceiver rr, Integer countryId) {
        CityFragment fragment = new CityFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_COUNTRYID, countryId);
        args.putParcelable(ARG_RR, rr);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        ButterKnife.bind(this, view);

        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new query to the controller with the whole current text;
                // nothing is filtered locally.
                queryAll(s.toString());
            }

        });

        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mEntries == null)
                return;
            // Header views take the first list positions, so they are subtracted to index
            // mEntries.
            int actualPosition = position - mListView.getHeaderViewsCount();
            City model = mEntries.get(actualPosition);
            // The code is the city id as a string; the adapter compares it to colour the chosen
            // row.
            mAdapter.setSelected(model.code);
            mAdapter.notifyDataSetChanged();

            if (mReceiver != null) {
                Bundle data = new Bundle();
                data.putString(CITY_NAME, model.name);
                // Only the name is sent back; the city id is not part of the reply.
                mReceiver.send(REPLY_CITY, data);
            }

            // The controller is notified even when no receiver was passed in.
            getMainController().onCitySelected();
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps mAdapter across configuration changes, so the null check
        // below is true only on first creation.
        setRetainInstance(true);

        if (mAdapter == null) {
            mEntries = new ArrayList<>();
            mAdapter = new CityAdapter(getActivity(), android.R.layout.simple_list_item_1, mEntries);

            mReceiver = getArguments().getParcelable(ARG_RR);
            // getInt returns 0 when the key is absent.
            mCountryId = getArguments().getInt(ARG_COUNTRYID);

            // An empty term loads the initial, unfiltered city list.
            queryAll("");
        }
        // The list view is recreated with the layout, so the retained adapter is attached again
        // each time.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_city);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("-- ", resultCode, " ", resultData);
        switch (resultCode) {
            case REPLY_GETCITIES:
                try {
                    String json = resultData.getString(CITY_ENTRIES);
                    CityEntriesResponse response =
                            GsonUtils.fromJson(json, CityEntriesResponse.class);
                    List<CityEntry> entries = response.getEntries();
                    // Each reply replaces the list because every query term returns its own full
                    // result set.
                    mEntries.clear();
                    for (CityEntry entry : entries) {
                        // A null id makes toString throw, which the catch below only prints.
                        mEntries.add(new City(entry.title, entry.id.toString()));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ex) { ex.printStackTrace(); }

                // The progress overlay is hidden whether parsing succeeded or failed.
                mProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void queryAll(String term) {
        // The overlay stays visible until the REPLY_GETCITIES reply is handled.
        mProgress.setVisibility(View.VISIBLE);
        getMainController().queryAllCities(mCountryId, term);
    }

    private void filter(String text) {
    }

    private final static class City {

        String name;
        String code;

        City(String name, String code) {
            this.name = name;
            this.code = code;
        }

    }

    private final static class CityAdapter extends ArrayAdapter<City> {

        /**
         * Starts empty, so no row is highlighted before the first tap.
         */
        String mSelectedCode = "";

        int mResource;
        LayoutInflater mInflater;
        Context mContext;

        int mColor;

        CityAdapter(Context context, int resource, ArrayList<City> objects) {
            super(context, resource, objects);
            mResource = resource;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Colour used for the selected row's text.
            mColor = context.getResources().getColor(R.color.primary_dark_material_light);
            mContext = context;
        }

        void setSelected(String code) {
            mSelectedCode = code;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                view = mInflater.inflate(mResource, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(android.R.id.text1);
                // The row's own colours are saved once so a recycled row can be reset after it was
                // highlighted.
                holder.colors = holder.name.getTextColors();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            City model = getItem(position);
            holder.name.setText(model.name);
            // The selected city is drawn in the primary dark colour, any other in the row's own.
            if (model.code.equals(mSelectedCode)) {
                holder.name.setTextColor(mColor);
            } else {
                holder.name.setTextColor(holder.colors);
            }

            return view;
        }

        private final class ViewHolder {
            TextView name;
            ColorStateList colors;
        }

    }

}
