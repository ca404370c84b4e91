/*
 * Hosts one content container in which screens are stacked as fragments, and turns each request
 * from those fragments into either a new stacked screen or a background service started with an
 * intent that carries one shared result receiver. Service replies come back through that receiver,
 * go to each fragment the manager holds, and a few reply codes also refresh the drawer header.
 * mCurrentFragment tracks the top screen: showFragment sets it on push, and onBackStackChanged
 * reads it back from the container. Toolbar items, drawer lock and the back arrow are then
 * recomputed from its tag. mLastUser, mDataChanged and mCalendarOn carry state from one screen to
 * the next across these transitions.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flexbyte.utils.Log;
import com.flexbyte.utils.PermissionUtil;
import com.flexbyte.utils.ZipUtil;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import net.fendevo.api.ServiceResultReceiver;
import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserOptions;
import net.fendevo.models.UserRegister;

/**
 * Main Activity, contains action bar, navigation drawer and switches fragments.
 */
public class MainActivity extends AppCompatActivity implements MainController,
        NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener
{
    /**
     * Passed to the storage permission request in onSettingsChanged and matched in
     * onRequestPermissionsResult, so both sides must use this same value.
     */
    private static final int REQUEST_WRITE_STORAGE = 1;

    Toolbar mToolbar;
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    ServiceResultReceiver mReceiver;
    /**
     * Set in onCreateOptionsMenu and dereferenced by updateToolbarMenu and
     * updateSearchViewToolbar.
     */
    MenuItem mSearchItem, mCalendarItem, mSettingsItem;

    /**
     * Top screen in R.id.content. showFragment assigns it as soon as it commits a push, and
     * onBackStackChanged reassigns it from the container after a pop.
     */
    BaseFragment mCurrentFragment;
    /**
     * Set when a picker changed the shared filter. The next back-stack change consumes it once: it
     * calls onDataChanged on the revealed screen and clears the flag.
     */
    boolean mDataChanged = false;
    /**
     * Whether the calendar action may appear on the user month screen. It is cleared while the
     * all-time screen is open and set again when that screen is left with back.
     */
    boolean mCalendarOn = true;
    /**
     * User whose pages were opened last. It is handed to the all-time screen and cleared on
     * returning to the main screen or leaving the users list.
     */
    SadhanaUser mLastUser = null;

    //---------------------------------

    ServiceResultReceiver.Receiver mServiceReceiver = (resultCode, resultData) -> {
        // Every reply goes to all fragments, including hidden ones below the top, so each fragment
        // has to decide from the result code whether the reply concerns it.
        Log.d("-- MainActivity onReceiveResult: ", resultCode, ", ", resultData);
        // Notify fragments
        for (Fragment f: getSupportFragmentManager().getFragments()) {
            // getFragments can hold null slots, which are skipped.
            if(f==null) continue;
            // The cast throws for any fragment that is not a BaseFragment. Catching the exception
            // here keeps one failing fragment from stopping the rest of the loop and the header
            // update below.
            try {
                ((BaseFragment) f).onReceiveResult(resultCode, resultData);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Process some own events: these result codes refresh the profile header
        switch(resultCode) {
            // The sign-in, current-user and launch replies can all change Me's user, so the drawer
            // header is redrawn from it.
            case REPLY_SIGNIN:
            case REPLY_GETME:
            case REPLY_LAUNCH:
                updateProfileHeader();
                break;
        }
    };

    //---------------------------------
    // Standard Activity Events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("-- MainActivity.onCreate: ", savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load settings
        Settings.load(getApplicationContext());

        // Settings.load has to run first, because file logging starts only when the loaded setting
        // asks for it.
        if(Settings.enableLog) enableLog();

        // Create receiver for service notifications
        mReceiver = new ServiceResultReceiver(new Handler());
        // The listener is attached before any service is started, because the launch intent below
        // already carries this receiver.
        mReceiver.setReceiver(mServiceReceiver);

        // Make sure that Me is inited
        if(Me.getInstance()==null) {
            // Me is a process-wide singleton, so it is created and loaded from storage only on the
            // first onCreate. An activity recreated in the same process keeps the existing
            // instance.
            Log.d("-- MainActivity.onCreate: Me.createInstance()");
            Me me = Me.createInstance();
            me.load(getApplicationContext());

            // With no saved login, an anonymous user with id 0 is set, so the header and other
            // code reading Me's user still find one.
            if(!Me.isLogged()) me.setUser(SadhanaUtils.createUser(0, getString(R.string.anonymous_name)));
        }

        // Create toolbar
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(mToolbar);

        // Saving reference for navigation toggle
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the drawer's open and closed states.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open,
                                                  R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // The toolbar's navigation button has two roles. While the drawer indicator is on (main
        // screen) it opens the drawer; once showFragment has turned the indicator off, it acts as
        // back.
        mToolbar.setNavigationOnClickListener(v -> {
            if(mDrawerToggle.isDrawerIndicatorEnabled())
                mDrawerLayout.openDrawer(GravityCompat.START);
            else
                onBackPressed();
        });

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This listener keeps mCurrentFragment, the toolbar and the drawer in step after pops.
        fragmentManager.addOnBackStackChangedListener(this);

        // Restoring current fragment or creating a default one
        mCurrentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content);
        // After recreation the fragment manager has restored the stack, so the top screen is
        // found. Otherwise the main screen is added without a back-stack entry, so back on it
        // leaves the activity.
        if(mCurrentFragment==null) {
            mCurrentFragment = MainFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content, mCurrentFragment, MainFragment.TAG).commit();
        }
        else {
            Log.d("-- mCurrentFragment: ", mCurrentFragment.getTag());
        }

        // Launch always started service
        Intent intent = MainIntents.createLaunch(this, mReceiver);
        // The launch request replies with REPLY_LAUNCH, which also refreshes the profile header.
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the storage request is handled, and logging starts only if the user granted it.
        switch(requestCode)
        {
            case REQUEST_WRITE_STORAGE:
                if(PermissionUtil.verify(grantResults))
                    enableLog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, and nothing else happens.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Actions on back press
        switch(mCurrentFragment.getTag()) {
            // Back on the main screen finishes the activity, so the user state is saved and the
            // service stopped before super runs.
            case MainFragment.TAG:
                Me.getInstance().save(getApplicationContext());
                stopService(new Intent(this, MainService.class));
                break;

            // Leaving the all-time screen brings the calendar action back for the month screen it
            // returns to.
            case SadhanaAllTimeFragment.TAG:
                mCalendarOn = true;
                break;

            // Leaving the users list drops the remembered search text and user.
            case UsersListFragment.TAG:
                mLastSearchViewQuery = "";
                mLastUser = null;
                break;
        }

        Log.d("-- onBackPressed: ", mCurrentFragment.getTag(), ", mDataChanged: ", mDataChanged);
        super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a pop the container reports the screen that is now visible.
        mCurrentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content);

        // A picker that changed the filter (for example a country choice) makes the revealed
        // screen reload once.
        if(mDataChanged) {
            mCurrentFragment.onDataChanged();
            mDataChanged = false;
        }

        // Reverses what showFragment did: the drawer is unlocked and the hamburger icon shows
        // again.
        if(mCurrentFragment instanceof MainFragment) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mLastUser = null;
        }

        updateToolbarMenu();

        // Set title
        if(mCurrentFragment.isAdded()) mToolbar.setTitle(mCurrentFragment.getTitle());
        Log.d("-- onBackStackChanged(): ", mCurrentFragment.getTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Save menu items reference
        mSearchItem = menu.findItem(R.id.action_search);
        mCalendarItem = menu.findItem(R.id.action_calendar);
        // These references stay valid for updateToolbarMenu, which shows and hides them per
        // screen.
        mSettingsItem = menu.findItem(R.id.action_settings);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        // Search submissions are routed to mSearchQueryListener.
        searchView.setOnQueryTextListener(mSearchQueryListener);

        // Which items are visible depends on the current screen's tag.
        updateToolbarMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Opens the all-time history for mLastUser. Unlike settings, it does not return true,
            // so the item is still passed on to super.
            case R.id.action_calendar:
                onViewSadhanaAllTime();
                break;

            case R.id.action_settings:
                onViewProfile();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch(id)
        {
            case R.id.nav_feedback:
                onFeedback();
                break;

            case R.id.nav_profile:
                onViewProfile();
                break;

            case R.id.nav_sadhana_all:
                onSadhanaList();
                break;

            // Full sadhana history of current user
            case R.id.nav_sadhana_full:
                // Sets mLastUser to the signed-in user first, so that the all-time screen shows
                // the user's own history rather than that of the last viewed user.
                mLastUser = Me.getInstance().getUser();
                onViewSadhanaAllTime();
                break;

            case R.id.nav_sadhana_month:
                onSadhanaMyList();
                break;

            case R.id.nav_sadhana_today:
                onSadhanaMyToday();
                break;

            case R.id.nav_settings:
                onSettings();
                break;
        }

        // The drawer closes whichever item was chosen.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    //----------------------------------------------------------
    // Main Fragment events

    @Override
    public void onSignIn(String login, String password) {
        // Start signing in service
        Intent intent = MainIntents.createSignIn(this, login, password, mReceiver);
        // The reply arrives as REPLY_SIGNIN through mReceiver and also refreshes the header.
        startService(intent);
    }

    @Override
    public void onSignUp() {
        showFragment(RegisterFragment.newInstance(), RegisterFragment.TAG);
    }

    @Override
    public void onRememberPassword() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the password recovery page in whichever app handles web links.
        i.setData(Uri.parse("https://portal.example/#lost-password/"));
        startActivity(i);
    }

    public void onSadhanaMyToday() {
        // The personal screens require a signed-in user; an anonymous user gets a warning instead.
        if(!Me.isLogged()) {
            Toast.makeText(this, R.string.authorized_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        // Today's entry is shown inside the main screen, so this does nothing while another screen
        // is on top.
        if(mCurrentFragment instanceof MainFragment)
            ((MainFragment) mCurrentFragment).showSadhanaToday();
    }

    public void onSadhanaMyList() {
        if(!Me.isLogged()) {
            Toast.makeText(this, R.string.authorized_warning, Toast.LENGTH_SHORT).show();
            return;
        }

        // Opens the signed-in user's current month.
        onSadhanaUserList(Me.getInstance().getUser());
    }

    @Override
    public void onSadhanaList() {
        // The list starts from the shared filter kept in Me, the same filter that the country
        // picker edits.
        showFragment(UsersListFragment.newInstance(Me.getAllSadhanaFilter()), UsersListFragment.TAG);
    }

    @Override
    public void onSadhanaUserList(SadhanaUser user) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so in March the month screen receives 2.
        int month = Calendar.getInstance().get(Calendar.MONTH);

        showFragment(UserFragment.newInstance(user, year, month), UserFragment.TAG);
        // Remembered so that the calendar action and other screens opened from here know which
        // user they concern.
        mLastUser = user;
    }

    @Override
    public void onSadhanaUserList(SadhanaUser user, int year, int month) {
        showFragment(UserFragment.newInstance(user, year, month), UserFragment.TAG);
        mLastUser = user;
    }

    @Override
    public void onSelectCountry(ResultReceiver resultReceiver) {
        // From 'main' screen remember selected country
        String countryFilter = mCurrentFragment.getTag().equals(MainFragment.TAG) ?
                Me.getAllSadhanaFilter().getCountry() : null;
        // Only the main screen passes its current country as a preselection; from any other screen
        // null is passed.
        showFragment(CountryFragment.newInstance(resultReceiver, countryFilter), CountryFragment.TAG);
    }

    @Override
    public void onCountrySelected(String name, String id) {
        // The flag makes the screen revealed by the pop below reload with the new country.
        mDataChanged = true;
        Me.getAllSadhanaFilter().setCountry(name);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSelectCity(ResultReceiver resultReceiver, Integer countryId) {
        showFragment(CityFragment.newInstance(resultReceiver, countryId), CityFragment.TAG);
    }

    @Override
    public void onCitySelected() {
        // The city screen is simply closed; no shared state is changed here.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void queryAllSadhanaEntries(AllSadhanaFilter filter) {
        // Start search service
        Intent intent = MainIntents.createAllSadhanaEntries(this, filter, mReceiver);
        startService(intent);
    }

    @Override
    public void queryUserSadhana(int userId, int year, int month) {
        // Start user request
        Intent intent = MainIntents.createUserSadhana(this, userId, year, month, mReceiver);
        startService(intent);
    }

    //--- Search ---

    SearchView.OnQueryTextListener mSearchQueryListener = new SearchView.OnQueryTextListener() {
        // Stores the query so that updateSearchViewToolbar can restore it into the search box,
        // then opens or refreshes the search screen.
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("-- onQueryTextSubmit: ", query);
            mLastSearchViewQuery = query;
            onViewSearchUsers(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the default handling; a search starts only on
            // submit.
            return false;
        }
    };

    @Override
    public void queryUsersByTerm(String term) {
        // Start search by name
        Intent intent = MainIntents.searchUsers(this, term, mReceiver);
        startService(intent);
    }

    @Override
    public void querySadhanaAllTime(int userId, int page) {
        // Start service for sadhana data request
        Intent intent = MainIntents.createAllTimeSadhana(this, userId, page, mReceiver);
        startService(intent);
    }

    @Override
    public void onViewUserInfo(SadhanaUser user) {
        // Remembers whose profile is open.
        showFragment(UserInfoFragment.newInstance(user), UserInfoFragment.TAG);
        mLastUser = user;
    }

    //--- Settings ---

    @Override
    public void onSettingsChanged() {
        if(Settings.enableLog) {
            // When PermissionUtil.request returns true, logging starts at once; otherwise it waits
            // for onRequestPermissionsResult.
            if(PermissionUtil.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_STORAGE))
                enableLog();
        }
        else {
            Log.enableFileOutput(false);
            // Turning logging off also deletes what was written so far.
            Log.clearLog();
        }

        // Settings are saved in both branches.
        Settings.save(getApplicationContext());
    }

    //---------------------------------
    // Register

    @Override
    public void queryAllCountries() {
        // Start service for countries request
        Intent intent = MainIntents.getCountries(this, mReceiver);
        startService(intent);
    }

    @Override
    public void queryAllCities(Integer countryId, String filterName) {
        // Start service for cities request
        Intent intent = MainIntents.getCities(this, mReceiver, countryId, filterName);
        startService(intent);
    }

    @Override
    public void onRegisterUser(ResultReceiver resultReceiver, UserRegister userData) {
        // Start service for user registration
        Intent intent = MainIntents.registerUser(this, mReceiver, userData);
        // The reply goes through the shared receiver to all fragments.
        startService(intent);
    }

    @Override
    public void onRegisterUserDone() {
        // Remove register fragment
        getSupportFragmentManager().popBackStack();

        // Inform about registration success
        Toast.makeText(this, R.string.registered_success, Toast.LENGTH_LONG).show();

        // Login with new user
        MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        // The main screen stays in the manager, hidden below the register screen, so it can be
        // found by tag and asked to sign in.
        if(mainFragment!=null) {
            mainFragment.signIn();
        }
    }

    @Override
    public void onSaveSadhanaEntry(SadhanaEntry entry) {
        // Start service for entry saving
        Intent intent = MainIntents.createSaveEntry(this, entry, mReceiver);
        startService(intent);
    }

    @Override
    public void onViewSadhanaEntry(SadhanaEntry entry, SadhanaUser userPage) {
        if(entry == null) {
            // A null entry gets a toast and no screen is opened.
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The ids are compared as int values, not as boxed references. The result decides whether
        // the day screen treats the entry as the user's own.
        boolean isOwnEntry = userPage.getUserid().intValue() == Me.getUserId().intValue();
        showFragment(SadhanaDayFragment.newInstance(entry, userPage, isOwnEntry), SadhanaDayFragment.TAG);
        mLastUser = userPage;
    }

    @Override
    public void onSaveProfile(UserOptions profile) {
        // Start service for profile saving
        Intent intent = MainIntents.createSaveProfile(this, profile, mReceiver);
        startService(intent);
    }

    @Override
    public void onViewProfile() {
        showFragment(ProfileFragment.newInstance(), ProfileFragment.TAG);
    }

    //--- Search ---

    private String mLastSearchViewQuery = "";

    public void onViewSearchUsers(String term) {
        // Repeated searches reuse the open search screen and let it prepare for new data instead
        // of stacking another one.
        if(mCurrentFragment instanceof SearchUsersFragment)
            mCurrentFragment.onDataRequest();
        else {
            showFragment(SearchUsersFragment.newInstance(), SearchUsersFragment.TAG);
        }

        // The query runs in both branches, and its results reach the search screen as a service
        // reply.
        queryUsersByTerm(term);
    }

    //---------------------------------

    public void onViewSadhanaAllTime() {
        if(!Me.isLogged()) {
            Toast.makeText(this, R.string.authorized_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        // mLastUser is whichever user was opened last, or the signed-in user when the screen was
        // chosen from the drawer.
        showFragment(SadhanaAllTimeFragment.newInstance(mLastUser), SadhanaAllTimeFragment.TAG);
        // Hides the calendar action while this screen is open; back on it sets the flag again.
        mCalendarOn = false;
    }

    public void onFeedback()
    {
        String email = getString(R.string.email);
        String version = "1.4.4";
        String subject = String.format("[Android] %s %s", getString(R.string.app_name), version);


        Intent emailIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_text));

        // Here comes checking for log file existence and attaching it to message
        File logFile = new File(Log.getFilePath());
        // Stays empty when no log file exists or it cannot be zipped, and the mail then goes
        // without an attachment.
        String attachPath = "";
        // The log is zipped into a file next to it, and that archive becomes the attachment.
        if(logFile.exists()) {
            attachPath = logFile.getParent() + File.separator + "sadhana-logs.zip";
            try {
                ZipUtil.zip(new String[]{Log.getFilePath()}, attachPath);
            }
            catch(IOException e) {
                e.printStackTrace();
                // A failed zip falls back to a mail without an attachment.
                attachPath = "";
            }
        }

        if(!attachPath.isEmpty()) {
            emailIntent.setType("application/zip");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(MainActivity.this,
                                getPackageName()+".provider", new File(attachPath)));
            }
            else
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachPath));
        }
        else
            emailIntent.setType("message/rfc822");

        startActivity(emailIntent);
    }

    //---------------------------------

    private void onSettings() {
        // Pushed like every other screen, with the back arrow.
        showFragment(SettingsFragment.newInstance(), SettingsFragment.TAG);
    }

    //---------------------------------

    private void showFragment(Fragment fragment, String tag) {
        // Add a new fragment on top of the current one
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are enter and exit for the push, then enter and exit for the pop.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        // The old screen is hidden rather than replaced, so it keeps its state and still receives
        // service replies. The tag also names the back-stack entry. mCurrentFragment is set right
        // after this, because commit runs later.
        transaction.hide(mCurrentFragment).add(R.id.content, fragment, tag).
                addToBackStack(tag).commit();

        // Manually change current fragment
        mCurrentFragment = (BaseFragment)fragment;

        // Disable drawer and show 'back' button
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The hamburger indicator is off until onBackStackChanged finds the main screen on top
        // again.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_action_back);
    }

    private void updateProfileHeader() {
        SadhanaUser user = Me.getInstance().getUser();
        // With no user, the header is left as it is.
        if(user==null) return;

        // Write user name to navigation header
        View headerView = mNavigationView.getHeaderView(0);
        TextView fullName = headerView.findViewById(R.id.nav_username);
        fullName.setText(user.getUserName());

        // Load avatar
        ImageView imageView = headerView.findViewById(R.id.nav_avatar);
        // One pixel size is used both to resize the avatar and to cut it to a circle.
        int size = (int) getResources().getDimension(R.dimen.nav_avatar_size);
        // The user's avatar path is appended to the server address. Picasso loads it off the main
        // thread and then sets it on the view.
        Picasso.with(getApplicationContext())
                .load("https://portal.example" + user.getAvatarUrl())
                .resize(size, size)
                .centerCrop()
                .transform(new CircleTransformation(size))
                .into(imageView);
        Log.d("-- updateProfileHeader: ", user.getUserName());
    }

    private void updateSearchViewToolbar() {
        // If already shown
        if(mSearchItem.isVisible()) return;

        // Becomes visible only once per screen change, so a query the user is typing is not
        // overwritten by later calls.
        mSearchItem.setVisible(true);

        // A query saved on submit is put back into the expanded box without submitting it again.
        if (!mLastSearchViewQuery.isEmpty()) {
            MenuItemCompat.expandActionView(mSearchItem);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
            searchView.setQuery(mLastSearchViewQuery, false);
        }
    }

    private void updateToolbarMenu()
    {
        String tag = mCurrentFragment.getTag();
        Log.d("-- updateToolbarMenu: ", tag);
        // A fragment added without a tag has a null tag and gets no menu items.
        if(tag==null) {
            hideMenuItems(mToolbar.getMenu());
            return;
        }

        switch (tag) {
            // On the search screen only the search box is shown, restored with the last query.
            case SearchUsersFragment.TAG:
                hideMenuItems(mToolbar.getMenu());
                updateSearchViewToolbar();
                break;

            case SadhanaDayFragment.TAG:
                hideMenuItems(mToolbar.getMenu());
                // The day screen offers only the settings action, which opens the profile.
                mSettingsItem.setVisible(true);
                break;

            case UsersListFragment.TAG:
                // Reaching the list clears the last query and collapses the box, so a new search
                // starts empty.
                mLastSearchViewQuery = "";
                MenuItemCompat.collapseActionView(mSearchItem);
                hideMenuItems(mToolbar.getMenu());
                mSearchItem.setVisible(true);
                break;

            case UserFragment.TAG:
                // Collapses a search box left open by an earlier screen.
                if(mSearchItem.isVisible()) {
                    MenuItemCompat.collapseActionView(mSearchItem);
                }

                hideMenuItems(mToolbar.getMenu());
                // The calendar action is shown here unless the all-time screen has turned it off.
                if(mCalendarOn) mCalendarItem.setVisible(true);
                break;

            default:
                hideMenuItems(mToolbar.getMenu());
                break;
        }

        // If not in main fragment - hide drawer
        if(!tag.equals(MainFragment.TAG)) {
            // Every screen except the main one shows the back arrow instead of the drawer icon.
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mToolbar.setNavigationIcon(R.drawable.ic_action_back);
        }
    }

    private void hideMenuItems(Menu menu) {
        // Hides every item, and callers then turn back on the ones their screen needs.
        for(int i=0; i<menu.size(); i++)
            menu.getItem(i).setVisible(false);
    }

    //---------------------------------

    private void enableLog() {
        try {
            // The file path must be set before output is enabled. A failure is only printed,
            // leaving the setting on without file logging.
            Log.initFilePath(this);
            Log.enableFileOutput(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
