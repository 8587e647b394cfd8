/*
 * Connects a MainItem_A to the views of its inflated layout. The constructor looks up every id in
 * source, casts each view and assigns it to the matching field of the target. For fifteen
 * clickable views it also installs a DebouncingOnClickListener that forwards the click to
 * target.onViewClicked, and it keeps each of those views in a private field so its listener can
 * later be detached. unbind nulls all target fields and then clears the listeners, and it may run
 * only once.
 */
package SoldeLio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wq.cycling.R;

import util.myview.FullListview;
import util.myview.ObservableScrollView;

public class MainItem_A_ViewBinding implements Unbinder {
  /**
   * The object being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private MainItem_A target;

  /**
   * Handles to the fifteen views that received a click listener. unbind uses them to remove those
   * listeners after the target's own fields have already been nulled.
   */
  private View tvTab1View;
  private View tvTab2View;
  private View tvTab3View;
  private View tvTab4View;
  private View llSelecttimeView;
  private View llSelectcontent1View;
  private View llSelectcontent2View;
  private View ivPhoneAddressView;
  private View ivGpsAddressView;
  private View ivSetsafeView;
  private View llOrder1View;
  private View llOrder2View;
  private View llOrder3View;
  private View llOrder4View;
  private View ivAddgpsView;

  /**
   * Must run on the main thread, since it looks up views and sets listeners. target is final
   * because every anonymous listener below captures it.
   */
  @UiThread
  public MainItem_A_ViewBinding(final MainItem_A target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing from source or
    // the view has a different class, so every id bound here must exist in the layout. The quoted
    // description names the field in that error message.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ObservableScrollView.class);
    target.vWhiteview = Utils.findRequiredView(source, R.id.v_whiteview, "field 'vWhiteview'");
    target.vContentview = Utils.findRequiredView(source, R.id.v_contentview, "field 'vContentview'");
    target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", FullListview.class);
    target.llAlpha = Utils.findRequiredViewAsType(source, R.id.ll_alpha, "field 'llAlpha'", LinearLayout.class);
    // Clickable views are fetched untyped with findRequiredView and then cast, so the same View
    // can be reused for the listener. The description names both the field and the handler, so a
    // missing id reports both.
    View view = Utils.findRequiredView(source, R.id.tv_tab1, "field 'tvTab1' and method 'onViewClicked'");
    target.tvTab1 = Utils.castView(view, R.id.tv_tab1, "field 'tvTab1'", TextView.class);
    // Kept here because unbind nulls target.tvTab1 before it removes this listener.
    tvTab1View = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has finished with the current one, so a fast double tap reaches onViewClicked once. Every
    // clickable view forwards to that one method, which has to tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Tabs 2 to 4 repeat the same find, cast, remember and listen steps as tab 1.
    view = Utils.findRequiredView(source, R.id.tv_tab2, "field 'tvTab2' and method 'onViewClicked'");
    target.tvTab2 = Utils.castView(view, R.id.tv_tab2, "field 'tvTab2'", TextView.class);
    tvTab2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab3, "field 'tvTab3' and method 'onViewClicked'");
    target.tvTab3 = Utils.castView(view, R.id.tv_tab3, "field 'tvTab3'", TextView.class);
    tvTab3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab4, "field 'tvTab4' and method 'onViewClicked'");
    target.tvTab4 = Utils.castView(view, R.id.tv_tab4, "field 'tvTab4'", TextView.class);
    tvTab4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ivLine is only looked up: it gets no listener and therefore no private handle.
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'ivLine'", ImageView.class);
    // The time selector and both content selectors take clicks on their LinearLayout containers.
    // The texts tvContent1 and tvContent2 are bound separately, with no listener.
    view = Utils.findRequiredView(source, R.id.ll_selecttime, "field 'llSelecttime' and method 'onViewClicked'");
    target.llSelecttime = Utils.castView(view, R.id.ll_selecttime, "field 'llSelecttime'", LinearLayout.class);
    llSelecttimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_selectcontent1, "field 'llSelectcontent1' and method 'onViewClicked'");
    target.llSelectcontent1 = Utils.castView(view, R.id.ll_selectcontent1, "field 'llSelectcontent1'", LinearLayout.class);
    llSelectcontent1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_selectcontent2, "field 'llSelectcontent2' and method 'onViewClicked'");
    target.llSelectcontent2 = Utils.castView(view, R.id.ll_selectcontent2, "field 'llSelectcontent2'", LinearLayout.class);
    llSelectcontent2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only text views, but their ids must still exist or binding fails.
    target.tvContent1 = Utils.findRequiredViewAsType(source, R.id.tv_content1, "field 'tvContent1'", TextView.class);
    target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tv_content2, "field 'tvContent2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_phone_address, "field 'ivPhoneAddress' and method 'onViewClicked'");
    target.ivPhoneAddress = Utils.castView(view, R.id.iv_phone_address, "field 'ivPhoneAddress'", ImageView.class);
    ivPhoneAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gps_address, "field 'ivGpsAddress' and method 'onViewClicked'");
    target.ivGpsAddress = Utils.castView(view, R.id.iv_gps_address, "field 'ivGpsAddress'", ImageView.class);
    ivGpsAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setsafe, "field 'ivSetsafe' and method 'onViewClicked'");
    target.ivSetsafe = Utils.castView(view, R.id.iv_setsafe, "field 'ivSetsafe'", ImageView.class);
    ivSetsafeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four order labels get no listener; only the llOrder views bound next forward clicks.
    target.tvOrder1 = Utils.findRequiredViewAsType(source, R.id.tv_order1, "field 'tvOrder1'", TextView.class);
    target.tvOrder2 = Utils.findRequiredViewAsType(source, R.id.tv_order2, "field 'tvOrder2'", TextView.class);
    target.tvOrder3 = Utils.findRequiredViewAsType(source, R.id.tv_order3, "field 'tvOrder3'", TextView.class);
    target.tvOrder4 = Utils.findRequiredViewAsType(source, R.id.tv_order4, "field 'tvOrder4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_order1, "field 'llOrder1' and method 'onViewClicked'");
    target.llOrder1 = Utils.castView(view, R.id.ll_order1, "field 'llOrder1'", LinearLayout.class);
    llOrder1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order2, "field 'llOrder2' and method 'onViewClicked'");
    target.llOrder2 = Utils.castView(view, R.id.ll_order2, "field 'llOrder2'", LinearLayout.class);
    llOrder2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order3, "field 'llOrder3' and method 'onViewClicked'");
    target.llOrder3 = Utils.castView(view, R.id.ll_order3, "field 'llOrder3'", LinearLayout.class);
    llOrder3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_order4, "field 'llOrder4' and method 'onViewClicked'");
    target.llOrder4 = Utils.castView(view, R.id.ll_order4, "field 'llOrder4'", LinearLayout.class);
    llOrder4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vContentview1 = Utils.findRequiredView(source, R.id.v_contentview1, "field 'vContentview1'");
    // ivAddgps is the fifteenth and last view given a listener, and ivAddgpsView is its handle for
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_addgps, "field 'ivAddgps' and method 'onViewClicked'");
    target.ivAddgps = Utils.castView(view, R.id.iv_addgps, "field 'ivAddgps'", ImageView.class);
    ivAddgpsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // vLine2 is bound last and is a plain View with no listener.
    target.vLine2 = Utils.findRequiredView(source, R.id.v_line2, "field 'vLine2'");
  }

  /**
   * An override of unbind must call this method, or the fields and listeners below stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local and the field is cleared before any cleanup. A second call
    // therefore finds null and throws IllegalStateException instead of running the cleanup twice.
    MainItem_A target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the target holds no views from the old layout. Any use of these fields after
    // unbind throws NullPointerException instead of touching stale views.
    target.scrollview = null;
    target.vWhiteview = null;
    target.vContentview = null;
    target.lvMessage = null;
    target.llAlpha = null;
    target.tvTab1 = null;
    target.tvTab2 = null;
    target.tvTab3 = null;
    target.tvTab4 = null;
    target.ivLine = null;
    target.llSelecttime = null;
    target.llSelectcontent1 = null;
    target.llSelectcontent2 = null;
    target.tvContent1 = null;
    target.tvContent2 = null;
    target.ivPhoneAddress = null;
    target.ivGpsAddress = null;
    target.ivSetsafe = null;
    target.tvOrder1 = null;
    target.tvOrder2 = null;
    target.tvOrder3 = null;
    target.tvOrder4 = null;
    target.llOrder1 = null;
    target.llOrder2 = null;
    target.llOrder3 = null;
    target.llOrder4 = null;
    target.vContentview1 = null;
    target.ivAddgps = null;
    target.vLine2 = null;

    // Each listener captured target, so removing it cuts the link from the view back to
    // MainItem_A. The private handle is then dropped as well.
    tvTab1View.setOnClickListener(null);
    tvTab1View = null;
    tvTab2View.setOnClickListener(null);
    tvTab2View = null;
    tvTab3View.setOnClickListener(null);
    tvTab3View = null;
    tvTab4View.setOnClickListener(null);
    tvTab4View = null;
    llSelecttimeView.setOnClickListener(null);
    llSelecttimeView = null;
    llSelectcontent1View.setOnClickListener(null);
    llSelectcontent1View = null;
    llSelectcontent2View.setOnClickListener(null);
    llSelectcontent2View = null;
    ivPhoneAddressView.setOnClickListener(null);
    ivPhoneAddressView = null;
    ivGpsAddressView.setOnClickListener(null);
    ivGpsAddressView = null;
    ivSetsafeView.setOnClickListener(null);
    ivSetsafeView = null;
    llOrder1View.setOnClickListener(null);
    llOrder1View = null;
    llOrder2View.setOnClickListener(null);
    llOrder2View = null;
    llOrder3View.setOnClickListener(null);
    llOrder3View = null;
    llOrder4View.setOnClickListener(null);
    llOrder4View = null;
    ivAddgpsView.setOnClickListener(null);
    ivAddgpsView = null;
  }
}
