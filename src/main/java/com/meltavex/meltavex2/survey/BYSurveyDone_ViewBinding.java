/*
 * Connects the done_button field of BYSurveyDone to the view with that id and sends its clicks to
 * done(); unbind() undoes both. The one-argument constructor searches the activity's decor view,
 * so it must run after setContentView.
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

public class BYSurveyDone_ViewBinding implements Unbinder {
  private BYSurveyDone target;

  private View view2131296514;

  @UiThread
  public BYSurveyDone_ViewBinding(BYSurveyDone target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYSurveyDone_ViewBinding(final BYSurveyDone target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no done_button, so a missing id fails at bind time
    // instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.done_button, "field 'done_button' and method 'done'");
    target.done_button = Utils.castView(view, R.id.done_button, "field 'done_button'", Button.class);
    view2131296514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BYSurveyDone target = this.target;
    // A second call to unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.done_button = null;

    view2131296514.setOnClickListener(null);
    view2131296514 = null;
  }
}
