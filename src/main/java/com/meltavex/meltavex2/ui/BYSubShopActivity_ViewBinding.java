/*
 * Binds the subscription shop activity's pager and tab layout to its fields by ID and clears them
 * on unbind. Unbinding twice throws IllegalStateException.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;
import com.google.android.material.tabs.TabLayout;

public class BYSubShopActivity_ViewBinding implements Unbinder {
  private BYSubShopActivity target;

  public BYSubShopActivity_ViewBinding(BYSubShopActivity target) {
    // Without an explicit root, the lookup searches the whole window from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BYSubShopActivity_ViewBinding(BYSubShopActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_benefits, "field 'viewPager'", BYNonSwipeableAndAutoViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sub_tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    BYSubShopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.mTabLayout = null;
  }
}
