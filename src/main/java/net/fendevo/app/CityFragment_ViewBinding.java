/*
 * Binds CityFragment's filter box, list and progress container from an inflated layout by id,
 * failing if any is missing. Unbind nulls those fields and drops the target, so a second unbind
 * throws IllegalStateException.
 */
package net.fendevo.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CityFragment_ViewBinding implements Unbinder {
  private CityFragment target;

  public CityFragment_ViewBinding(CityFragment target, View source) {
    this.target = target;

    target.mFilter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'mFilter'", EditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.mProgress = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    CityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilter = null;
    target.mListView = null;
    target.mProgress = null;
  }
}
