/*
 * Binds the views of BYSubShopPremiumFragment, wires its three plan buttons to purchase, and
 * undoes both in unbind. The constructor looks up each view by id in the inflated source. Required
 * lookups throw if the view is missing or of the wrong type, while viewPager and
 * tvImageViewerHeader may be absent and are then left null. Each button's click goes through a
 * DebouncingOnClickListener to target.purchase with the clicked view, so purchase can tell the
 * plans apart by id.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYSubShopPremiumFragment_ViewBinding implements Unbinder {
  private BYSubShopPremiumFragment target;

  /**
   * The button views are kept so unbind can remove their click listeners.
   */
  private View btnOption1ClickView;

  private View btnOption2ClickView;

  private View btnOption3ClickView;

  public BYSubShopPremiumFragment_ViewBinding(final BYSubShopPremiumFragment target, View source) {
    this.target = target;

    View view;
    target.benefitsHeaderTextView = Utils.findRequiredViewAsType(source, R.id.tv_benefits_header, "field 'benefitsHeaderTextView'", TextView.class);
    target.tvPremiumSubheading = Utils.findRequiredViewAsType(source, R.id.tv_premium_subheading, "field 'tvPremiumSubheading'", TextView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.iv_background_benefits, "field 'backgroundImageView'", ImageView.class);
    // The button is fetched as a plain View first so the same object can be cast into the field
    // and also given the listener.
    view = Utils.findRequiredView(source, R.id.btn_option1, "field 'btnOption1' and method 'purchase'");
    target.btnOption1 = Utils.castView(view, R.id.btn_option1, "field 'btnOption1'", Button.class);
    btnOption1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option2, "field 'btnOption2' and method 'purchase'");
    target.btnOption2 = Utils.castView(view, R.id.btn_option2, "field 'btnOption2'", Button.class);
    btnOption2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option3, "field 'btnOption3' and method 'purchase'");
    target.btnOption3 = Utils.castView(view, R.id.btn_option3, "field 'btnOption3'", Button.class);
    btnOption3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase(clicked);
      }
    });
    target.tvOption1 = Utils.findRequiredViewAsType(source, R.id.tv_option1, "field 'tvOption1'", TextView.class);
    target.tvOption2 = Utils.findRequiredViewAsType(source, R.id.tv_option2, "field 'tvOption2'", TextView.class);
    target.tvOption3 = Utils.findRequiredViewAsType(source, R.id.tv_option3, "field 'tvOption3'", TextView.class);
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.vp_premium_benefits, "field 'viewPager'", BYNonSwipeableAndAutoViewPager.class);
    target.tvImageViewerHeader = Utils.findOptionalViewAsType(source, R.id.tv_image_view_header, "field 'tvImageViewerHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYSubShopPremiumFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its destroyed views, and removing the listeners
    // stops old buttons from calling purchase on it.
    target.benefitsHeaderTextView = null;
    target.tvPremiumSubheading = null;
    target.backgroundImageView = null;
    target.btnOption1 = null;
    target.btnOption2 = null;
    target.btnOption3 = null;
    target.tvOption1 = null;
    target.tvOption2 = null;
    target.tvOption3 = null;
    target.viewPager = null;
    target.tvImageViewerHeader = null;

    btnOption1ClickView.setOnClickListener(null);
    btnOption1ClickView = null;
    btnOption2ClickView.setOnClickListener(null);
    btnOption2ClickView = null;
    btnOption3ClickView.setOnClickListener(null);
    btnOption3ClickView = null;
  }
}
