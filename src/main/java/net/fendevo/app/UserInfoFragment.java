/*
 * Shows a single user's avatar, loaded with Picasso from the user passed as JSON in the arguments,
 * and titles the screen with that user's name. The user is parsed in onActivityCreated, which has
 * to happen before the avatar load that reads mUser. REPLY_SEARCHUSERS answers are parsed and
 * logged only.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flexbyte.utils.Log;
import com.squareup.picasso.Picasso;

import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserInfo;

public class UserInfoFragment extends BaseFragment
{
    // the fragment initialization parameters
    private static final String ARG_USER = "user";
    public static final String TAG = "user";

    private ImageView mAvatar;
    private TextView mUserName;
    private SadhanaUser mUser;

    private final Handler mHandler = new Handler();

    public static UserInfoFragment newInstance(SadhanaUser user) {
        UserInfoFragment fragment = new UserInfoFragment();

        Bundle args = new Bundle();
        // The user is stored as JSON text so it can live in the argument Bundle.
        args.putString(ARG_USER, GsonUtils.toJson(user));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);

        mAvatar = rootView.findViewById(R.id.avatar);
        mUserName = rootView.findViewById(R.id.username);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        final Bundle args = getArguments();
        if (args != null) {
            // The arguments have to carry ARG_USER, because the avatar load below reads mUser
            // directly.
            mUser = GsonUtils.fromJson(args.getString(ARG_USER), SadhanaUser.class);
        }

        // The dimension is truncated to whole pixels and used for both sides, then the image is
        // center-cropped to fill that square.
        int size = (int) getResources().getDimension(R.dimen.user_avatar_size);
        Picasso.with(getContext())
                .load(mUser.getAvatarUrl())
                .resize(size, size)
                .centerCrop()
                .into(mAvatar);

        Log.d("-- user info: ", mUser);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only REPLY_SEARCHUSERS is handled here. Other codes are ignored.
        switch (resultCode) {
            case REPLY_SEARCHUSERS:
                String json = resultData.getString(SEARCH_ENTRIES);
                UserInfo[] userInfos = GsonUtils.fromJson(json, UserInfo[].class);
                Log.d("-- user info found: ", json);
        }

    }

    @Override
    public String getTitle() {
        // Until onActivityCreated sets mUser, the base title is used.
        if (mUser != null) return mUser.getUserName();
        return super.getTitle();
    }
}
