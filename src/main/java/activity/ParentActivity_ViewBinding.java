/*
 * Generated ButterKnife binder: it looks up the required v_hint view, assigns it to
 * ParentActivity.vHint, and clears it again on unbind.
 */
package activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wq.cycling.R;

public class ParentActivity_ViewBinding implements Unbinder {
  private ParentActivity target;

  @UiThread
  public ParentActivity_ViewBinding(ParentActivity target) {
    // The one-argument form searches the whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParentActivity_ViewBinding(ParentActivity target, View source) {
    this.target = target;

    target.vHint = Utils.findRequiredView(source, R.id.v_hint, "field 'vHint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ParentActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vHint = null;
  }
}
