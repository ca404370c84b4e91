/*
 * Declares the calls that fragments make to their host activity. These are requests to open a
 * screen (a user's month, a picker, the profile), signals that a choice or registration is
 * finished, and query methods that start background requests. None of them returns a result. Data
 * reaches fragments later as service replies through the host's receiver.
 */
package net.fendevo.app;

import android.os.ResultReceiver;

import net.fendevo.models.AllSadhanaFilter;
import net.fendevo.models.SadhanaEntry;
import net.fendevo.models.SadhanaUser;
import net.fendevo.models.UserOptions;
import net.fendevo.models.UserRegister;

/**
 * Main controller for fragment-activity communication. Should be implemented by parent activity
 */
interface MainController {
    void onSignIn(String login, String password);
    void onSignUp();
    void onRememberPassword();
    void onSadhanaList();
    void onSadhanaUserList(SadhanaUser user);
    /**
     * month uses Calendar's numbering, from zero, as the one-argument overload passes
     * Calendar.MONTH to the same screen factory.
     */
    void onSadhanaUserList(SadhanaUser user, int year, int month);
    void onSaveProfile(UserOptions profile);
    void onViewProfile();
    void onSelectCountry(ResultReceiver resultReceiver);
    void onCountrySelected(String countryName, String countryId);
    void onSelectCity(ResultReceiver resultReceiver, Integer countryId);
    void onCitySelected();
    void onRegisterUser(ResultReceiver resultReceiver, UserRegister userRegisterData);
    void onRegisterUserDone();
    void onSaveSadhanaEntry(SadhanaEntry entry);
    void onViewSadhanaEntry(SadhanaEntry entry, SadhanaUser userPage);
    void onViewUserInfo(SadhanaUser user);
    void onSettingsChanged();

    /**
     * page selects which part of the user's full history is fetched.
     */
    void querySadhanaAllTime(int userId, int page);
    void queryAllSadhanaEntries(AllSadhanaFilter filter);
    void queryUserSadhana(int userId, int year, int month);
    void queryUsersByTerm(String term);
    void queryAllCountries();
    void queryAllCities(Integer countryId, String filterName);
}
