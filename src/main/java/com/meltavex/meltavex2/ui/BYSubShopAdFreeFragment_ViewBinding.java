/*
 * Binds the ad-free subscription fragment's image, header, option text and purchase button to its
 * fields by ID. It routes debounced button clicks to the fragment's purchase method along with the
 * clicked view. unbind clears all four fields and the button's listener, and a second unbind
 * throws IllegalStateException.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYSubShopAdFreeFragment_ViewBinding implements Unbinder {
  private BYSubShopAdFreeFragment target;

  private View btnOption1View;

  public BYSubShopAdFreeFragment_ViewBinding(final BYSubShopAdFreeFragment target, View source) {
    this.target = target;

    View view;
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.iv_background_benefits, "field 'backgroundImageView'", ImageView.class);
    target.tvImageViewerHeader = Utils.findRequiredViewAsType(source, R.id.tv_image_view_header, "field 'tvImageViewerHeader'", TextView.class);
    // Looked up once and cast, so one view is both the btnOption1 field and the click source kept
    // in btnOption1View for unbind.
    view = Utils.findRequiredView(source, R.id.btn_option1, "field 'btnOption1' and method 'purchase'");
    target.btnOption1 = Utils.castView(view, R.id.btn_option1, "field 'btnOption1'", Button.class);
    btnOption1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase(clicked);
      }
    });
    target.tvOption1 = Utils.findRequiredViewAsType(source, R.id.tv_option1, "field 'tvOption1'", TextView.class);
  }

  @Override
  public void unbind() {
    BYSubShopAdFreeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated call fail the check above.
    this.target = null;

    target.backgroundImageView = null;
    target.tvImageViewerHeader = null;
    target.btnOption1 = null;
    target.tvOption1 = null;

    btnOption1View.setOnClickListener(null);
    btnOption1View = null;
  }
}
