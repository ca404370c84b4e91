package net.fendevo.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the portal stand-in on a loopback port, the app pointed at it, MainActivity
 * launched in Robolectric, and what the main screen shows printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void mainScreen() {
        MainActivity activity = host.launch();
        System.out.println("Portal stand-in: " + host.portal.url());
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        print(activity.findViewById(R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
