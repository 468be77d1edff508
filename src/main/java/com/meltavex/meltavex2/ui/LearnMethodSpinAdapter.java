/*
 * Spinner adapter that shows each BYCategory by its name. The superclass is built without items,
 * so getCount and getItem are overridden to read the stored list instead, which is kept by
 * reference and not copied.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltavex.meltavex2.model.BYCategory;

import java.util.List;

public class LearnMethodSpinAdapter extends ArrayAdapter<BYCategory> {

    private List<BYCategory> mCategories;

    public LearnMethodSpinAdapter(@NonNull Context context, int resource, @NonNull List<BYCategory> categories) {
        super(context, resource);
        mCategories = categories;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Nullable
    @Override
    public BYCategory getItem(int position) {
        return mCategories.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // super handles inflating and recycling; the cast needs the resource's root to be a
        // TextView, and the text super sets from the item is then replaced with the category name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(mCategories.get(position).getName());
        return view;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(mCategories.get(position).getName());
        return view;
    }
}
