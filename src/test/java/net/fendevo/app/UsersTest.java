/*
 * Exercises the all-users list, which pages entries in from the portal newest first, together with
 * its country and city filters kept in Me. It also covers user search and the user info screen,
 * whose avatar Picasso loads. Before each test, three users in India and Russia are registered,
 * twelve March entries are shared among them, and the first user signs in. Several tests turn the
 * screen and check that the lists and their picks survive it.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import net.fendevo.models.AllSadhanaEntry;
import net.fendevo.models.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * All users, the country and city filter, search and user info.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void twelveEntriesOfThreeUsers() throws Exception {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        host.register("Sita", "Devi", "sita@example.org", "Russia", "Moscow");
        host.register("Gopal", "Das", "gopal@example.org", "Russia", "Novosibirsk");
        String[] users = {"rama@example.org", "sita@example.org", "gopal@example.org"};
        // Because of day % 3, days 3, 6, 9 and 12 go to Rama, 1, 4, 7 and 10 to Sita, and 2, 5, 8
        // and 11 to Gopal, four entries each.
        for (int day = 1; day <= 12; day++) {
            host.addEntry(users[day % 3], String.format("2024-03-%02d", day), day, 0, false);
        }
        host.signIn("rama@example.org", "secret");
    }

    private ListView list() {
        return host.view(R.id.list);
    }

    /**
     * Scrolls down page by page, to the end of the list.
     */
    private void scrollAll() {
        // Eight page-long scrolls, each followed by a host run, let the endless list keep loading
        // until all twelve rows are in.
        for (int i = 0; i < 8; i++) {
            list().scrollListBy(list().getHeight());
            host.run();
        }
    }

    private void pick(int id, int position) {
        host.click(id);
        list().performItemClick(null, position, 0);
        host.run();
    }

    @Test
    public void allUsersPagesNewestFirstAndOpensAUsersMonth() {
        host.click(R.id.sadhana_list);
        assertTrue(host.activity.get().mSearchItem.isVisible());
        scrollAll();

        assertEquals(12, list().getCount());
        for (int i = 0; i < 12; i++) {
            // Dates descend: position 0 is 2024-03-12 and position 11 is 2024-03-01.
            assertEquals(String.format("2024-03-%02d", 12 - i), ((AllSadhanaEntry) list().getItemAtPosition(i)).getDate());
        }
        host.turn();
        assertEquals(12, list().getCount());

        // Position 1 is day 11, which the day % 3 split gives to Gopal.
        list().performItemClick(null, 1, 0);
        host.run();
        assertTrue(host.activity.get().mCurrentFragment instanceof UserFragment);
        assertEquals("Gopal Das", host.activity.get().mToolbar.getTitle().toString());
    }

    @Test
    public void countryAndCityNarrowTheListAndClearGivesAllCountries() {
        // Position 1 of the country list is Russia, and the pick is also stored in Me's filter.
        pick(R.id.sadhana_filter_country, 1);
        assertEquals("Russia", host.text(R.id.sadhana_filter_country));
        assertEquals("Russia", Me.getAllSadhanaFilter().getCountry());
        host.click(R.id.sadhana_list);
        scrollAll();
        // Russia holds Sita and Gopal with four entries each, so 8.
        assertEquals(8, list().getCount());
        host.activity.get().onBackPressed();
        host.run();

        pick(R.id.sadhana_filter_city, 0);
        assertEquals("Moscow", host.text(R.id.sadhana_filter_city));
        host.click(R.id.sadhana_list);
        scrollAll();
        // Moscow leaves only Sita's four entries.
        assertEquals(4, list().getCount());
        host.activity.get().onBackPressed();
        host.run();

        host.click(R.id.sadhana_filter_country);
        // The snackbar action shown with the country list clears the filter, and both country and
        // city become empty strings.
        host.activity.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        host.run();
        host.activity.get().onBackPressed();
        host.run();
        assertEquals(host.activity.get().getString(R.string.all_countries), host.text(R.id.sadhana_filter_country));
        assertEquals("", Me.getAllSadhanaFilter().getCountry());
        assertEquals("", Me.getAllSadhanaFilter().getCity());
    }

    @Test
    public void countryAndCityListsStillPickAfterTheScreenTurns() {
        pick(R.id.sadhana_filter_country, 1);
        host.click(R.id.sadhana_filter_city);
        host.turn();
        // After the turn, the open city list still holds Russia's three cities, and picking one
        // still sets the filter.
        assertEquals(3, list().getCount());
        list().performItemClick(null, 0, 0);
        host.run();
        assertEquals("Moscow", Me.getAllSadhanaFilter().getCity());

        host.click(R.id.sadhana_filter_country);
        host.turn();
        // The country list has five rows after the turn, and position 2 is Ukraine.
        assertEquals(5, list().getCount());
        list().performItemClick(null, 2, 0);
        host.run();
        assertEquals("Ukraine", host.text(R.id.sadhana_filter_country));
        assertEquals("Ukraine", Me.getAllSadhanaFilter().getCountry());
    }

    @Test
    public void cityListWithThePortalDownWarnsAndStaysUsable() {
        pick(R.id.sadhana_filter_country, 1);
        // With the portal stopped, the city request fails, so a server-error toast shows and the
        // progress view is hidden again.
        host.portal.stop();

        host.click(R.id.sadhana_filter_city);

        assertEquals(host.activity.get().getString(R.string.unknown_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.view(R.id.progress_container).getVisibility());
    }

    @Test
    public void searchListsMatchingUsersAndOpensTheirMonth() {
        host.click(R.id.sadhana_list);
        host.activity.get().mSearchItem.expandActionView();
        ((SearchView) host.activity.get().mSearchItem.getActionView()).setQuery("sit", true);
        host.run();

        assertTrue(host.activity.get().mCurrentFragment instanceof SearchUsersFragment);
        assertEquals(1, list().getCount());
        assertEquals("Sita Devi", ((UserInfo) list().getItemAtPosition(0)).getUserName());
        host.turn();
        assertEquals(1, list().getCount());

        // A new search while results show, and the list is touched before its result arrives
        host.activity.get().mSearchItem.expandActionView();
        ((SearchView) host.activity.get().mSearchItem.getActionView()).setQuery("devi", true);
        // The list is dragged before the second search's result arrives; it must still end with
        // the single match.
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 40, 0));
        host.run();
        assertEquals(1, list().getCount());

        list().performItemClick(null, 0, 0);
        host.run();
        assertTrue(host.activity.get().mCurrentFragment instanceof UserFragment);
        assertEquals("Sita Devi", host.activity.get().mToolbar.getTitle().toString());
    }

    @Test
    public void avatarOpensUserInfoWithTheAvatarFromThePortal() throws Exception {
        host.click(R.id.sadhana_list);

        // The first row is day 12, Rama's, so its avatar opens Rama's info.
        list().getChildAt(0).findViewById(R.id.avatar).performClick();
        host.run();

        assertTrue(host.activity.get().mCurrentFragment instanceof UserInfoFragment);
        assertEquals("Rama Das", host.activity.get().mToolbar.getTitle().toString());
        ImageView avatar = host.view(R.id.avatar);
        // Polls at most 200 times, about two seconds with the sleeps, and advances the main looper
        // by the same 10 ms each time.
        for (int i = 0; i < 200 && avatar.getDrawable() == null; i++) {
            // Picasso loads on its own threads and hands results on in batches after a delay
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        // The loaded bitmap's width must match the avatar size dimension to within one pixel.
        assertEquals(host.activity.get().getResources().getDimension(R.dimen.user_avatar_size),
                ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth(), 1);
    }
}
