package net.fendevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.flexbyte.utils.Log;

import net.fendevo.portal.PortalStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, shared by the start and the tests. Robolectric records
 * startService without running the service: here each recorded Intent goes to one MainService, and
 * the main looper runs until the replies have arrived. The app talks to a portal stand-in.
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
        // A new process: no Me, settings and log state from an earlier run.
        ReflectionHelpers.setStaticField(Me.class, "mInstance", null);
        Settings.enableLog = false;
        Log.enableFileOutput(false);
    }

    public MainActivity launch() {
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
        ReflectionHelpers.setStaticField(Me.class, "mInstance", null);
    }

    @Override
    public void after() {
        stop();
        portal.stop();
    }
}
