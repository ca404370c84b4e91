/*
 * One Robolectric test walks the main screen through AppHost: an anonymous launch, the drawer
 * opened, settings picked from it, back through the toolbar arrow, then back from main. After each
 * step it checks MainActivity's fields, namely the toolbar title, the drawer toggle and the menu
 * items. At the end it checks that Me was saved under "user" in the default preferences and that
 * MainService was stopped.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launch, drawer, a screen opened from it and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void launchOpensMainWithDrawerAndBackNavigation() {
        MainActivity activity = host.launch();

        // Before sign-in the main screen shows the login form.
        assertEquals(View.VISIBLE, host.view(R.id.login_layout).getVisibility());
        TextView userName = activity.mNavigationView.getHeaderView(0).findViewById(R.id.nav_username);
        assertEquals(activity.getString(R.string.anonymous_name), userName.getText().toString());

        // false skips the animation, so the drawer is open at once without draw passes.
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        host.run();
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // Runs the item's handler as a tap would.
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The drawer's closing animation never settles without draw passes
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        host.run();
        assertTrue(activity.mCurrentFragment instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.title_settings), activity.mToolbar.getTitle().toString());
        // With the indicator off, the toggle shows the back arrow on screens other than main.
        assertFalse(activity.mDrawerToggle.isDrawerIndicatorEnabled());
        // Neither the search item nor the calendar item shows on settings.
        assertFalse(activity.mSearchItem.isVisible() || activity.mCalendarItem.isVisible());

        // The toolbar button is the back arrow now
        for (int i = 0; i < activity.mToolbar.getChildCount(); i++) {
            // Clicks every ImageButton in the toolbar; the navigation button is one of them.
            if (activity.mToolbar.getChildAt(i) instanceof ImageButton) activity.mToolbar.getChildAt(i).performClick();
        }
        host.run();
        // Back leads to main, which brings back the drawer indicator.
        assertTrue(activity.mCurrentFragment instanceof MainFragment);
        assertTrue(activity.mDrawerToggle.isDrawerIndicatorEnabled());

        // Back from main saves Me and stops the service
        activity.onBackPressed();
        // Checked without run(): the save and the stop request both happen inside onBackPressed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("user"));
        assertEquals(MainService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
