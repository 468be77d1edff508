package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListActivity;

/**
 * Clickable "create" row at the top of a list level. The text names what a click creates; the
 * click itself goes to the BYListActivity that shows the list.
 */
abstract class BYNewListItem extends BYAbstractListItem {

    private final int textRes;

    BYNewListItem(Activity activity, int textRes) {
        super(R.layout.listitem_new);
        this.textRes = textRes;
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View inflatedView) {
        ((TextView) inflatedView.findViewById(R.id.new_listitem_textview)).setText(textRes);
    }

    /**
     * The list is only shown by BYListActivity, whose create methods the rows call.
     */
    protected BYListActivity getListActivity() {
        return (BYListActivity) getActivity();
    }

    @Override
    public long getId() {
        return 0;
    }
}
