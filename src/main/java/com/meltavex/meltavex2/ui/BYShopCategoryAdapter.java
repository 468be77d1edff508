/*
 * Binds each shop category to a card that shows only its name, and item clicks go through the
 * listener handed to the base adapter.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYShopCategory;

/**
 * Lists shop categories as cards showing their names. A tap opens the category.
 */
public class BYShopCategoryAdapter extends BYAbstractAdapter<BYShopCategory, BYShopCategoryAdapter.CategoryViewHolder> {

    public BYShopCategoryAdapter(AdapterClickListener<BYShopCategory> clickListener) {
        super(clickListener);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder inflates a fresh card and keeps its title view, so binding needs no
        // further lookups.
        return new CategoryViewHolder(inflate(R.layout.shop_category_card, parent));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, BYShopCategory category) {
        // Only the name is bound, so a recycled card simply has its old title overwritten.
        holder.title.setText(category.getName());
    }

    class CategoryViewHolder extends BasicViewHolder {

        final TextView title;

        CategoryViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.shop_category_title);
        }
    }
}
