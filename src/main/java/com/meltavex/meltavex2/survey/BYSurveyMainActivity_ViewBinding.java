/*
 * Connects the start_button and later_button fields of BYSurveyMainActivity to their views and
 * sends their clicks to start() and later(). unbind() clears the fields, removes the listeners and
 * drops the target. Each button's view is kept in its own field so that unbind() can detach its
 * listener.
 */
package com.meltavex.meltavex2.survey;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYSurveyMainActivity_ViewBinding implements Unbinder {
  private BYSurveyMainActivity target;

  private View view2131296882;

  private View view2131296624;

  @UiThread
  public BYSurveyMainActivity_ViewBinding(BYSurveyMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYSurveyMainActivity_ViewBinding(final BYSurveyMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_button, "field 'start_button' and method 'start'");
    target.start_button = Utils.castView(view, R.id.start_button, "field 'start_button'", Button.class);
    view2131296882 = view;
    // DebouncingOnClickListener drops a click that arrives while another bound click is still
    // pending, so a double tap does not open the age screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    // If either id is missing from the layout, findRequiredView throws and binding stops partway.
    view = Utils.findRequiredView(source, R.id.later_button, "field 'later_button' and method 'later'");
    target.later_button = Utils.castView(view, R.id.later_button, "field 'later_button'", Button.class);
    view2131296624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.later();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BYSurveyMainActivity target = this.target;
    // Calling unbind() a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.start_button = null;
    target.later_button = null;

    view2131296882.setOnClickListener(null);
    view2131296882 = null;
    view2131296624.setOnClickListener(null);
    view2131296624 = null;
  }
}
