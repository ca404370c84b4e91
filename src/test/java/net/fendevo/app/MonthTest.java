package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.UserTotalsEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My month and the all-time history.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Read once per test; JUnit makes a new instance for each test, so every test has its own
     * value.
     */
    private final Calendar mToday = Calendar.getInstance();

    /**
     * Gives a zero-padded yyyy-MM-dd date, e.g. date(1, 2, 10) is the tenth of February last year,
     * with "02" for the month.
     */
    private String date(int yearsBack, int month, int day) {
        return String.format("%04d-%02d-%02d", mToday.get(Calendar.YEAR) - yearsBack, month, day);
    }

    private ListView list() {
        // The list on the top screen; lists on hidden screens share this id.
        return host.view(R.id.list);
    }

    @Test
    public void myMonthListsEachDayAndOpensOwnDaysForEditing() throws Exception {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        // Calendar months start at 0, while entry dates use 1 to 12.
        int thisMonth = mToday.get(Calendar.MONTH) + 1;
        // The first of this month; when today is the 1st, this entry and the next share a date.
        host.addEntry("rama@example.org", date(0, thisMonth, 1), 4, 30, true);
        host.addEntry("rama@example.org", SadhanaUtils.getDate(mToday), 10, 60, false);
        host.signIn("rama@example.org", "secret");

        host.click(R.id.sadhana_my_all);

        assertTrue(host.activity.get().mCurrentFragment instanceof UserFragment);
        int days = mToday.get(Calendar.DAY_OF_MONTH);
        // Days sit at positions 1 to days and position 0 is not a day, so the count is one more
        // than the days so far this month.
        assertEquals(1 + days, list().getCount());
        // Each entry adds its 07:30 count and an after count of 1: 4+1+10+1 = 16. On the 1st both
        // entries share a date, and the test expects only the second one, 10+1 = 11.
        assertEquals(days == 1 ? "11" : "16", host.text(R.id.sadhana_total_japa));
        // Newest first: today is at position 1 and the 1st at position days.
        SadhanaEntry newest = (SadhanaEntry) list().getItemAtPosition(1);
        SadhanaEntry oldest = (SadhanaEntry) list().getItemAtPosition(days);
        assertEquals(SadhanaUtils.getDate(mToday), newest.getDate());
        assertEquals(Integer.valueOf(10), newest.getJcount730());
        // On the 1st the oldest row is today's entry.
        assertEquals(Integer.valueOf(days == 1 ? 10 : 4), oldest.getJcount730());
        host.turn();
        assertEquals(1 + days, list().getCount());

        // Today's own entry in the current month opens with the save button shown.
        list().performItemClick(null, 1, 0);
        host.run();
        assertTrue(host.activity.get().mCurrentFragment instanceof SadhanaDayFragment);
        assertEquals(View.VISIBLE, host.view(R.id.sadhana_save).getVisibility());
    }

    @Test
    public void anotherUsersDayAndOwnOldDaysAreReadOnly() throws Exception {
        // Sita's id is kept so that her month can be opened without a search.
        int other = host.register("Sita", "Devi", "sita@example.org", "Russia", "Moscow");
        host.addEntry("sita@example.org", SadhanaUtils.getDate(mToday), 2, 0, false);
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        host.signIn("rama@example.org", "secret");

        // Opens Sita's month through the activity callback directly.
        host.activity.get().onSadhanaUserList(SadhanaUtils.createUser(other, "Sita Devi"));
        host.run();
        // Position 1 is today, the day Sita saved.
        list().performItemClick(null, 1, 0);
        host.run();

        assertTrue(host.activity.get().mCurrentFragment instanceof SadhanaDayFragment);
        assertEquals(View.GONE, host.view(R.id.sadhana_save).getVisibility());

        // Own days before the previous month are locked too
        Calendar old = Calendar.getInstance();
        // Two months back; day 28 exists in every month, so setting it never rolls into the next
        // month.
        old.add(Calendar.MONTH, -2);
        old.set(Calendar.DAY_OF_MONTH, 28);
        // createEntry takes a 1-to-12 month, hence the +1.
        host.activity.get().onViewSadhanaEntry(SadhanaUtils.createEntry(old.get(Calendar.YEAR),
                old.get(Calendar.MONTH) + 1, 28), Me.getInstance().getUser());
        host.run();
        assertEquals(View.GONE, host.view(R.id.sadhana_save).getVisibility());
    }

    @Test
    public void allTimeListsMonthsNewestFirstYearByYear() throws Exception {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        // Entries in three months: this month, and February and November of last year.
        host.addEntry("rama@example.org", SadhanaUtils.getDate(mToday), 3, 45, true);
        host.addEntry("rama@example.org", date(1, 2, 10), 16, 60, true);
        host.addEntry("rama@example.org", date(1, 11, 3), 8, 30, false);
        host.signIn("rama@example.org", "secret");
        host.click(R.id.sadhana_my_all);
        assertTrue(host.activity.get().mCalendarItem.isVisible());

        host.activity.get().onOptionsItemSelected(host.activity.get().mCalendarItem);
        host.run();
        // Scrolls down one list height three times, running the host after each scroll so that any
        // rows loaded by scrolling arrive.
        for (int i = 0; i < 3; i++) {
            list().scrollListBy(list().getHeight());
            host.run();
        }

        assertTrue(host.activity.get().mCurrentFragment instanceof SadhanaAllTimeFragment);
        assertEquals(3, list().getCount());
        UserTotalsEntry[] months = new UserTotalsEntry[3];
        for (int i = 0; i < 3; i++) months[i] = (UserTotalsEntry) list().getItemAtPosition(i);
        // UserTotalsEntry months count from 0 here: November is 10 and February is 1, listed
        // newest first.
        assertEquals(Integer.valueOf(mToday.get(Calendar.MONTH)), months[0].getMonth());
        assertEquals(Integer.valueOf(10), months[1].getMonth());
        assertEquals(Integer.valueOf(1), months[2].getMonth());
        assertEquals(Integer.valueOf(mToday.get(Calendar.YEAR) - 1), months[2].getYear());
        // 60 minutes of reading shows as "1:00".
        assertEquals("1:00", months[2].getTotals().getTotalReading());
        host.turn();
        assertEquals(3, list().getCount());

        // Position 2 is last year's February, which opens that month.
        list().performItemClick(null, 2, 0);
        host.run();
        assertTrue(host.activity.get().mCurrentFragment instanceof UserFragment);
        Calendar february = Calendar.getInstance();
        february.set(mToday.get(Calendar.YEAR) - 1, Calendar.FEBRUARY, 1);
        // Same rule as my month: one row per day plus one, e.g. a 28-day February gives 29 rows.
        assertEquals(1 + february.getActualMaximum(Calendar.DAY_OF_MONTH), list().getCount());
    }
}
