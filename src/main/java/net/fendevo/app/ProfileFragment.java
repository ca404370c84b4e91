/*
 * Shows the current user's five sadhana options as checkboxes and sends the edited set back
 * through the main controller. The checkboxes are filled from the cached user in `Me` when the
 * view is built. `saveProfile` then reads them into a `UserOptions` as 1 or 0 and hands it to
 * `getMainController()`. `onReceiveResult` restores the save button once the reply comes back.
 */
package net.fendevo.app;

import static net.fendevo.app.Extra.*;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserOptions;

/**
 * Edits the current user's sadhana options and submits them; the save button stays disabled from
 * submit until REPLY_PROFILE arrives.
 */
public class ProfileFragment extends BaseFragment {

    public static final String TAG = "profile";

    public ProfileFragment() {
        // Requires an public empty constructor
    }

    /**
     * The arguments bundle is empty; it is set only so later code can rely on `getArguments()`
     * being non-null.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        v.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        // The checkboxes take the stored values each time the view is built, so edits that were
        // never saved are lost when the view is recreated.
        SadhanaUser user = Me.getInstance().getUser();
        ((CheckBox) v.findViewById(R.id.profile_sleep)).setChecked(user.getOptSleep());
        ((CheckBox) v.findViewById(R.id.profile_wakeup)).setChecked(user.getOptWake());
        ((CheckBox) v.findViewById(R.id.profile_exercise)).setChecked(user.getOptExercise());
        ((CheckBox) v.findViewById(R.id.profile_service)).setChecked(user.getOptService());
        ((CheckBox) v.findViewById(R.id.profile_lections)).setChecked(user.getOptLections());

        return v;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case REPLY_PROFILE:
                // When the fragment isn't visible, the update is skipped so that `getView()` is
                // never used when the layout may already be gone.
                if (isVisible()) {
                    Button saveButton = getView().findViewById(R.id.profile_save);
                    saveButton.setText(R.string.sadhana_save);
                    saveButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_profile);
    }

    private void saveProfile() {
        SadhanaUser user = Me.getInstance().getUser();
        UserOptions options = new UserOptions();

        // The public and show-more-sixteen flags have no controls here, so they are copied
        // unchanged from the cached user; otherwise a save would reset them.
        options.setUserId(user.getUserid());
        options.setOptPublic(user.getCfgPublic() ? 1 : 0);
        options.setOptShowMoreSixteen(user.getCfgShowmoresixteen() ? 1 : 0);

        View view = getView();
        // A checked box becomes 1 and an unchecked one 0, because `UserOptions` stores each option
        // as an int.
        options.setOptSleep(((CheckBox) view.findViewById(R.id.profile_sleep)).isChecked() ? 1 : 0);
        options.setOptWake(((CheckBox) view.findViewById(R.id.profile_wakeup)).isChecked() ? 1 : 0);
        options.setOptExercise(((CheckBox) view.findViewById(R.id.profile_exercise)).isChecked() ? 1 : 0);
        options.setOptService(((CheckBox) view.findViewById(R.id.profile_service)).isChecked() ? 1 : 0);
        options.setOptLections(((CheckBox) view.findViewById(R.id.profile_lections)).isChecked() ? 1 : 0);

        // The button is disabled before the request is sent, so a second tap can't submit again
        // while the first save is pending.
        Button saveButton = view.findViewById(R.id.profile_save);
        saveButton.setEnabled(false);
        saveButton.setText(R.string.sadhana_saving);
        getMainController().onSaveProfile(options);
    }

}
