/*
 * Renders one category as a list row: fillListItem looks up the title, subtitle and edit-button
 * views, writes the category name and, for catalog categories, a pluralised lesson or exam count,
 * then wires the edit button to the owning list activity. The constructor casts the parent
 * activity to BYListActivity, so any other activity type fails there with a ClassCastException.
 * The looked-up TextViews are kept in fields for the getters.
 */
package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYCategoryCatalog;
import com.meltavex.meltavex2.ui.BYListActivity;

public class BYCategoryListItem extends BYAbstractListItem {

    private BYCategory category;

    private TextView topTextView;

    private TextView bottomTextView;

    private ImageView editButtonImageView;

    private BYListActivity activity;

    public BYCategoryListItem(final BYCategory category, final Activity parentActivity) {
        super(R.layout.listitem_categories);
        this.category = category;
        this.activity = (BYListActivity) parentActivity;
        setClickable(true);
    }

    public BYCategory getCategory() {
        return category;
    }

    public TextView getTopTextView() {
        return topTextView;
    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    @Override
    public void fillListItem(View inflatedView) {
        topTextView = inflatedView.findViewById(R.id.categories_listitem_top_textview);
        bottomTextView = inflatedView.findViewById(R.id.categories_listitem_bottom_textview);
        editButtonImageView = inflatedView.findViewById(R.id.categories_listitem_edit_button);

        if (topTextView != null && bottomTextView != null) {
            topTextView.setText(category.getName());

            // Only catalog categories carry counts; for any other category the subtitle text is
            // left unchanged.
            if (category instanceof BYCategoryCatalog) {
                BYCategoryCatalog categoryCatalog = (BYCategoryCatalog) category;
                int lessonCount = categoryCatalog.getNumberOfLessons();
                int examLessonCount = categoryCatalog.getNumberOfExamLessons();
                Resources resources = getActivity().getResources();

                // Exam categories are counted by exam lessons instead of lessons; e.g. 3 exam
                // lessons picks the plural form for 3 from R.plurals.exams and passes 3 as the
                // format argument.
                if(categoryCatalog.isExamCategory()){
                    bottomTextView.setText(resources.getQuantityString(R.plurals.exams, examLessonCount, examLessonCount));
                } else {
                    bottomTextView.setText(resources.getQuantityString(R.plurals.lessons, lessonCount, lessonCount));
                }
            }

            // INVISIBLE hides the edit button but keeps its space in the layout;
            // editButtonImageView is used without a null check, so the row layout must contain it.
            if (category.isExamCategory() || category.isCommercialCategory()) {
                editButtonImageView.setVisibility(View.INVISIBLE);
            } else {
                editButtonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.editSelectedCategory(category);
                    }
                });
            }
        } else {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "Couldn't retrieve TextViews");
        }
    }

    @Override
    public long getId() {
        // The row id is the category id.
        return category.getCategoryId();
    }
}
