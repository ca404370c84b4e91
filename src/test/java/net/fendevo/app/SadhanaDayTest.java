/*
 * Tests the today screen of a signed-in user: japa counts set by seek bars, reading, rise and
 * sleep times picked in time dialogs, and ticked kirtan and yoga boxes. Each save is checked by
 * reading the month back from the portal with SadhanaRestClient and the app's own access token.
 * The first save creates the entry, a later one updates that same id, and going back shows the new
 * totals on the main screen. Other tests pick a rise time across a rotation, save after the token
 * has expired, and try today with nobody signed in.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.Calendar;
import java.util.List;

import net.fendevo.api.SadhanaRestClient;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.UserSadhanaEntry;
import net.fendevo.models.UserSadhanaFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Today's sadhana, edited and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SadhanaDayTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Opens the row's time dialog, sets hour and minute, confirms, then runs the host so the row's
     * label shows the picked time.
     */
    private void pickTime(int row, int hour, int minute) {
        host.click(row);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    /**
     * Fetches the signed-in user's entries for the current year and month; Calendar counts months
     * from 0, hence the plus one.
     */
    private List<UserSadhanaEntry> portalMonth() {
        SadhanaRestClient client = new SadhanaRestClient();
        client.setAuthorization(Me.getInstance().getAccessToken());
        UserSadhanaFilter filter = new UserSadhanaFilter();
        filter.setYear(Calendar.getInstance().get(Calendar.YEAR));
        filter.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        return client.getUserSadhanaEntries(Me.getUserId(), filter).get().getEntries();
    }

    /**
     * Sign-in with "secret" succeeds here while "wrong" fails in SignInTest, so that is the
     * password register gives each user.
     */
    private void openToday() {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        host.signIn("rama@example.org", "secret");
        host.click(R.id.sadhana_today);
    }

    @Test
    public void saveCreatesTodayThenUpdatesTheSameEntry() {
        openToday();
        SadhanaDayFragment day = (SadhanaDayFragment) host.activity.get().mCurrentFragment;
        assertEquals(host.activity.get().getString(R.string.today), host.activity.get().mToolbar.getTitle().toString());

        ((SeekBar) host.view(R.id.seek0730)).setProgress(8);
        ((SeekBar) host.view(R.id.seek1800)).setProgress(4);
        // The total is the sum of the bars: 8 at 07:30 plus 4 at 18:00 gives 12.
        assertEquals("8", host.text(R.id.text0730));
        assertEquals("12", host.text(R.id.total_japa));
        pickTime(R.id.sadhana_books, 1, 15);
        pickTime(R.id.sadhana_rise, 4, 5);
        pickTime(R.id.sadhana_sleep, 21, 30);
        // Reading shows its hours unpadded, 1:15, while the rise time is padded, 04:05.
        assertEquals("1:15", host.text(R.id.sadhana_books_time));
        assertEquals("04:05", host.text(R.id.sadhana_rise_time));
        ((CheckBox) host.view(R.id.sadhana_kirtan)).setChecked(true);
        ((CheckBox) host.view(R.id.sadhana_yoga)).setChecked(true);

        host.view(R.id.sadhana_save).performClick();
        // Save is disabled while the request is out and enabled again once running the host lets
        // it finish.
        assertFalse(host.view(R.id.sadhana_save).isEnabled());
        host.run();

        assertTrue(host.view(R.id.sadhana_save).isEnabled());
        assertEquals(host.activity.get().getString(R.string.success_save), ShadowToast.getTextOfLatestToast());
        List<UserSadhanaEntry> entries = portalMonth();
        assertEquals(1, entries.size());
        UserSadhanaEntry saved = entries.get(0);
        assertEquals(day.mEntry.getId(), saved.getId());
        // The 12 from the two seek bars is stored across the 07:30 and 18:00 counters.
        assertEquals(Integer.valueOf(12), Integer.valueOf(saved.getJcount730() + saved.getJcount1800()));
        // 1:15 of reading is stored as 75 minutes.
        assertEquals(Integer.valueOf(75), saved.getReading());
        assertEquals("04:05", saved.getOptWakeUp());
        assertEquals("21:30", saved.getOptSleep());
        // Kirtan and exercise follow the ticked boxes, while service, never ticked, stays false.
        assertTrue(saved.getKirtan() && saved.getOptExercise() && !saved.getOptService());

        ((SeekBar) host.view(R.id.seek2359)).setProgress(2);
        // The second save must update rather than add: the month still holds one entry with the
        // same id and the new late count of 2.
        host.click(R.id.sadhana_save);
        entries = portalMonth();
        assertEquals(1, entries.size());
        assertEquals(saved.getId(), entries.get(0).getId());
        assertEquals(Integer.valueOf(2), entries.get(0).getJcountAfter());

        host.activity.get().onBackPressed();
        host.run();
        assertEquals("8", host.text(R.id.japa_0730));
        // After going back, the main screen shows 8 at 07:30 unchanged and a total of 8 + 4 + 2 =
        // 14.
        assertEquals("14", host.text(R.id.sadhana_total_japa));
    }

    @Test
    public void riseTimeOfADayWithoutOneIsPickedAlsoAfterTheScreenTurns() throws Exception {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        Calendar today = Calendar.getInstance();
        SadhanaEntry entry = SadhanaUtils.createEntry(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        // Today's entry is stored with no wake-up time, so the rise row starts empty.
        entry.setOptWakeUp(null);
        host.addEntry("rama@example.org", entry);
        host.signIn("rama@example.org", "secret");
        host.click(R.id.sadhana_today);

        host.click(R.id.sadhana_rise);
        // The screen turns while the dialog is open; the dialog found after the turn must still
        // write into the new screen's rise row.
        host.turn();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(6, 10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:10", host.text(R.id.sadhana_rise_time));

        host.click(R.id.sadhana_save);
        assertEquals("06:10", portalMonth().get(0).getOptWakeUp());
    }

    @Test
    public void saveWithAnExpiredTokenRefreshesItAndLands() throws Exception {
        // Tokens issued at sign-in live two seconds and the sleep outlasts them; the long lifetime
        // is then restored so that the refreshed token stays valid.
        host.portal.setTokenLifetimeMillis(2000);
        openToday();
        Thread.sleep(2100);
        host.portal.setTokenLifetimeMillis(3600 * 1000L);

        ((SeekBar) host.view(R.id.seek1000)).setProgress(3);
        host.click(R.id.sadhana_save);

        // The success toast and the stored count of 3 show that the expired token was replaced and
        // the save carried out.
        assertEquals(host.activity.get().getString(R.string.success_save), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(3), portalMonth().get(0).getJcount1000());
    }

    @Test
    public void todayNeedsASignedInUser() {
        MainActivity activity = host.launch();

        // Opening today from the drawer with nobody signed in gives a warning toast and leaves the
        // main fragment in place.
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_sadhana_today, 0);
        host.run();

        assertEquals(activity.getString(R.string.authorized_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mCurrentFragment instanceof MainFragment);
    }
}
