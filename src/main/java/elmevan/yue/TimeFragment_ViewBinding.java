/*
 * ButterKnife binder for TimeFragment. The constructor finds gv_parts in the source view and
 * assigns it to gvParts. unbind nulls that field and the target, and throws if it is called a
 * second time.
 */
package elmevan.yue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wq.cycling.R;

public class TimeFragment_ViewBinding implements Unbinder {
  private TimeFragment target;

  @UiThread
  public TimeFragment_ViewBinding(TimeFragment target, View source) {
    this.target = target;

    target.gvParts = Utils.findRequiredViewAsType(source, R.id.gv_parts, "field 'gvParts'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvParts = null;
  }
}
