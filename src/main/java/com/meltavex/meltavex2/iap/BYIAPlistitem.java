/*
 * Builds the list row that offers the bundle-app purchase. The constructor fixes the row's layout
 * and makes it clickable, fillListItem sets the offer text into the inflated view, and a click
 * starts the sub-shop screen from the stored activity.
 */
package com.meltavex.meltavex2.iap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYSubShopActivity;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;

/**
 * Row offering the bundle-app purchase at the top of the category list; a click opens the shop.
 */
public class BYIAPlistitem extends BYAbstractListItem {

    public BYIAPlistitem(Activity activity) {
        super(R.layout.listitem_new);
        // The activity is kept because onClick starts the shop screen from it.
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View inflatedView) {
        ((TextView) inflatedView.findViewById(R.id.new_listitem_textview)).setText(R.string.listitem_iap);
    }

    @Override
    public void onClick() {
        getActivity().startActivity(new Intent(getActivity(), BYSubShopActivity.class));
    }

    @Override
    public long getId() {
        return 0;
    }
}
