/*
 * Shows a growing, paged list of sadhana entries from all users, fetched with the AllSadhanaFilter
 * passed in the arguments. ResultAdapter wraps ListAdapter in an EndlessAdapter. When the list
 * reaches its end, it calls cacheInBackground, which bumps the page number and asks the controller
 * for the next page; onReceiveResult then appends that page to mEntries and calls onDataReady.
 * Paging stops on an empty page or once the loaded count reaches the reported total. Tapping a row
 * opens that user's list, and tapping an avatar opens the user's info.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.flexbyte.utils.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fendevo.models.AllSadhanaEntriesResponse;
import net.fendevo.models.AllSadhanaEntry;
import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.SadhanaUser;
import net.fendevo.views.JapaProgressView;

public class UsersListFragment extends BaseFragment
{
	// the fragment initialization parameters
	private static final String ARG_FILTER = "filter";
	public static final String TAG = "users";
	
	private ListView mListView;
	private ResultAdapter mAdapter;
	/**
	 * Created together with mAdapter and shared with ListAdapter, so appending here is what adds
	 * rows.
	 */
	private ArrayList<AllSadhanaEntry> mEntries = null;
	private AllSadhanaFilter mFilter = new AllSadhanaFilter();
	/**
	 * Highest total japa seen across all loaded pages; every row's progress bar is drawn against
	 * it, so the scale can grow as pages arrive.
	 */
	private int mMaxJapaCount = SadhanaUtils.JAPA_DEFAULT_MAX_VALUE;

	public static UsersListFragment newInstance(AllSadhanaFilter filter) 
	{
		UsersListFragment fragment = new UsersListFragment();

		Bundle args = new Bundle();
		args.putString(ARG_FILTER, GsonUtils.toJson(filter));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_users_list, container, false);

		mListView = rootView.findViewById(R.id.list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{            	
				if (mEntries == null) return;

				final int idx = position - mListView.getHeaderViewsCount();
				AllSadhanaEntry item = mEntries.get(idx);
				
				SadhanaUser user = SadhanaUtils.createUser(item.getUserId(), SadhanaUtils.userName(item));

				getMainController().onSadhanaUserList(user);
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String filterString = getArguments().getString(ARG_FILTER);
			mFilter = GsonUtils.fromJson(filterString, AllSadhanaFilter.class);
		}
		
		// Reset so that the first executeSearchQuery, which increments before querying, asks for
		// page 1.
		mFilter.setPageNum(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		if (mAdapter == null) {
			mEntries = new ArrayList<AllSadhanaEntry>();
			mAdapter = new ResultAdapter(getActivity(), mEntries);
			// With background loading off, cacheInBackground runs on the main thread and only
			// fires the request; the adapter then waits for onDataReady.
			mAdapter.setRunInBackground(false);
			
			mMaxJapaCount = SadhanaUtils.JAPA_DEFAULT_MAX_VALUE;
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) 
	{
		switch (resultCode) {

		case REPLY_ALLSADHANAENTRIES:
			String resultString = resultData.getString(SADHANA_ENTRIES);

			AllSadhanaEntriesResponse result = GsonUtils.fromJson(resultString, AllSadhanaEntriesResponse.class);

			// An empty page ends paging, and stopAppending removes the pending row.
			if (result.getEntries().size() < 1) {
				mAdapter.stopAppending();
				mAdapter.notifyDataSetChanged();
				break;
			}

			for (AllSadhanaEntry entry: result.getEntries()) {
				int max = SadhanaUtils.totalJapaCount(entry);
				if (mMaxJapaCount < max) mMaxJapaCount = max;

				mEntries.add(entry); 
			}
			
			mAdapter.onDataReady();
			// If 45 entries were found and pages held 20, the third page would bring mEntries to
			// 45 and paging would stop.
			if (mEntries.size() >= result.getTotalFound()) {
				mAdapter.stopAppending();
			}
			
			Log.d("-- mEntries.size(): ", mEntries.size(), " getTotalFound(): ", result.getTotalFound());
			
			break;
		}
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.title_all);
	}

	/**
	 * Requests the next page of sadhana entries
	 */
	private void executeSearchQuery()
	{    
		// Increments before querying, so each call asks for the page after the last one requested.
		mFilter.setPageNum(mFilter.getPageNum() + 1);
		getMainController().queryAllSadhanaEntries(mFilter);
    }
	
	// -- Data Adapters --------------------------------------------------------
	
	final class ResultAdapter extends EndlessAdapter
	{
		private boolean hasMoreData = true;

		ResultAdapter(Context context, List<AllSadhanaEntry> entries)
		{
			super(context, new ListAdapter(context, R.layout.users_list_item, R.id.name, entries), R.layout.pending);
		}

		@Override
		protected boolean cacheInBackground() throws Exception 
		{
			// Returning true keeps the pending row shown until onReceiveResult calls onDataReady
			// or stopAppending.
			if (hasMoreData) {
				executeSearchQuery();
			}
			return(hasMoreData);
		}

		/**
		 * Left empty because onReceiveResult adds each page to the shared list itself.
		 */
		@Override
		protected void appendCachedData() 
		{
		}
	}
	
	/**
	 * An inner class rather than a static one, so getView can read the fragment's mMaxJapaCount
	 * and avatar listener.
	 */
	final class ListAdapter extends ArrayAdapter<AllSadhanaEntry>
	{
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat mDateFormatLocalized = new SimpleDateFormat();
		
		LayoutInflater mInflater;
		Context mContext;
		int mSize;

		ListAdapter(Context context, int resource, int textViewResourceId, List<AllSadhanaEntry> objects)
		{
			super(context, resource, textViewResourceId, objects);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDateFormatLocalized.applyPattern("dd MMM");
			mContext = context;
			// Reads the avatar size through the fragment's resources, so the fragment has to be
			// attached when the adapter is built.
			mSize = (int) UsersListFragment.this.getResources().getDimension(R.dimen.nav_avatar_size);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null) {
				view = mInflater.inflate(R.layout.users_list_item, null);
			}
			
            AllSadhanaEntry entry = getItem(position);
			
			final TextView date = view.findViewById(R.id.day);
			try {
				final Date d = mDateFormat.parse(entry.getDate());
				date.setText(mDateFormatLocalized.format(d));
			} catch (ParseException ex) {
				date.setText(entry.getDate());
			}

			TextView textView = view.findViewById(R.id.name);
			textView.setText(SadhanaUtils.userName(entry));
			
			final JapaProgressView japaProgress = view.findViewById(R.id.japa_progress);
			japaProgress.setJapa0730(entry.getJcount730());
			japaProgress.setJapa1000(entry.getJcount1000());
			japaProgress.setJapa1800(entry.getJcount1800());
			japaProgress.setJapa2359(entry.getJcountAfter());
			japaProgress.setMaxCount(mMaxJapaCount);

			textView = view.findViewById(R.id._japa);
			int t = SadhanaUtils.totalJapaCount(entry);
			textView.setText(String.format(Locale.getDefault(), "%d", t)); // total japa

			textView = view.findViewById(R.id._books);
			textView.setText(String.format(Locale.getDefault(), "%d", entry.getReading()));

			textView = view.findViewById(R.id._kirtan);
			textView.setText(entry.getKirtan() ? R.string.yes : R.string.no);
			
			final ImageView image = view.findViewById(R.id.avatar);
            image.setOnClickListener(mAvatarOnClickListener);
            // The tag carries the row's entry to mAvatarOnClickListener, which reads it back on
            // click.
            image.setTag(entry);
            
			final String uri = SadhanaUtils.fixUrl(entry.getAvatarUrl());
            final RequestCreator creator = Picasso.with(mContext).load(uri);
            
            creator.resize(mSize, mSize).centerCrop().transform(new CircleTransformation(mSize)).into(image);
			
			return view;
		}
	}

	final View.OnClickListener mAvatarOnClickListener = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
        	AllSadhanaEntry entry = (AllSadhanaEntry) v.getTag();
        	SadhanaUser user = SadhanaUtils.createUser(entry.getUserId(), SadhanaUtils.userName(entry));
        	// Unlike the row click, the avatar click also passes the corrected avatar URL so the
        	// info screen can show the picture.
        	user.setAvatarUrl(SadhanaUtils.fixUrl(entry.getAvatarUrl()));
        	getMainController().onViewUserInfo(user);
        }
    };
}
