/*
 * Connects a BYLearnSelectionFragment's view fields and its start button to views found in an
 * inflated layout, and clears them again in unbind. The constructor looks up each view by id and
 * keeps the button view so that its click listener can be removed later. Debounced clicks on the
 * button are forwarded to the fragment's startLearning.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYLearnSelectionActivity$BYLearnSelectionFragment_ViewBinding implements Unbinder {
  private BYLearnSelectionActivity.BYLearnSelectionFragment target;

  private View startLearningView;

  @UiThread
  public BYLearnSelectionActivity$BYLearnSelectionFragment_ViewBinding(
      final BYLearnSelectionActivity.BYLearnSelectionFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field when the id is not in source, so the layout
    // must contain all three views.
    target.containerView = Utils.findRequiredViewAsType(source, R.id.treeview_container, "field 'containerView'", ViewGroup.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.category_spinner, "field 'spinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.btn_start_learning, "field 'startLearning' and method 'startLearning'");
    target.startLearning = Utils.castView(view, R.id.btn_start_learning, "field 'startLearning'", Button.class);
    startLearningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startLearning();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BYLearnSelectionActivity.BYLearnSelectionFragment target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerView = null;
    target.spinner = null;
    target.startLearning = null;

    // The listener is removed so the button no longer holds a reference to the fragment.
    startLearningView.setOnClickListener(null);
    startLearningView = null;
  }
}
