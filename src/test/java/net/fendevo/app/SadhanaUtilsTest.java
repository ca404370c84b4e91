/*
 * Plain unit checks without Robolectric of the helpers the screens use. They cover minutes shown
 * as hours, a new empty entry with a padded date, and the month conversion round trip. Also
 * checked are the name chosen from spiritual, karmic or nice name, portal paths made into full
 * URLs, flags read from numbers and strings, and error bodies parsed into a list.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.fendevo.models.AllSadhanaEntry;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaUser;

import org.junit.Test;

/**
 * The rules the screens rest on: times, dates, names, URLs, the portal's flags and errors.
 */
public class SadhanaUtilsTest {

    @Test
    public void readingMinutesShowAsHoursAndMinutes() {
        // Hours are unpadded and minutes padded to two, and hours do not wrap at 24: 5 gives 0:05
        // and 1500 gives 25:00.
        assertEquals("0:05", SadhanaUtils.parseTime(5));
        assertEquals("25:00", SadhanaUtils.parseTime(1500));
    }

    @Test
    public void newEntryIsEmptyWithAPaddedDate() {
        // Month 3 and day 5 come out zero-padded in the date.
        SadhanaEntry entry = SadhanaUtils.createEntry(2024, 3, 5);
        assertEquals("2024-03-05", entry.getDate());
        assertEquals(0, SadhanaUtils.totalJapaCount(entry));
        assertFalse(entry.getKirtan());
        // Converting to a human month and back returns the month it started from.
        assertEquals(2, SadhanaUtils.fromHumanMonth(SadhanaUtils.toHumanMonth(2)));
    }

    @Test
    public void userNameFallsBackFromSpiritualToKarmicToNicename() {
        // Each case leaves out the preferred name, so the next one in line is taken.
        assertEquals("Sita", SadhanaUtils.userName(GsonUtils.fromJson(
                "{\"spiritual_name\":\"Sita\",\"karmic_name\":\"S D\"}", AllSadhanaEntry.class)));
        assertEquals("S D", SadhanaUtils.userName(GsonUtils.fromJson(
                "{\"karmic_name\":\"S D\",\"user_nicename\":\"sd\"}", AllSadhanaEntry.class)));
        assertEquals("sd", SadhanaUtils.userName(GsonUtils.fromJson(
                "{\"user_nicename\":\"sd\"}", AllSadhanaEntry.class)));
    }

    @Test
    public void onlyPortalPathsGetTheHost() {
        // A path beginning with a slash gets the app host put before it; a full URL is returned as
        // it is.
        assertEquals("https://app-host.example/a.png", SadhanaUtils.fixUrl("/a.png"));
        assertEquals("https://x.example/a.png", SadhanaUtils.fixUrl("https://x.example/a.png"));
        // No avatar: no URL, which Picasso loads as no image
        assertNull(SadhanaUtils.fixUrl(""));
    }

    @Test
    public void portalFlagsReadAsBooleansFromNumbersAndStrings() {
        // The string "1", the string "TRUE" and the number 2 all read true; 0 and "0" read false.
        SadhanaUser user = GsonUtils.fromJson(
                "{\"cfg_public\":\"1\",\"opt_sleep\":0,\"opt_wake\":\"TRUE\",\"opt_service\":2,\"opt_lections\":\"0\"}",
                SadhanaUser.class);
        assertTrue(user.getCfgPublic() && user.getOptWake() && user.getOptService());
        assertFalse(user.getOptSleep() || user.getOptLections());
    }

    @Test
    public void unreadableErrorsGiveAnEmptyList() {
        assertEquals("json_not_logged_in",
                SadhanaUtils.toErrors("[{\"code\":\"json_not_logged_in\",\"message\":\"m\"}]").get(0).getCode());
        // A body that is not JSON gives an empty list rather than an exception.
        assertTrue(SadhanaUtils.toErrors("<html>").isEmpty());
    }
}
