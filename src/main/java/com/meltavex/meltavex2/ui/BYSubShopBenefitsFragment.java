/*
 * Builds one pager page that shows two benefits side by side, taking resource ids from its
 * arguments. newInstance stores the caller's bundle as the arguments. onCreateView reads four int
 * entries from that bundle and hands each icon and text pair to show.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.R;

/**
 * One page of the premium benefits pager: two benefits side by side, each an icon with its text.
 * The bundle holds the drawable and string resource ids.
 */
public class BYSubShopBenefitsFragment extends Fragment {

    private static final String KEY_LEFT_ICON = "left_icon_drawable_r_id";
    private static final String KEY_LEFT_TEXT = "left_icon_text_r_id";
    private static final String KEY_RIGHT_ICON = "right_icon_drawable_r_id";
    private static final String KEY_RIGHT_TEXT = "right_icon_text_id";

    /**
     * The bundle becomes the fragment's arguments as it is, so it survives when the fragment is
     * recreated.
     */
    public static BYSubShopBenefitsFragment newInstance(Bundle benefits) {
        final BYSubShopBenefitsFragment fragment = new BYSubShopBenefitsFragment();
        fragment.setArguments(benefits);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_sub_shop_benefit, container, false);
        // Missing arguments become an empty bundle; getInt then returns 0 for every key, so both
        // slots keep whatever the layout defines.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        show(root.findViewById(R.id.benefit_left_icon), root.findViewById(R.id.benefit_left_text),
                args.getInt(KEY_LEFT_ICON), args.getInt(KEY_LEFT_TEXT));
        show(root.findViewById(R.id.benefit_right_icon), root.findViewById(R.id.benefit_right_text),
                args.getInt(KEY_RIGHT_ICON), args.getInt(KEY_RIGHT_TEXT));
        return root;
    }

    private void show(View icon, View text, int iconRes, int textRes) {
        // 0 stands for an id that was not given; e.g. a bundle holding only the left keys fills
        // the left slot and leaves the right one as it was inflated.
        if (iconRes != 0) {
            ((ImageView) icon).setImageResource(iconRes);
        }
        if (textRes != 0) {
            ((TextView) text).setText(textRes);
        }
    }
}
