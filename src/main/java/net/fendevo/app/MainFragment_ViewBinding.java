/*
 * Binds MainFragment's view fields and its forgot-password click to the views of an inflated
 * layout, and clears them again on unbind.
 */
package net.fendevo.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.fendevo.views.JapaProgressView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View viewForgotPassword;

  /**
   * Each required lookup fails with the quoted field or method description if the layout lacks
   * that id, so a missing view shows up at bind time.
   */
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.mSadhanaToday = Utils.findRequiredView(source, R.id.group_sadhana_today, "field 'mSadhanaToday'");
    target.mSadhanaTotal = Utils.findRequiredView(source, R.id.group_sadhana_total, "field 'mSadhanaTotal'");
    target.mLoginGroup = Utils.findRequiredView(source, R.id.login_layout, "field 'mLoginGroup'");
    target.mLogin = Utils.findRequiredViewAsType(source, R.id.input_login, "field 'mLogin'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPassword'", EditText.class);
    target.mJapaProgress = Utils.findRequiredViewAsType(source, R.id.japa_progress, "field 'mJapaProgress'", JapaProgressView.class);
    target.mCountry = Utils.findRequiredViewAsType(source, R.id.sadhana_filter_country, "field 'mCountry'", Button.class);
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    viewForgotPassword = view;
    // The debouncing listener lets only one click through among rapid repeats before it calls
    // onForgotPassword.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotPassword(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSadhanaToday = null;
    target.mSadhanaTotal = null;
    target.mLoginGroup = null;
    target.mLogin = null;
    target.mPassword = null;
    target.mJapaProgress = null;
    target.mCountry = null;

    // The click listener is removed so the view no longer holds a reference to the fragment.
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
  }
}
