/*
 * Wraps a Google AdView in a non-clickable list row: createView inflates the row layout through
 * the activity given to setActivity, then passes the row to the two-argument fillListItem, which
 * moves the AdView into the row's container. setActivity must be called before createView, because
 * the inflater is obtained from that activity.
 */
package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meltavex.meltavex2.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BYAdListItem extends BYAbstractListItem {

    private Activity activity;

    public BYAdListItem(final AdSize adSize) {
        super(R.layout.listitem_ad);
        setClickable(false);
    }

    @Override
    public void setActivity(Activity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void fillListItem(View inflatedView) {
        // ad items are filled through fillListItem(View, AdView)
    }

    public void fillListItem(View inflatedView, AdView adView) {
        RelativeLayout adContainer = inflatedView.findViewById(R.id.relative_ad_view);
        // A view can have only one parent, so the AdView is first detached from whatever row held
        // it; adding it while still attached would make addView throw.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    public View createView(AdView adView) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(getListItemResource(), null);

        fillListItem(rowView, adView);

        return rowView;
    }

    @Override
    public long getId() {
        // Every ad row reports the same id, 0.
        return 0;
    }
}
