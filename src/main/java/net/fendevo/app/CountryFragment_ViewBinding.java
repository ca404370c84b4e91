/*
 * Binds CountryFragment's country input, list and progress container from an inflated layout by
 * id, failing if any is missing. Unbind nulls those fields and drops the target, so calling it a
 * second time throws IllegalStateException.
 */
package net.fendevo.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CountryFragment_ViewBinding implements Unbinder {
  private CountryFragment target;

  public CountryFragment_ViewBinding(CountryFragment target, View source) {
    this.target = target;

    target.mInputCountry = Utils.findRequiredViewAsType(source, R.id.input_country, "field 'mInputCountry'", EditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.mProgress = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    CountryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputCountry = null;
    target.mListView = null;
    target.mProgress = null;
  }
}
