/*
 * Binds the register layout's views into `RegisterFragment` fields and wires four click handlers
 * to its `onCountryClicked`, `onCityClicked`, `onBirthdayClicked` and `onRegisterClicked` methods.
 * The constructor looks up each required view and casts it, and a missing view fails there.
 * `unbind` undoes all of this.
 */
package net.fendevo.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by `unbind`, which is how a second `unbind` is detected.
   */
  private RegisterFragment target;

  /**
   * Each clicked view is held so `unbind` can detach its listener; the field names are used as
   * they stand.
   */
  private View view2131230829;

  private View view2131230818;

  private View view2131230800;

  private View view2131230990;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.mSpiritName = Utils.findRequiredViewAsType(source, R.id.spirit_name, "field 'mSpiritName'", EditText.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mFirstName'", EditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mLastName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mConfirmPassword'", EditText.class);
    // A single lookup serves both the `mCountry` field and its click handler; city and birthday
    // follow the same pattern.
    view = Utils.findRequiredView(source, R.id.country, "field 'mCountry' and method 'onCountryClicked'");
    target.mCountry = Utils.castView(view, R.id.country, "field 'mCountry'", Button.class);
    view2131230829 = view;
    // `DebouncingOnClickListener` filters repeated rapid clicks before calling the fragment
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCountryClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.city, "field 'mCity' and method 'onCityClicked'");
    target.mCity = Utils.castView(view, R.id.city, "field 'mCity'", Button.class);
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCityClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday, "field 'mBirthday' and method 'onBirthdayClicked'");
    target.mBirthday = Utils.castView(view, R.id.birthday, "field 'mBirthday'", Button.class);
    view2131230800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBirthdayClicked(clicked);
      }
    });
    // The register button gets only a click handler and no field, because the fragment keeps no
    // reference to it.
    view = Utils.findRequiredView(source, R.id.register, "method 'onRegisterClicked'");
    view2131230990 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegisterClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // Calling `unbind` twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpiritName = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mConfirmPassword = null;
    target.mCountry = null;
    target.mCity = null;
    target.mBirthday = null;

    // Listeners are removed so the views stop referring to the fragment through the handlers.
    view2131230829.setOnClickListener(null);
    view2131230829 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230800.setOnClickListener(null);
    view2131230800 = null;
    view2131230990.setOnClickListener(null);
    view2131230990 = null;
  }
}
