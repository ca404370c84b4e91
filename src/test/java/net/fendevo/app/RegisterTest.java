/*
 * Drives the sign-up form through the AppHost rule. Each refused register click is checked for its
 * toast, for the field that takes focus and for no started service, and fields are filled one at a
 * time until the click goes through. Country and city come from filterable lists, and the city
 * opens only once a country is set; the birthday comes from a date dialog. A second test hands an
 * already registered email straight to the activity's handler and checks that the form stays open
 * with nobody signed in.
 */
package net.fendevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.fendevo.models.UserRegister;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration form, country, city and birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Sets the field's text and then runs the host, so that any filter tied to the field has acted
     * before the next assertion reads the list.
     */
    private void type(int id, String text) {
        ((EditText) host.view(id)).setText(text);
        host.run();
    }

    /**
     * Asks the list's adapter to build the row view at the position and reads its text, so the
     * cast holds only if each row is a TextView.
     */
    private String row(int position) {
        ListView list = host.view(R.id.list);
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Clicks by position with no view and an id of 0; only the position carries the choice to the
     * list's item-click listener.
     */
    private void pick(int position) {
        ListView list = host.view(R.id.list);
        list.performItemClick(null, position, 0);
        host.run();
    }

    /**
     * One refused click: the latest toast must equal the given message, focus must be on the field
     * at fault, and no service may have been started for the request.
     */
    private void assertRefused(int message, int field) {
        host.click(R.id.register);
        assertEquals(host.activity.get().getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(host.view(field).isFocused());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void registerMakesTheAccountAndSignsIn() {
        host.launch();
        host.click(R.id.sign_up);
        assertTrue(host.activity.get().mCurrentFragment instanceof RegisterFragment);

        // The refusals go down the form in order: the empty first name fails first, and once
        // names, email and password are typed the empty confirmation is next.
        assertRefused(R.string.error_cannot_be_empty, R.id.first_name);
        type(R.id.first_name, "Sita");
        type(R.id.last_name, "Devi");
        type(R.id.email, "sita@example.org");
        type(R.id.password, "secret");
        assertRefused(R.string.error_cannot_be_empty, R.id.confirm_password);
        type(R.id.confirm_password, "other");
        // A confirmation that is filled but different gets its own message and still focuses the
        // confirmation field.
        assertRefused(R.string.error_passwords_not_match, R.id.confirm_password);
        type(R.id.confirm_password, "secret");
        assertRefused(R.string.error_cannot_be_empty, R.id.country);
        // City stays disabled while no country is chosen.
        assertFalse(host.view(R.id.city).isEnabled());

        host.click(R.id.country);
        assertEquals(5, ((ListView) host.view(R.id.list)).getCount());
        // Lowercase "russ" still leaves Russia, so the country filter ignores case; five rows
        // shrink to one.
        type(R.id.input_country, "russ");
        assertEquals(1, ((ListView) host.view(R.id.list)).getCount());
        pick(0);
        assertEquals("Russia", host.text(R.id.country));
        assertTrue(host.view(R.id.city).isEnabled());
        assertRefused(R.string.error_cannot_be_empty, R.id.city);

        host.click(R.id.city);
        // Russia offers three cities, and "mos" narrows them to Moscow alone.
        assertEquals(3, ((ListView) host.view(R.id.list)).getCount());
        type(R.id.filter, "mos");
        assertEquals(1, ((ListView) host.view(R.id.list)).getCount());
        assertEquals("Moscow", row(0));
        pick(0);
        assertEquals("Moscow", host.text(R.id.city));

        host.click(R.id.birthday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May, which the field shows as 1990-05-17
        // with month and day padded.
        dialog.updateDate(1990, 4, 17);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertEquals("1990-05-17", host.text(R.id.birthday));

        // With every field valid, the click shows the success toast, switches to MainFragment,
        // hides the login layout and signs in the new user.
        host.click(R.id.register);

        assertEquals(host.activity.get().getString(R.string.registered_success), ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity.get().mCurrentFragment instanceof MainFragment);
        assertEquals(View.GONE, host.view(R.id.login_layout).getVisibility());
        assertEquals("Sita Devi", Me.getInstance().getUser().getUserName());
    }

    @Test
    public void takenEmailShowsThePortalsError() {
        // The address is registered first so that the second sign-up with it is refused by the
        // portal.
        host.register("Sita", "Devi", "sita@example.org", "Russia", "Moscow");
        host.launch();
        host.click(R.id.sign_up);
        UserRegister user = new UserRegister();
        user.first_name = "Other";
        user.last_name = "Sita";
        user.email = "sita@example.org";
        user.password = "secret";

        // Calls the activity's register handler directly with a filled UserRegister and null as
        // its first argument, so the form's fields play no part.
        host.activity.get().onRegisterUser(null, user);
        host.run();

        // The toast carries the portal's error code, the register screen stays and nobody is
        // signed in.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("existing_user_email"));
        assertTrue(host.activity.get().mCurrentFragment instanceof RegisterFragment);
        assertFalse(Me.isLogged());
    }
}
