/*
 * Fragment where the user picks a country. On first creation it asks the MainController for all
 * countries, and the JSON reply fills both the full list and the shown list. Typing in the input
 * filters the shown list locally by case-insensitive substring. Tapping a row highlights it, sends
 * name and code to the ResultReceiver from newInstance, hides the keyboard and notifies the
 * controller. If a country was already chosen, an indefinite snackbar shows it with a clear action
 * that empties the filter's country and sends empty values to the receiver.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flexbyte.utils.Log;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.fendevo.models.CountryEntriesResponse;
import net.fendevo.models.CountryEntry;

public class CountryFragment extends BaseFragment {

    private static final String ARG_COUNTRY = "country";
    private static final String ARG_RR = "rr";

    public static final String TAG = "country";

    @BindView(R.id.input_country) EditText mInputCountry;
    @BindView(R.id.list) ListView mListView;
    @BindView(R.id.progress_container) View mProgress;

    private ArrayList<Country> mEntries = new ArrayList<>();
    /**
     * mEntries is what the adapter shows; mOrigEntries keeps every loaded country so filter can
     * rebuild mEntries from it.
     */
    private ArrayList<Country> mOrigEntries = new ArrayList<>();

    private CountriesAdapter mAdapter;

    ResultReceiver mReceiver;
    Snackbar mSnackbar;

    public static CountryFragment newInstance(ResultReceiver rr, String country) {
        CountryFragment fragment = new CountryFragment();

        Bundle args = new Bundle();
        args.putString(ARG_COUNTRY, country);
        args.putParcelable(ARG_RR, rr);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false);
        ButterKnife.bind(this, view);

        mInputCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Lower-casing here and on each name in filter makes matching case-insensitive.
                filter(s.toString().toLowerCase());
            }

        });

        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mEntries == null)
                return;
            // Header views take the first list positions, so they are subtracted to index
            // mEntries.
            int actualPosition = position - mListView.getHeaderViewsCount();
            Country model = mEntries.get(actualPosition);
            // The code is the country id as a string; the adapter compares it to colour the chosen
            // row.
            mAdapter.setSelected(model.code);
            mAdapter.notifyDataSetChanged();

            if (mReceiver != null) {
                Bundle data = new Bundle();
                data.putString(COUNTRY_NAME, model.name);
                data.putString(COUNTRY_CODE, model.code);
                mReceiver.send(REPLY_COUNTRY, data);
            }

            if (mInputCountry.getText().length() > 0) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputCountry.getWindowToken(), 0);
            }

            // Unlike the city picker, the controller receives both name and code.
            getMainController().onCountrySelected(model.name, model.code);
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // The receiver is reread on every activity creation, while the list setup below runs only
        // once.
        mReceiver = getArguments().getParcelable(ARG_RR);

        // True only on first creation, since the retained instance keeps mAdapter.
        if (mAdapter == null) {
            mEntries = new ArrayList<>();
            mAdapter = new CountriesAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    mEntries);

            queryAll();

            String selectedCountry = getArguments().getString(ARG_COUNTRY);
            if (selectedCountry != null && !selectedCountry.isEmpty()) {
                // getView() is available here because onActivityCreated runs after onCreateView
                // returned the layout.
                mSnackbar = Snackbar.make(getView(), selectedCountry,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.clear, (v) -> {
                            // The clear action empties the country of the filter from
                            // getAllSadhanaFilter and sends an empty name and code with
                            // REPLY_COUNTRY.
                            Me.getAllSadhanaFilter().setCountry("");
                            if (mReceiver != null) {
                                Bundle data = new Bundle();
                                data.putString(COUNTRY_NAME, "");
                                data.putString(COUNTRY_CODE, "");
                                mReceiver.send(REPLY_COUNTRY, data);
                            }
                            mSnackbar.dismiss();
                            // Nulling the field stops onDetach from dismissing it a second time.
                            mSnackbar = null;
                        });
                mSnackbar.show();
            }
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The snackbar is indefinite, so it is dismissed here rather than left showing after the
        // fragment goes.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_country);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("-- ", resultCode, " ", resultData);
        switch (resultCode) {
            case REPLY_GETCOUNTRIES:
                try {
                    String json = resultData.getString(COUNTRY_ENTRIES);
                    CountryEntriesResponse response =
                            GsonUtils.fromJson(json, CountryEntriesResponse.class);
                    List<CountryEntry> entries = response.getEntries();
                    // Countries are appended, not replaced; queryAll runs only once per retained
                    // instance.
                    for (CountryEntry entry : entries) {
                        mEntries.add(new Country(entry.title, entry.id.toString()));
                    }
                    // The loaded list becomes the base that filter copies from.
                    mOrigEntries.addAll(mEntries);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ex) { ex.printStackTrace(); }

                // The progress overlay is hidden whether parsing succeeded or failed.
                mProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void queryAll() {
        mProgress.setVisibility(View.VISIBLE);
        getMainController().queryAllCountries();
    }

    private void filter(String text) {
        // Rebuilds the shown list from mOrigEntries; empty text keeps every country. For text
        // "in", "India" and "Finland" stay because their lower-cased names contain "in".
        mEntries.clear();
        for (Country item : mOrigEntries) {
            if (text.isEmpty() || item.name.toLowerCase().contains(text)) {
                mEntries.add(item);
            }
        }
        mAdapter.notifyDataSetInvalidated();
    }

    private final static class Country {

        String name;
        String code;

        Country(String name, String code) {
            this.name = name;
            this.code = code;
        }

    }

    private final static class CountriesAdapter extends ArrayAdapter<Country> {

        /**
         * Starts empty, so no row is highlighted before the first tap.
         */
        String mSelectedCode = "";

        int mResource;
        LayoutInflater mInflater;
        Context mContext;

        int mColor;

        CountriesAdapter(Context context, int resource, ArrayList<Country> objects) {
            super(context, resource, objects);
            mResource = resource;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            Country model = getItem(position);
            holder.name.setText(model.name);

            // The selected country is drawn in the primary dark colour, any other in the row's own.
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
