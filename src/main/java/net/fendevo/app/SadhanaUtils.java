/*
 * Static helpers shared by the sadhana screens. They create default entries and users, copy a
 * server-side user entry into an editable SadhanaEntry, sum the four japa counts, choose a display
 * name, look up countries, parse error lists from JSON, complete image paths, and convert between
 * minutes, dates and month numbering. Dates move between screens as "yyyy-MM-dd" strings, and
 * months are zero-based for Calendar and one-based for people.
 */
package net.fendevo.app;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.fendevo.models.AllSadhanaEntry;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaError;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserSadhanaEntry;

/**
 * Various utils.
 */
public class SadhanaUtils {
    public static final int JAPA_DEFAULT_MAX_VALUE = 16;

    /**
     * Linear scan that returns the first entry whose date string equals day, or null if none
     * matches; day must not be null.
     */
    static public UserSadhanaEntry findEntryByDay(List<UserSadhanaEntry> items, String day) {
        for(UserSadhanaEntry entry : items) {
            if (day.equals(entry.getDate())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Month is written into the string unchanged and padded to two digits, so it must be
     * one-based, e.g. 3 becomes "03"; id 0 marks an entry the server has not assigned yet.
     */
    public static SadhanaEntry createEntry(int year, int month, int day) {
        SadhanaEntry entry = new SadhanaEntry();
        entry.setId(0);
        entry.setJcount730(0);
        entry.setJcount1000(0);
        entry.setJcount1800(0);
        entry.setJcountAfter(0);
        entry.setReading(0);
        entry.setKirtan(false);
        entry.setOptExercise(false);
        entry.setOptLections(false);
        entry.setOptService(false);
        entry.setOptSleep("00:00");
        entry.setOptWakeUp("00:00");
        entry.setDate(String.format("%04d-%02d-%02d", year, month, day));
        return entry;
    }

    /**
     * Every optional field is switched on, so a new user sees all optional rows on the day screen.
     */
    public static SadhanaUser createUser(int id, String name) {
        SadhanaUser user = new SadhanaUser();
        user.setUserid(id);
        user.setUserName(name);
        user.setUserNicename("");

        user.setOptExercise(true);
        user.setOptLections(true);
        user.setOptService(true);
        user.setOptSleep(true);
        user.setOptWake(true);

        return user;
    }

    public static int totalJapaCount(SadhanaEntry entry) {
        return entry.getJcount730() + entry.getJcount1000() + entry.getJcount1800() + entry.getJcountAfter();
    }

    public static int totalJapaCount(AllSadhanaEntry entry) {
        return entry.getJcount730() + entry.getJcount1000() + entry.getJcount1800() + entry.getJcountAfter();
    }

    /**
     * Picks the first non-empty name among spiritual, karmic and nicename; the first two getters
     * must not return null.
     */
    public static String userName(AllSadhanaEntry entry) {
        if (!entry.getSpiritualName().isEmpty()) {
            return entry.getSpiritualName();
        }
        if (!entry.getKarmicName().isEmpty()) {
            return entry.getKarmicName();
        }
        return entry.getUserNicename();
    }

    /**
     * Each element is expected as "code,name"; the first matching code wins, and an unknown code
     * gives an empty string.
     */
    public static String getCountryByCode(String[] codes, String code) {
        String name = "";
        for (String s : codes) {
            String[] parts = s.split(",");
            if (parts[0].equals(code)) {
                name = parts[1];
                break;
            }
        }

        return name;
    }

    /**
     * Any parse failure yields an empty list instead of an exception.
     */
    public static List<SadhanaError> toErrors(String json) {
        try {
            Type type = new TypeToken<ArrayList<SadhanaError>>(){}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Only paths starting with '/' get the host prefix. An empty path gives null, which Picasso
     * loads as no image. Anything else is returned unchanged.
     */
    public static String fixUrl(String path) {
        if (path.isEmpty()) {
            return null;
        }
        if (path.charAt(0) == '/') {
            // fix path
            return "https://app-host.example" + path;
        }
        return path;
    }

    /**
     * Formats minutes as hours and two-digit minutes, e.g. 135 gives "2:15"; hours are not wrapped
     * at 24.
     */
    public static String parseTime(int minutes) {
        int hours = minutes / 60;
        minutes = minutes % 60;
        return String.format("%d:%02d", hours, minutes);
    }

    /**
     * Month is zero-based as Calendar expects; fromHumanMonth converts a one-based month first.
     * The time of day stays at the current time, which the date-only format ignores.
     */
    public static String getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return SadhanaUtils.getDate(calendar);
    }

    public static String getDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Copies each field one by one and returns null for null input, so callers must handle a
     * missing day.
     */
    public static SadhanaEntry toSadhanaEntry(UserSadhanaEntry src) {
        SadhanaEntry entry = null;
        if (src != null) {
            entry = new SadhanaEntry();
            entry.setId(src.getId());
            entry.setCreatedAt(src.getCreatedAt());
            entry.setUpdatedAt(src.getUpdatedAt());
            entry.setJcount730(src.getJcount730());
            entry.setJcount1000(src.getJcount1000());
            entry.setJcount1800(src.getJcount1800());
            entry.setJcountAfter(src.getJcountAfter());
            entry.setReading(src.getReading());
            entry.setKirtan(src.getKirtan());
            entry.setOptExercise(src.getOptExercise());
            entry.setOptLections(src.getOptLections());
            entry.setOptService(src.getOptService());
            entry.setOptSleep(src.getOptSleep());
            entry.setOptWakeUp(src.getOptWakeUp());
            entry.setDate(src.getDate());
        }
        return entry;
    }

    /**
     * Converts a one-based month to Calendar's zero-based month, e.g. 1 becomes 0; toHumanMonth is
     * the inverse.
     */
    public static int fromHumanMonth(int humanMonth) {
        return humanMonth - 1;
    }

    public static int toHumanMonth(int month) {
        return month + 1;
    }
}
