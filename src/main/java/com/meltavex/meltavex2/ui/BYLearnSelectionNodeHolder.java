/*
 * Renders one lesson row of an AndroidTreeView learn-selection tree, filling in name and percent
 * and colouring the row as selected or not. Selection comes from a static list of lesson ids that
 * all holders share, so setSelectedLessonIds must run before the tree creates its views for rows
 * to show as preselected. createNodeView builds the row once and keeps its views in fields, which
 * toggle and toggleSelectionMode then restyle. Parent rows get a visible arrow that expands or
 * collapses the node through the tree view passed in.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.list.BYTreeItem;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class BYLearnSelectionNodeHolder extends TreeNode.BaseNodeViewHolder<BYTreeItem> {

    private View mView;
    private Context mContext;
    /**
     * Static, so one list is shared by all holders; it is read each time a row view is created,
     * and rows already built do not restyle when it changes.
     */
    private static List<Long> sSelectedLessonIds = new ArrayList<>();
    /**
     * Decides whether the row shows an expand arrow; it comes from the creator and is not derived
     * from the node's children.
     */
    private boolean mIsParentNode;
    private AndroidTreeView mTreeView;
    private int mLearnMethodId;
    private int mPercent;
    private TextView tvName;
    private TextView tvPercent;


    /**
     * The tree view reference is needed only so a parent row's arrow can toggle its own node;
     * percent and learn method id are fixed per holder.
     */
    BYLearnSelectionNodeHolder(Context context, AndroidTreeView atv, boolean isParentNode, int learnMethodId, int percent) {
        super(context);
        mContext = context;
        mPercent = percent;
        mIsParentNode = isParentNode;
        mTreeView = atv;
        mLearnMethodId = learnMethodId;
    }

    @Override
    public View createNodeView(final TreeNode node, BYTreeItem item) {
        // Inflated with no parent and not attached; the tree view attaches the returned view
        // itself.
        mView = LayoutInflater.from(context).inflate(R.layout.treeitem, null, false);
        tvPercent = mView.findViewById(R.id.tv_percent);
        // The percent value is formatted into the R.string.percent resource, so its format string
        // decides how e.g. 40 is shown.
        tvPercent.setText(mContext.getString(R.string.percent, mPercent));
        tvName = mView.findViewById(R.id.tv_lesson_name);
        tvName.setText(item.getLessonName());
        // The node's selected flag is synced from the shared id list, so a row rebuilt later still
        // reflects the stored selection.
        boolean selected = sSelectedLessonIds.contains(item.getLessonId());
        node.setSelected(selected);
        toggleSelectionMode(selected);
        // Level 1 rows get the strong divider, deeper rows the light one, and rows at level 0 or
        // below neither.
        if(node.getLevel()==1) {
            mView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        else if(node.getLevel()>1){
            mView.findViewById(R.id.dividerLight).setVisibility(View.VISIBLE);
        }
        if (mIsParentNode) {
            ImageView arrow = mView.findViewById(R.id.iv_arrow);
            arrow.setVisibility(View.VISIBLE);
            // The arrow has its own click listener so a tap on it toggles expansion via the tree
            // view.
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTreeView.toggleNode(node);
                }
            });
        }
        // Tags the name view with the learn method, e.g. id 3 gives "learnmethodId-3".
        tvName.setTag("learnmethodId-" + mLearnMethodId);

        return mView;
    }

    @Override
    public void toggle(boolean active) {
        ImageView arrowView = mView.findViewById(R.id.iv_arrow);
        if (arrowView != null) {
            if (active) {
                arrowView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_arrowup));
            } else {
                arrowView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_arrowdown));
            }
        }
    }

    /**
     * Replaces the shared reference with the caller's list rather than copying it, so later
     * changes the caller makes to that list affect rows created afterwards.
     */
    public static void setSelectedLessonIds(List<Long> selectedItems) {
        sSelectedLessonIds = selectedItems;
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // The null check skips restyling until createNodeView has looked up the text views; both
        // colour sets also repaint the whole row background.
        if(tvPercent!=null) {
            if (editModeEnabled) {
                tvPercent.setTextColor(mContext.getResources().getColor(R.color.learnselectionLessonItemTextSelected));
                tvPercent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_corner_selected));
                tvName.setTextColor(mContext.getResources().getColor(R.color.learnselectionLessonItemTextSelected));
                mView.setBackgroundColor(mContext.getResources().getColor(R.color.learnselectionLessonItemBackgroundSelected));

            } else {
                tvPercent.setTextColor(mContext.getResources().getColor(R.color.learnselectionLessonItemText));
                tvPercent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_corner));
                tvName.setTextColor(mContext.getResources().getColor(R.color.learnselectionLessonItemText));
                mView.setBackgroundColor(mContext.getResources().getColor(R.color.learnselectionLessonItemBackground));
            }
        }
    }

}
