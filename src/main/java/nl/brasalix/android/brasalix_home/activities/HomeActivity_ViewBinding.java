/*
 * Wires a HomeActivity's logo, clock, page indicator container, date text, previous and next
 * buttons and ViewPager from a root view. The clock and both navigation buttons get
 * DebouncingOnClickListener handlers that forward to onClockClicked and onNavigateBtnClicked. The
 * two navigation buttons share one handler, so it has to tell them apart by the view it receives.
 * The three clickable views are kept in fields so unbind can remove their listeners after the
 * activity's fields are cleared.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View clockView;

  private View prevPageView;

  private View nextPageView;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.mLogiLogo = Utils.findRequiredViewAsType(source, R.id.logi_logo, "field 'mLogiLogo'", ImageView.class);
    // The view is found and cast in separate steps because the same view also receives a click
    // listener; the description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.clock, "field 'mClock' and method 'onClockClicked'");
    target.mClock = Utils.castView(view, R.id.clock, "field 'mClock'", TextView.class);
    clockView = view;
    // The debouncing listener lets rapid repeated taps reach the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClockClicked(v);
      }
    });
    target.mViewPagerIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.indicator_container, "field 'mViewPagerIndicatorContainer'", LinearLayout.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.navigate_previous, "field 'mPrevPageBtn' and method 'onNavigateBtnClicked'");
    target.mPrevPageBtn = Utils.castView(view, R.id.navigate_previous, "field 'mPrevPageBtn'", ImageView.class);
    prevPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavigateBtnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.navigate_next, "field 'mNextPageBtn' and method 'onNavigateBtnClicked'");
    target.mNextPageBtn = Utils.castView(view, R.id.navigate_next, "field 'mNextPageBtn'", ImageView.class);
    nextPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavigateBtnClicked(v);
      }
    });
    target.mAppViewPager = Utils.findRequiredViewAsType(source, R.id.app_viewpager, "field 'mAppViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Unbind may run only once; target is cleared before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogiLogo = null;
    target.mClock = null;
    target.mViewPagerIndicatorContainer = null;
    target.mDateView = null;
    target.mPrevPageBtn = null;
    target.mNextPageBtn = null;
    target.mAppViewPager = null;

    // The listeners still refer to target, so removing them stops these views from reaching the
    // activity after unbind.
    clockView.setOnClickListener(null);
    clockView = null;
    prevPageView.setOnClickListener(null);
    prevPageView = null;
    nextPageView.setOnClickListener(null);
    nextPageView = null;
  }
}
