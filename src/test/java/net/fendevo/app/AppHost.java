package net.fendevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flexbyte.utils.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import net.fendevo.api.SadhanaLoginClient;
import net.fendevo.api.SadhanaRestClient;
import net.fendevo.models.AccessToken;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.UserRegister;
import net.fendevo.portal.PortalStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part under Robolectric, shared by the start and the tests. Robolectric records
 * startService without running the service: here each recorded Intent goes to MainService, and
 * the main looper runs until the replies have arrived. The app talks to a portal stand-in; as a
 * hosts entry would, Picasso is pointed from the avatar hosts that the app names to the stand-in.
 */
public class AppHost extends ExternalResource {
    public PortalStandIn portal;
    public ActivityController<MainActivity> activity;
    private ServiceController<MainService> mService;
    private int mStartId;

    @Override
    public void before() {
        portal = PortalStandIn.start();
        System.setProperty("net.fendevo.portal", portal.url());
        stop();
    }

    public MainActivity launch() {
        if (ReflectionHelpers.getStaticField(Picasso.class, "singleton") == null) {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new UrlConnectionDownloader(RuntimeEnvironment.getApplication()) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            String url = uri.toString().replaceFirst("^https://(app-host|portal)\\.example", portal.url());
                            return (HttpURLConnection) new URL(url).openConnection();
                        }
                    }).build());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        run();
        return activity.get();
    }

    /**
     * Hands every recorded Intent to MainService and delivers the replies, until none is left.
     */
    public void run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            if (mService == null) mService = Robolectric.buildService(MainService.class).create();
            mService.get().onStartCommand(intent, 0, ++mStartId);
            Looper worker = ReflectionHelpers.getField(mService.get(), "mServiceLooper");
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // A service that stopped itself ends; the next Intent starts a new one
            if (shadowOf(mService.get()).isStoppedBySelf()) {
                mService.destroy();
                mService = null;
            }
        }
    }

    /**
     * Ends the activity and the service, as when the process ends; a later launch starts anew.
     */
    public void stop() {
        if (activity != null) activity.pause().stop().destroy();
        if (mService != null) mService.destroy();
        activity = null;
        mService = null;
        // The next launch is a new process: no Me, settings or log state from this one
        ReflectionHelpers.setStaticField(Me.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Log.class, "sFilePath", "");
        Log.enableFileOutput(false);
        Settings.enableLog = false;
        // Picasso keeps one instance for good; the next launch gets its own, for its own stand-in
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (picasso != null) picasso.shutdown();
    }

    /**
     * A view of the screen on top; hidden screens below hold views with the same ids.
     */
    public <T extends View> T view(int id) {
        return activity.get().mCurrentFragment.getView().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        run();
    }

    /**
     * Makes an account on the portal (password "secret") and gives its user id.
     */
    public int register(String first, String last, String email, String country, String city) {
        UserRegister user = new UserRegister();
        user.first_name = first;
        user.last_name = last;
        user.spiritual_name = "";
        user.email = email;
        user.password = "secret";
        user.country = country;
        user.city = city;
        return new SadhanaRestClient().registration(user).get().getUserId();
    }

    /**
     * Saves an entry on the portal as that user, as the app does; gives its id.
     */
    public int addEntry(String email, String date, int japa0730, int reading, boolean kirtan) throws Exception {
        SadhanaEntry entry = SadhanaUtils.createEntry(2000, 1, 1);
        entry.setDate(date);
        entry.setJcount730(japa0730);
        entry.setJcountAfter(1);
        entry.setReading(reading);
        entry.setKirtan(kirtan);
        return addEntry(email, entry);
    }

    public int addEntry(String email, SadhanaEntry entry) throws Exception {
        AccessToken token = GsonUtils.fromJson(
                new SadhanaLoginClient().accessToken(email, "secret").body().string(), AccessToken.class);
        SadhanaRestClient client = new SadhanaRestClient();
        client.setAuthorization(token.getAccessToken());
        return client.addSadhanaEntry(client.getMe().get().getUserid(), entry).get().getId();
    }

    /**
     * A configuration change, as when the screen turns: the activity is made anew.
     */
    public void turn() {
        activity.recreate();
        run();
    }

    /**
     * Launches the app and signs in through the login form.
     */
    public MainActivity signIn(String email, String password) {
        launch();
        ((EditText) view(R.id.input_login)).setText(email);
        ((EditText) view(R.id.input_password)).setText(password);
        click(R.id.sign_in);
        return activity.get();
    }

    @Override
    public void after() {
        stop();
        portal.stop();
    }
}
