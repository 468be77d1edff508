/*
 * Binds an AdActivity's views by resource id, attaches click handlers, and clears both again in
 * unbind. Required lookups fail with an exception when the id is missing, while optional lookups
 * leave the field null. Clicks on the fallback banner and on ad_x call startDisableAdIntent, and a
 * click on ad_button calls toggleAdSheet. The three view7f09… fields keep the clicked views so
 * that unbind can remove their listeners. unbind may run only once, and a second call throws
 * IllegalStateException.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class AdActivity_ViewBinding implements Unbinder {
  private AdActivity target;

  private View view7f090057;

  private View view7f09005d;

  private View view7f090052;

  public AdActivity_ViewBinding(AdActivity target) {
    // Searching from the window's decor view covers the whole activity hierarchy, so every id
    // below is resolved against all of the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public AdActivity_ViewBinding(final AdActivity target, View source) {
    this.target = target;

    View view;
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.ad_fallback_banner_view, "field 'mFallbackBannerView'");
    target.mFallbackBannerView = Utils.castView(view, R.id.ad_fallback_banner_view, "field 'mFallbackBannerView'", FrameLayout.class);
    // Kept so unbind can detach this listener later; because the banner view is required, this
    // field is always non-null after construction.
    view7f090057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startDisableAdIntent(clicked);
      }
    });
    target.mFallbackBannerA = Utils.findRequiredViewAsType(source, R.id.ad_fallback_banner_a, "field 'mFallbackBannerA'", ImageView.class);
    target.mFallbackBannerB = Utils.findRequiredViewAsType(source, R.id.ad_fallback_banner_b, "field 'mFallbackBannerB'", ImageView.class);
    target.mFallbackBannerC = Utils.findRequiredViewAsType(source, R.id.ad_fallback_banner_c, "field 'mFallbackBannerC'", ImageView.class);
    target.mAdContainerView = Utils.findOptionalViewAsType(source, R.id.ad_view_frame, "field 'mAdContainerView'", FrameLayout.class);
    target.mCloseView = Utils.findOptionalViewAsType(source, R.id.ad_close, "field 'mCloseView'", ConstraintLayout.class);
    // A plain findViewById is used because ad_x is optional, so the view can be null and the
    // listener is attached only when it exists.
    view = source.findViewById(R.id.ad_x);
    target.mCloseX = Utils.castView(view, R.id.ad_x, "field 'mCloseX'", ImageView.class);
    if (view != null) {
      view7f09005d = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.startDisableAdIntent(clicked);
        }
      });
    }
    target.mArrow = Utils.findOptionalViewAsType(source, R.id.ad_arrow, "field 'mArrow'", ImageView.class);
    target.mBottomSheet = Utils.findOptionalViewAsType(source, R.id.bottom_sheet, "field 'mBottomSheet'", ConstraintLayout.class);
    // ad_button has no field on the activity; it is looked up only to attach the sheet toggle.
    view = source.findViewById(R.id.ad_button);
    if (view != null) {
      view7f090052 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.toggleAdSheet();
        }
      });
    }
  }

  @Override
  public void unbind() {
    AdActivity target = this.target;
    // The null target marks bindings that are already cleared, which is why a second unbind throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mFallbackBannerView = null;
    target.mFallbackBannerA = null;
    target.mFallbackBannerB = null;
    target.mFallbackBannerC = null;
    target.mAdContainerView = null;
    target.mCloseView = null;
    target.mCloseX = null;
    target.mArrow = null;
    target.mBottomSheet = null;

    // No null check is needed here because the required banner view was always stored; the two
    // optional views below may never have been found.
    view7f090057.setOnClickListener(null);
    view7f090057 = null;
    if (view7f09005d != null) {
      view7f09005d.setOnClickListener(null);
      view7f09005d = null;
    }
    if (view7f090052 != null) {
      view7f090052.setOnClickListener(null);
      view7f090052 = null;
    }
  }
}
