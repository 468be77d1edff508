/*
 * Renders one lesson row with a learn-selection toggle and keeps that selection in sync with
 * storage. fillListItem binds the views, reads whether this lesson's id is in the shared
 * BYLearnSelection, fills the subtitle with sub-lesson and filecard counts gathered recursively
 * through the lesson DAO, and finally loads the sub-lesson selection state that picks the toggle
 * image. Tapping the toggle adds or removes the lesson id, saves the selection and updates the
 * statistics overview. A long press can select or clear all sub-lessons after a confirmation
 * dialog, and a plain row click opens the EPUB or video viewer for multimedia lessons.
 */
package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class BYLessonsListItem extends BYAbstractListItem {

    private BYLesson lesson;
    private BYCategory parentCategory;
    private TextView topTextView;
    private TextView bottomTextView;
    private Button buttonLearnSelection;
    private BYLearnSelection learnSelection;
    private BYListActivity activity;
    private ImageView editImageView;
    /**
     * Mirrors whether this lesson's id is in learnSelection's id list; set in fillListItem and
     * flipped by the toggle's click listener.
     */
    private boolean isSelectedToLearn;

    /**
     * subLessonCount and filecardCount hold this catalog's direct counts; the subTotal counters
     * accumulate over the whole subtree during fillListItem and are reset to 0 at its end, so
     * refilling the row does not add the counts twice.
     */
    int subLessonCount = 0;
    int subTotalLessonCounter = 0;
    int filecardCount = 0;
    int subTotalFilecardCounter = 0;

    /**
     * Stays null until loadSubLessonLearnSelection runs; while it is null, a long press does
     * nothing and the toggle image is not updated.
     */
    private SubLessonLearnSelection subLessonLearnSelectionState = null;

    public BYLessonsListItem(BYLesson lesson, BYCategory parentCategory, BYLearnSelection learnSelection, Activity parentActivity) {
        super(R.layout.listitem_lessons);
        setClickable(true);
        this.lesson = lesson;
        this.parentCategory = parentCategory;
        this.learnSelection = learnSelection;
        this.activity = (BYListActivity) parentActivity;
    }

    public TextView getTopTextView() {
        return topTextView;
    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    @Override
    public void onClick() {
        // Only multimedia lessons react to a plain click here; for any other lesson this method
        // does nothing.
        if (this.lesson.isMultimedia()) {
            BYMedia media = MeltaVex2.dataManager().getMediaDAO().loadMedia(this.lesson);

            if (media != null) {
                if (media.getType().equals("EPUB")) {
                    // EPUB viewing needs API level 19 (KitKat) or newer, so older devices get a
                    // dialog instead; media types other than EPUB and STREAMINGVIDEO are ignored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        BYDialogCreator.getInstance(activity).createDialogWrongAPILevel();
                    } else {
                        activity.startEpubActivity(this.lesson);
                    }
                } else if (media.getType().equals("STREAMINGVIDEO")) {
                    activity.startMultimediaActivity(lesson, true, media.getCloudId());
                }
            } else {
                // A multimedia lesson with no stored media record gets the unsupported-media
                // dialog.
                BYDialogCreator.getInstance(activity).createMediaTypeNotSupported();
            }
        }
    }

    @Override
    public void onLongClick() {
        handleOnlongClick();
    }

    private void handleOnlongClick() {
        // A long press is ignored when the state is not loaded yet, when there are no direct
        // sub-lessons (subLessonCount stays 0 unless fillListItem found a non-multimedia catalog),
        // or when the build shows the learn-mode selection. Otherwise a fully selected subtree is
        // offered for clearing, an empty or partial one for full selection, and NOSUBLESSONS does
        // nothing.
        if (subLessonLearnSelectionState == null) {
        } else if (subLessonCount == 0) {
        } else if (BuildConfig.SHOW_LEARNMODE_SELECTION == true) {
        } else {
            switch (subLessonLearnSelectionState) {
                case ALLSELECTED:
                    removeRecursiveSelection();
                    break;
                case NOTHINGSELECTED:
                    addRecursiveSelection();
                    break;
                case SOMESELECTED:
                    addRecursiveSelection();
                    break;
                case NOSUBLESSONS:
                    break;
            }
        }
    }

    private void addRecursiveSelection() {
        // The callback runs only if the user confirms the dialog; it then sets the state straight
        // to ALLSELECTED instead of reading it again from learnSelection, saves the selection and
        // redraws the toggle.
        BYDialogCreator.getInstance(activity).createAddAllSubLessonSelectionDialog(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                learnSelection.addRecursiveSelectionOfSublessons(lesson);
                subLessonLearnSelectionState = SubLessonLearnSelection.ALLSELECTED;
                learnSelectionChanged();
                changeButtonLearnSelectionImage();
                return null;
            }
        });
    }

    private void removeRecursiveSelection() {
        BYDialogCreator.getInstance(activity).createRemoveAllSubLessonSelection(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                learnSelection.removeRecursiveSelectionOfSublessons(lesson);
                subLessonLearnSelectionState = SubLessonLearnSelection.NOTHINGSELECTED;
                learnSelectionChanged();
                changeButtonLearnSelectionImage();
                return null;
            }
        });
    }

    /**
     * Every change marks the selection as changed, stamps lastModified with the current time in
     * milliseconds since the epoch, and then saves it through the learn-selection DAO.
     */
    private void learnSelectionChanged() {
        learnSelection.setChanged(true);
        learnSelection.setLastModified(new Date().getTime());
        MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(learnSelection);
    }


    private void changeButtonLearnSelectionImage() {
        // Posting to the UI thread lets this method be called from any callback; runOnUiThread
        // runs the code at once when the caller is already on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows at list levels below MINIMUM_LEARNSELECTION_LEVEL hide the toggle and skip
                // all image selection.
                if (activity.getCurrentListFragment().getCurrentLevel() < BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
                    buttonLearnSelection.setVisibility(View.GONE);
                    return;
                }
                // ic_error remains as the image when a multimedia lesson has no media record or
                // its media type is neither EPUB nor STREAMINGVIDEO.
                int buttonImageId = R.drawable.ic_error;
                if (subLessonLearnSelectionState == null) {
                } else {
                    // The toggle's text carries the selected flag as "true" or "false", and a text
                    // size of 0 keeps that text from showing.
                    buttonLearnSelection.setText(Boolean.toString(isSelectedToLearn));
                    buttonLearnSelection.setTextSize(0);

                    // Multimedia lessons show an icon for their media type instead of their
                    // selection state.
                    if (lesson.isMultimedia()) {
                        BYMedia media = MeltaVex2.dataManager().getMediaDAO().loadMedia(lesson);
                        if (media != null) {
                            if (media.getType().equals("EPUB")) {
                                buttonImageId = R.drawable.ic_ebook;
                            } else if (media.getType().equals("STREAMINGVIDEO")) {
                                buttonImageId = R.drawable.ic_video;
                            }
                        }
                        buttonLearnSelection.setBackground(activity.getResources().getDrawable(buttonImageId));

                    } else {
                        // Non-multimedia lessons get one of eight images, chosen by whether this
                        // lesson is selected and by the sub-lesson state; e.g. selected with
                        // SOMESELECTED gives ic_kleingraugruen_grossgruen, and unselected with
                        // NOSUBLESSONS gives ic_tick.
                        if (BuildConfig.SHOW_LEARNMODE_SELECTION == false) {
                            if (isSelectedToLearn) {
                                switch (subLessonLearnSelectionState) {
                                    case ALLSELECTED:
                                        buttonImageId = R.drawable.ic_kleingruen_grossgruen;
                                        break;
                                    case NOTHINGSELECTED:
                                        buttonImageId = R.drawable.ic_kleingrau_grossgruen;
                                        break;
                                    case SOMESELECTED:
                                        buttonImageId = R.drawable.ic_kleingraugruen_grossgruen;
                                        break;
                                    case NOSUBLESSONS:
                                        buttonImageId = R.drawable.ic_tick_selected_green;
                                        break;
                                }
                            } else {
                                switch (subLessonLearnSelectionState) {
                                    case ALLSELECTED:
                                        buttonImageId = R.drawable.ic_kleingruen_grossgrau;
                                        break;
                                    case NOTHINGSELECTED:
                                        buttonImageId = R.drawable.ic_kleingrau_grossgrau;
                                        break;
                                    case SOMESELECTED:
                                        buttonImageId = R.drawable.ic_kleingemischt_grossgrau;
                                        break;
                                    case NOSUBLESSONS:
                                        buttonImageId = R.drawable.ic_tick;
                                        break;
                                }
                            }

                            buttonLearnSelection.setBackground(activity.getResources().getDrawable(buttonImageId));
                        } else {
                            // Builds that show the learn-mode selection hide this toggle for
                            // non-multimedia lessons.
                            buttonLearnSelection.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void fillListItem(View inflatedView) {
        if (learnSelection == null)
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "LEARN SELECTION IS NULL");
        topTextView = inflatedView.findViewById(R.id.lessons_listitem_top_textview);
        bottomTextView = inflatedView.findViewById(R.id.lessons_listitem_bottom_textview);
        buttonLearnSelection = inflatedView.findViewById(R.id.lessons_listitem_button);
        editImageView = inflatedView.findViewById(R.id.lessons_listitem_arrow);
        // If the title, subtitle or toggle view is missing, the row is left unbound and the method
        // returns before the counters are reset or the selection state is loaded.
        if (topTextView != null && bottomTextView != null && buttonLearnSelection != null) {
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.editSelectedLesson(lesson);
                }
            });

            isSelectedToLearn = learnSelection.getLessonIds().contains(lesson.getLessonId());

            buttonLearnSelection.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (isSelectedToLearn == false) {
                        // Checking contains first keeps the id list free of duplicates when the
                        // list already holds the id but the flag says unselected.
                        if (!learnSelection.getLessonIds().contains(lesson.getLessonId())) {
                            learnSelection.getLessonIds().add(lesson.getLessonId());
                            isSelectedToLearn = true;
                        }
                    } else {
                        learnSelection.getLessonIds().remove(lesson.getLessonId());
                        isSelectedToLearn = false;
                    }

                    // The selection is saved first, then the toggle is redrawn, and then the
                    // statistics DAO gets the new flag together with the selection's learn-method
                    // id.
                    learnSelectionChanged();
                    changeButtonLearnSelectionImage();
                    MeltaVex2.dataManager().getStatisticsOverviewDAO().changeSelectionOfLesson(lesson.getLessonId(), learnSelection.getLearnMethodId(), isSelectedToLearn);
                }
            });

            buttonLearnSelection.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    handleOnlongClick();
                    // Returning true consumes the long press, so it does not also fire as a click.
                    return true;
                }
            });

            this.topTextView.setText(lesson.getDisplayName());

            // Counts and subtitle text are filled in only for catalog lessons; any other lesson
            // shows just its title.
            if (lesson instanceof BYLessonCatalog) {
                // The catalog's own counts are added, then each direct child's, and
                // calcSubLessonsAndFilecards adds all deeper descendants. Example: 2 sub-lessons
                // and 5 cards; children A (1 sub-lesson, 3 cards) and B (0, 4); A's child C (0,
                // 6). That gives subTotalLessonCounter 2+1+0+0=3 and subTotalFilecardCounter
                // 5+3+4+6=18.
                List<BYLesson> lessonList = MeltaVex2.dataManager().getLessonDAO().loadLessons(this.lesson, true);
                BYLessonCatalog lessonCatalog = (BYLessonCatalog) lesson;

                subTotalFilecardCounter += lessonCatalog.getNumberOfFilecards();
                subTotalLessonCounter += lessonCatalog.getNumberOfSubLessons();

                for (BYLesson les : lessonList) {
                    if (les instanceof BYLessonCatalog) {
                        BYLessonCatalog lessonCatalogLes = (BYLessonCatalog) les;
                        this.subTotalFilecardCounter += lessonCatalogLes.getNumberOfFilecards();
                        this.subTotalLessonCounter += lessonCatalogLes.getNumberOfSubLessons();
                    }
                    calcSubLessonsAndFilecards(les);
                }

                Resources resources = getActivity().getResources();


                if (lesson.isMultimedia()) {
                    this.bottomTextView.setText(getActivity().getString(R.string.catalog_medialesson));
                    // setOnClickListener above made the toggle clickable, so clicks are switched
                    // off here afterwards; reversing the two steps would make the toggle clickable
                    // again.
                    this.buttonLearnSelection.setClickable(false);
                    this.buttonLearnSelection.setVisibility(View.VISIBLE);

                    if (this.parentCategory.isExamCategory() || this.parentCategory.isCommercialCategory()) {
                        editImageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    this.buttonLearnSelection.setVisibility(View.VISIBLE);

                    if (this.parentCategory.isExamCategory() || this.parentCategory.isCommercialCategory()) {
                        editImageView.setVisibility(View.INVISIBLE);
                    }

                    this.subLessonCount = lessonCatalog.getNumberOfSubLessons();
                    this.filecardCount = lessonCatalog.getNumberOfFilecards();

                    // The detailed form passes each direct count, which picks the plural form,
                    // plus its subtree total as format arguments; otherwise only the subtree
                    // filecard total is shown, e.g. 18 in the example above.
                    if (BuildConfig.LESSONLIST_DETAILED_SUBOBJECT_COUNTS) {
                        this.bottomTextView.setText(resources.getQuantityString(R.plurals.lessons_with_sub, this.subLessonCount, this.subLessonCount, this.subTotalLessonCounter) + ", " + resources.getQuantityString(R.plurals.filecards_with_sub, this.filecardCount, this.filecardCount, this.subTotalFilecardCounter));
                    } else {
                        this.bottomTextView.setText(resources.getQuantityString(R.plurals.filecards, subTotalFilecardCounter, subTotalFilecardCounter));
                    }
                }
            }
        }else{
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "Couldn't retrieve Views");
            return;
        }

        // Resetting here makes the next fillListItem call start from zero instead of adding onto
        // the previous totals.
        subTotalLessonCounter=0;
        subTotalFilecardCounter=0;

        // This runs last so that the toggle image uses the isSelectedToLearn value read above.
        loadSubLessonLearnSelection();
    }

    /**
     * Walks the descendants depth-first with one DAO query per node, adding each catalog
     * descendant's own counts exactly once; a null lesson or one without children ends that
     * branch.
     */
    private void calcSubLessonsAndFilecards(BYLesson lesson) {
        if (lesson == null) {
            return;
        } else {
            List<BYLesson> lessonList = MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, true);

            if (lessonList.isEmpty()) {
                return;
            } else {
                for (BYLesson les : lessonList) {
                    if (les instanceof BYLessonCatalog) {
                        BYLessonCatalog lessonCatalog = (BYLessonCatalog) les;
                        this.subTotalLessonCounter += lessonCatalog.getNumberOfSubLessons();
                        this.subTotalFilecardCounter += lessonCatalog.getNumberOfFilecards();
                    }
                    calcSubLessonsAndFilecards(les);
                }
            }
        }
    }

    public void loadSubLessonLearnSelection() {
        // Asks learnSelection for the selection state of this lesson's sub-lessons, then redraws
        // the toggle to match it.
        subLessonLearnSelectionState = learnSelection.getSublessonLearnSelectionState(this.lesson);
        changeButtonLearnSelectionImage();
    }

    public void setLearnSelection(BYLearnSelection learnSelection) {
        // isSelectedToLearn is not recomputed here; it follows the new selection only at the next
        // fillListItem call.
        this.learnSelection = learnSelection;
    }

    @Override
    public long getId() {
        // The row id is the lesson id.
        return lesson.getLessonId();
    }

    public BYCategory getParentCategory() {
        return parentCategory;
    }

    public BYLesson getLesson() {
        return lesson;
    }

    /**
     * Selection states of a lesson's sub-lessons, as returned by getSublessonLearnSelectionState;
     * they pick the toggle image and the long-press action.
     */
    public enum SubLessonLearnSelection {
        ALLSELECTED, NOTHINGSELECTED, SOMESELECTED, NOSUBLESSONS
    }
}
