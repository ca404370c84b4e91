/*
 * Shows one switch bound to the static Settings.enableLog: it starts from the current value, and
 * each toggle writes the new value back and then asks the main controller to act on it.
 */
package net.fendevo.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * App settings: one switch for the log file. Each change is stored and applied by the activity.
 */
public class SettingsFragment extends BaseFragment {

    public static final String TAG = "settings";

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        // An empty arguments Bundle, so getArguments() is not null here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        CompoundButton log = v.findViewById(R.id.settings_log);
        // Set before the listener is attached, so showing the stored value does not trigger
        // onSettingsChanged.
        log.setChecked(Settings.enableLog);
        log.setOnCheckedChangeListener((button, checked) -> {
            // Written first, so onSettingsChanged sees the new value.
            Settings.enableLog = checked;
            getMainController().onSettingsChanged();
        });
        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_settings);
    }
}
