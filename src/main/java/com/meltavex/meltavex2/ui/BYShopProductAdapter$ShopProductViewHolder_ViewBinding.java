/*
 * Connects a shop card's view holder to its layout. The constructor looks up each required view by
 * ID, stores it in the holder's fields and wires the purchase button to the holder's purchase
 * method, and unbind reverses this. Binding must happen before the holder's fields are used, and
 * unbind may run only once.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYShopProductAdapter$ShopProductViewHolder_ViewBinding implements Unbinder {
  private BYShopProductAdapter.ShopProductViewHolder target;

  private View purchaseButtonView;

  public BYShopProductAdapter$ShopProductViewHolder_ViewBinding(
      final BYShopProductAdapter.ShopProductViewHolder target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.progress_bar_load_image, "field 'mSpinner'", ProgressBar.class);
    target.mProductImage = Utils.findRequiredViewAsType(source, R.id.iv_product, "field 'mProductImage'", ImageView.class);
    // The button is looked up once and then cast, so one view serves as both the holder's field
    // and the click target. The description string names both uses in the error a missing view
    // raises.
    view = Utils.findRequiredView(source, R.id.btn_purchase, "field 'mPurchaseButton' and method 'purchase'");
    target.mPurchaseButton = Utils.castView(view, R.id.btn_purchase, "field 'mPurchaseButton'", Button.class);
    purchaseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase();
      }
    });
  }

  @Override
  public void unbind() {
    BYShopProductAdapter.ShopProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the fields makes any later unbind call fail the check
    // above.
    this.target = null;

    target.mTitle = null;
    target.mViewSwitcher = null;
    target.mSpinner = null;
    target.mProductImage = null;
    target.mPurchaseButton = null;

    purchaseButtonView.setOnClickListener(null);
    purchaseButtonView = null;
  }
}
