/*
 * Covers sign-in of a registered user who has today's entry. It checks the today figures on the
 * main screen and the name in the drawer header, and that the user stays signed in across a
 * relaunch without a kept password. It also covers a wrong password, the show-password box, and
 * the forgotten-password link that opens a page in the browser.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in and forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void signInShowsTodayAndMonthAndComesBackOnNextLaunch() throws Exception {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");
        // Today's entry is added with 5 at 07:30, 90 minutes of reading and kirtan done; the 1 at
        // 23:59 checked below is not passed here.
        host.addEntry("rama@example.org", SadhanaUtils.getDate(Calendar.getInstance()), 5, 90, true);

        MainActivity activity = host.signIn("rama@example.org", "secret");

        assertEquals(View.GONE, host.view(R.id.login_layout).getVisibility());
        assertEquals("5", host.text(R.id.japa_0730));
        assertEquals("1", host.text(R.id.japa_2359));
        // 90 minutes of reading shows as 1:30, and the total is 5 + 1 = 6.
        assertEquals("1:30", host.text(R.id.sadhana_books_time));
        assertEquals("6", host.text(R.id.sadhana_total_japa));
        // The month's only entry has kirtan, giving 100%.
        assertEquals("100%", host.text(R.id.sadhana_total_kirtan));
        TextView header = activity.mNavigationView.getHeaderView(0).findViewById(R.id.nav_username);
        assertEquals("Rama Das", header.getText().toString());

        // Back, stop and launch again: the main screen returns signed in and with the same counts,
        // without signing in a second time.
        activity.onBackPressed();
        host.stop();
        host.launch();
        assertEquals(View.GONE, host.view(R.id.login_layout).getVisibility());
        assertEquals("5", host.text(R.id.japa_0730));
        // The password is not kept on the device
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("password"));
    }

    @Test
    public void wrongPasswordWarnsAndKeepsTheFormUsable() {
        host.register("Rama", "Das", "rama@example.org", "India", "Mumbai");

        // A wrong password warns by toast, leaves the login form visible with both buttons
        // enabled, and keeps the user id at 0.
        host.signIn("rama@example.org", "wrong");

        assertEquals(host.activity.get().getString(R.string.signin_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.view(R.id.login_layout).getVisibility());
        assertTrue(host.view(R.id.sign_in).isEnabled());
        assertTrue(host.view(R.id.sign_up).isEnabled());
        assertEquals(Integer.valueOf(0), Me.getUserId());
    }

    @Test
    public void showPasswordBoxShowsAndMasksIt() {
        host.launch();
        EditText password = host.view(R.id.input_password);

        // The box switches the input type between plain text and text with the password variation.
        host.click(R.id.show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        host.click(R.id.show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void forgotPasswordOpensTheLostPasswordPage() {
        MainActivity activity = host.launch();

        host.click(R.id.forgot_password);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent is a VIEW of the portal's lost-password page.
        assertEquals("https://portal.example/#lost-password/", intent.getDataString());
    }
}
