/*
 * Binds the fragment's product grid to mRecyclerView from the inflated root view by id and type,
 * and nulls it on unbind. The fragment must be bound before the field is used, and unbind may run
 * only once.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYShopListFragment_ViewBinding implements Unbinder {
    private BYShopListFragment target;

    public BYShopListFragment_ViewBinding(BYShopListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_products, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BYShopListFragment target = this.target;
        // Clearing the target first makes a repeated unbind throw rather than pass.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
