/*
 * Shows user search results as a list of names with round avatars, and opens a user's sadhana list
 * when a row is tapped. The pending header row stands for a search in progress: onDataRequest
 * clears the old results and shows it, and onReceiveResult removes it and appends the parsed
 * REPLY_SEARCHUSERS entries. mEntries is shared with ListAdapter, so changes to it reach the list
 * through notifyDataSetChanged. The instance is retained, so mAdapter and mEntries survive a view
 * rebuild.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserInfo;

public class SearchUsersFragment extends BaseFragment
{
	public static final String TAG = "search";
	
	private ListView mListView;
	/**
	 * Backs ListAdapter directly; it is only cleared and appended to, never replaced, so the
	 * adapter keeps seeing the same list.
	 */
	private List<UserInfo> mEntries = new ArrayList<UserInfo>();
	private View mListViewHeader;
	private ListAdapter mAdapter;

	public static SearchUsersFragment newInstance() 
	{
		SearchUsersFragment f = new SearchUsersFragment();
		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_sadhana_user, container, false);
        mListView = rootView.findViewById(R.id.list);
		// Inflated for every new view hierarchy but added as a header only when needed; this same
		// instance is later removed and re-added.
		mListViewHeader = inflater.inflate(R.layout.pending, mListView, false);
		// Only a new screen waits for its search; a retained one already holds its results.
		if (mAdapter == null) {
			mListView.addHeaderView(mListViewHeader);
		}
		mListView.setHeaderDividersEnabled(false);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
            	if (mEntries == null) return;
            	
            	// Positions count the header rows, so while the pending header shows, the first
            	// entry is position 1; an idx below 0 means the header itself was tapped.
            	final int idx = position - mListView.getHeaderViewsCount();
            	if (idx < 0) return;
            	
            	UserInfo item = mEntries.get(idx);
            	SadhanaUser user = SadhanaUtils.createUser(item.getId(), item.getUserName());

        		getMainController().onSadhanaUserList(user);
            }
        });
		
        return rootView;
	}
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        // Keeps mAdapter across configuration changes, which the null checks here and in
        // onCreateView rely on.
        setRetainInstance(true);

		if (mAdapter == null) {
			mAdapter = new ListAdapter(getActivity(), R.layout.search_users_list_item, mEntries);
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onDataRequest() 
	{
		// Prevents adding the header twice when a new search starts before the previous one has
		// answered.
		if (mListView.getHeaderViewsCount() == 0) {
    		mListView.addHeaderView(mListViewHeader);
    	}

		mEntries.clear(); 		
		mAdapter.notifyDataSetChanged();
	}
		
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) 
	{
		switch (resultCode) {

		case REPLY_SEARCHUSERS:
        	mListView.removeHeaderView(mListViewHeader);
        	
        	String resultString = resultData.getString(SEARCH_ENTRIES);
        	UserInfo[] entries = GsonUtils.fromJson(resultString, UserInfo[].class);
            // A null or empty result leaves the list empty, with the pending header already gone.
            if (entries != null && entries.length > 0) {
            	mEntries.addAll(Arrays.asList(entries));
            }

			mAdapter.notifyDataSetChanged();

			break;
		}
	}	

	// -- Data Adapters --------------------------------------------------------

	static final class ListAdapter extends ArrayAdapter<UserInfo>
	{
		final LayoutInflater	mInflater;
		final Context mContext;
		final int mSize;
		final int mResource;

		public ListAdapter(Context context, int resource, List<UserInfo> data)
		{
			super(context, resource, data);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
			
			mContext = context;
			final Resources resources = context.getResources();
			mSize = (int) resources.getDimension(R.dimen.nav_avatar_size);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Reuses the recycled row when the list passes one; otherwise a new row is inflated
			// without a parent.
			if (view == null) {
				view = mInflater.inflate(mResource, null);
			}

			UserInfo user = getItem(position);
			
            final TextView tv = view.findViewById(R.id.full_name);
            tv.setText(user.getUserName());
			
			final ImageView image = view.findViewById(R.id.avatar);
			final String uri = SadhanaUtils.fixUrl(user.getAvatar());
            final RequestCreator creator = Picasso.with(mContext).load(uri);
            
            // The avatar is resized to an mSize square, center-cropped and cut to a circle; mSize
            // is nav_avatar_size truncated to whole pixels.
            creator.resize(mSize, mSize).centerCrop().transform(new CircleTransformation(mSize)).into(image);
			
			return view;
		}
	}
}
