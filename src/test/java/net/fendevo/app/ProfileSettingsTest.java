/*
 * Robolectric tests of the profile, settings and feedback screens, driven through AppHost. The
 * profile test saves options and checks them in three places: on the portal through a separate
 * REST client using Me's token, in the in-memory Me, and in the "user" JSON in the default
 * preferences. It then checks that the day form hides the matching rows. The log test follows the
 * log switch through the storage permission request, a restart and switching off. The feedback
 * test checks the mail Intent without a log and then with a zipped one.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.view.GravityCompat;

import com.flexbyte.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import net.fendevo.api.SadhanaRestClient;
import net.fendevo.models.SadhanaUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile options, settings and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Picks a drawer item, closes the drawer without animation, then runs the host so that the
     * screen change and any service replies complete.
     */
    private void drawer(int item) {
        MainActivity activity = host.activity.get();
        activity.mNavigationView.getMenu().performIdentifierAction(item, 0);
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        host.run();
    }

    /**
     * setChecked fires the button's change listener as a tap would; run() then delivers whatever
     * that started.
     */
    private void check(int id, boolean checked) {
        ((CompoundButton) host.view(id)).setChecked(checked);
        host.run();
    }

    @Test
    public void profileOptionsAreStoredAndChooseTheDayRows() {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        host.signIn("rama@example.org", "secret");

        drawer(R.id.nav_profile);
        // A new account starts with the sleep option checked.
        assertTrue(((CheckBox) host.view(R.id.profile_sleep)).isChecked());
        check(R.id.profile_sleep, false);
        check(R.id.profile_service, false);
        host.view(R.id.profile_save).performClick();
        // Save stays disabled while the request is out; this is checked before run() delivers the
        // reply.
        assertFalse(host.view(R.id.profile_save).isEnabled());
        host.run();

        assertTrue(host.view(R.id.profile_save).isEnabled());
        // A separate client, independent of the app's state, reads back what the portal stored.
        SadhanaRestClient client = new SadhanaRestClient();
        client.setAuthorization(Me.getInstance().getAccessToken());
        SadhanaUser stored = client.getMe().get();
        assertFalse(stored.getOptSleep() || stored.getOptService());
        // Options left alone stay true.
        assertTrue(stored.getOptWake() && stored.getOptLections() && stored.getOptExercise());
        assertFalse(Me.getInstance().getUser().getOptSleep());
        String saved = PreferenceManager.getDefaultSharedPreferences(host.activity.get()).getString("user", "");
        assertFalse(GsonUtils.fromJson(saved, SadhanaUser.class).getOptService());

        // Back to main, then the form for today.
        host.activity.get().onBackPressed();
        host.run();
        host.click(R.id.sadhana_today);
        // The unchecked options hide their rows, while rows of options left on stay visible.
        assertEquals(View.GONE, host.view(R.id.sadhana_sleep).getVisibility());
        assertEquals(View.GONE, host.view(R.id.sadhana_service).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.sadhana_rise).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.sadhana_yoga).getVisibility());
    }

    @Test
    public void logSwitchAsksPermissionWritesTheFileAndClearsIt() throws Exception {
        MainActivity activity = host.launch();
        drawer(R.id.nav_settings);

        // Turning logging on without the permission makes the activity ask for
        // WRITE_EXTERNAL_STORAGE.
        check(R.id.settings_log, true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a grant for request code 1, as the system would after the user allows it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The logged line joins both arguments, giving "-- logged 42".
        Log.d("-- logged ", 42);
        File log = new File(Log.getFilePath());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("-- logged 42"));

        // The setting survives a restart
        host.stop();
        // Granted before launch, so the restarted app can log without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        Log.d("-- after restart");
        // The same file as before the restart receives the new line.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("-- after restart"));

        drawer(R.id.nav_settings);
        assertTrue(((CompoundButton) host.view(R.id.settings_log)).isChecked());
        // Switching off is expected to remove the log file.
        check(R.id.settings_log, false);
        Log.d("-- not logged");
        assertFalse(log.exists());
    }

    @Test
    public void feedbackMailsWithTheZippedLogWhenThereIsOne() throws Exception {
        MainActivity activity = host.launch();
        drawer(R.id.nav_feedback);
        // With no log, feedback sends a plain message.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("[Android] Sadhana 1.4.4", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawer(R.id.nav_settings);
        // The permission is already granted, so the switch turns logging on at once.
        check(R.id.settings_log, true);
        // Back to main, then feedback again, now with a log file present.
        activity.onBackPressed();
        host.run();
        drawer(R.id.nav_feedback);

        mail = shadowOf(activity).getNextStartedActivity();
        // With a log present, the mail carries a zip instead.
        assertEquals("application/zip", mail.getType());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is shared as a content URI through the app's file provider authority.
        assertEquals("net.fendevo.app.provider", attached.getAuthority());
        // The zip is written next to the log file.
        File zip = new File(new File(Log.getFilePath()).getParent(), "sadhana-logs.zip");
        try (ZipFile archive = new ZipFile(zip)) {
            // The archive holds the log under "sadhana.log", and it is not empty.
            assertTrue(archive.getEntry("sadhana.log").getSize() > 0);
        }
    }
}
