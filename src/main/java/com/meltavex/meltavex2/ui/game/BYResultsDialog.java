/*
 * Shows the end-of-game results as a dialog whose colors, title and image depend on whether the
 * player earned points and on their placement. Callers set the score through setFooterAndScore and
 * the rank through setPlacement before the view is created. onCreateView reads the stored footer
 * text and calls setupDialogForPlacement, which reads mGotPoints and mPlacement once. The fragment
 * is retained across configuration changes, so these fields survive a rotation and the view is
 * rebuilt from them. show and dismiss swallow IllegalStateException, so a call at an unsuitable
 * lifecycle moment does nothing.
 */
package com.meltavex.meltavex2.ui.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;

public class BYResultsDialog extends DialogFragment {
    //region attributes
    ConstraintLayout titleLayout;
    ConstraintLayout bodyLayout;
    TextView textViewTitle;
    ImageView imageViewBody;
    /**
     * Footer text already converted from HTML; it stays null until setFooterAndScore runs, and
     * then the footer view shows no text.
     */
    Spanned footer;
    /**
     * True only when the score was above zero; false selects the loser layout whatever mPlacement
     * holds.
     */
    boolean mGotPoints;
    /**
     * One-based rank; 1 to 3 get their own colors and artwork, and any other value uses the
     * generic styling.
     */
    int mPlacement;

    //endregion

    //region constructor
    public BYResultsDialog() {
    }
    //endregion

    //region public methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep this Fragment around even during config changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_game_results, container, false);
        // The title bar is removed here because window features have to be requested before the
        // dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setup close dialog click listener
        ImageView closeImageView = dialogView.findViewById(R.id.dialog_results_close_button);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textViewTitle = dialogView.findViewById(R.id.text_view_dialog_results_title);
        // The light Roboto face is read from the app assets each time the view is built, and it is
        // applied to the title only.
        Typeface robotoTypeface = Typeface.createFromAsset(MeltaVex2.applicationContext.getAssets(), "fonts/Roboto-Light.ttf");
        textViewTitle.setTypeface(robotoTypeface);

        imageViewBody = dialogView.findViewById(R.id.image_view_dialog_results_ranking);
        TextView textViewFooter = dialogView.findViewById(R.id.text_view_dialog_results_footer);
        // The footer must already have been built by setFooterAndScore; a later call changes the
        // field but not this TextView.
        textViewFooter.setText(footer);
        titleLayout = dialogView.findViewById(R.id.dialog_results_title_layout);
        bodyLayout = dialogView.findViewById(R.id.dialog_results_body_layout);
        // Runs last because it needs the title view, the image view and both layouts found above.
        setupDialogForPlacement();
        return dialogView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the fragment manager has already saved its state, the exception is caught and the
            // dialog is simply not shown.
            super.show(manager, tag);
        } catch (IllegalStateException e){

        }
    }

    @Override
    public void dismiss() {
        try {
            // When the dismissal is not allowed at this point, the exception is dropped and the
            // dialog stays open.
            super.dismiss();
        }catch (IllegalStateException e){

        }
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message keeps the dialog from being
        // reported as dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public void setFooterAndScore(int points) {
        //once I receive a score, I can now determine what title I should use
        mGotPoints = (points > 0);
        setFooter(points);
    }
    //endregion

    //region private methods
    private void setFooter(int points) {
        // The format string receives the point count, for example 12, and the result is parsed as
        // HTML so markup in the string resource shows as styled text.
        String footerString = String.format(MeltaVex2.applicationContext.getString(R.string.results_dialog_points_earned), points);
        footer = Html.fromHtml(footerString);
    }

    public void setPlacement(int aPlacement) {
        mPlacement = aPlacement;
    }

    private void setupDialogForPlacement() {
        int colorTitleID;
        int colorBodyID;
        String title;
        int drawableBody = 0;

        // With points, placements 1, 2 and 3 override the color, title and image; every other
        // placement keeps the generic title, which includes the placement number, and the generic
        // image.
        if (mGotPoints) {
            //format title and populate image
            title = getString(R.string.results_dialog_title_everyone_else, mPlacement);
            drawableBody = R.drawable.siegerehrung_looser;
            switch (mPlacement) {
                case 1: {
                    colorTitleID = R.color.dialog_results_title_color_first;
                    colorBodyID = R.color.dialog_results_body_color_first;
                    title = getString(R.string.results_dialog_title_first_place);
                    drawableBody = R.drawable.siegerehrung_1st;
                    break;
                }
                case 2: {
                    colorTitleID = R.color.dialog_results_title_color_second;
                    colorBodyID = R.color.dialog_results_body_color_second;
                    title = getString(R.string.results_dialog_title_second_place);
                    drawableBody = R.drawable.siegerehrung_2nd;
                    break;
                }
                case 3: {
                    colorTitleID = R.color.dialog_results_title_color_third;
                    colorBodyID = R.color.dialog_results_body_color_third;
                    title = getString(R.string.results_dialog_title_third_place);
                    drawableBody = R.drawable.siegerehrung_3rd;
                    break;
                }
                default: {
                    colorTitleID = R.color.dialog_results_title_color_else;
                    colorBodyID = R.color.dialog_results_body_color_else;
                    break;
                }
            }

            titleLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, colorTitleID));
            bodyLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, colorBodyID));
            textViewTitle.setText(title);
            imageViewBody.setImageResource(drawableBody);
        } else {
            // Without points the placement is ignored, and the fixed loser colors, title and image
            // are used.
            titleLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, R.color.dialog_results_title_color_loser));
            bodyLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, R.color.dialog_results_body_color_loser));
            textViewTitle.setText(getString(R.string.results_dialog_title_total_loser));
            imageViewBody.setImageResource(R.drawable.siegerehrung_total_looser);
        }
    }
    //endregion
}
