/*
 * Connects BYLoginActivity's server-config and password-label fields to views inside a root view,
 * and wires focus and click handling on the server-config edit text to the activity's methods.
 * unbind clears the fields and listeners so the views are not referenced after teardown; a second
 * unbind throws.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class BYLoginActivity_ViewBinding implements Unbinder {
  private BYLoginActivity target;

  /**
   * Kept as a field so unbind can remove the listeners it set.
   */
  private View view7f09024b;

  @UiThread
  public BYLoginActivity_ViewBinding(BYLoginActivity target) {
    // Uses the window's decor view as the root, so the views must already be in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYLoginActivity_ViewBinding(final BYLoginActivity target, View source) {
    this.target = target;

    target.mServerConfig = Utils.findRequiredView(source, R.id.serverConfig, "field 'mServerConfig'");
    target.mServerConfigSpinner = Utils.findRequiredViewAsType(source, R.id.serveConfigSpinner, "field 'mServerConfigSpinner'", SearchableSpinner.class);
    // findRequiredView throws if the id is missing, and the description string names what was
    // being bound in that error.
    view7f09024b = Utils.findRequiredView(source, R.id.serverConfigEditText, "field 'mServerConfigEditText', method 'openSchoolSelection', and method 'onFocusChanged'");
    target.mServerConfigEditText = Utils.castView(view7f09024b, R.id.serverConfigEditText, "field 'mServerConfigEditText'", EditText.class);
    ((TextView) view7f09024b).setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p1);
      }
    });
    // The debouncing listener drops rapid repeat clicks, so one tap opens school selection only
    // once.
    view7f09024b.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSchoolSelection();
      }
    });
    target.passwordLabel = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'passwordLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYLoginActivity target = this.target;
    // Nulling target marks the binding cleared, so any further unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mServerConfig = null;
    target.mServerConfigSpinner = null;
    target.mServerConfigEditText = null;
    target.passwordLabel = null;

    view7f09024b.setOnClickListener(null);
    ((TextView) view7f09024b).setOnFocusChangeListener(null);
    view7f09024b = null;
  }
}
