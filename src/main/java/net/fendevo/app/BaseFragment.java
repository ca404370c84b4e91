/*
 * Base class for the app's fragments. On attach it casts the host activity to MainController and
 * keeps it until detach. It supplies a default title and empty hooks that subclasses override to
 * take results and data events.
 */
package net.fendevo.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private MainController mMainController;

    /**
     * Returns null before onAttach and after onDetach.
     */
    public MainController getMainController() {
        return mMainController;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement MainController fails here with a message naming the
            // activity.
            mMainController = (MainController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MainController");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainController = null;
    }

    public String getTitle() {
        return getString(R.string.app_name);
    }

    @Deprecated
    public void onRequestFailed() { }

    public void onReceiveResult(int resultCode, Bundle resultData) { }

    public void onDataRequest() { }

    public void onDataChanged() { }

}
