/*
 * Shows one level of a category → lesson → filecard hierarchy and rebuilds its rows from the DAOs
 * each time reloadDataAndUpdateUi runs, which happens on creation, on every resume and when delete
 * mode ends. The root level lists categories, a category lists its lessons, and a lesson lists its
 * sub-lessons followed by a page of filecards. Ad rows are placed between every ten content rows.
 * filecardOffset records the adapter position of the first filecard, and select, getFilecard,
 * ensureValidCheckedItemPosition and onItemClick use it to convert between list positions and
 * indexes into filecards. Clicks, creation and deletion are forwarded to the host activity through
 * BYListFragmentCallback. In delete mode the list switches to multiple choice under an ActionMode
 * and collects adapter positions in checkedItems, which deleteItems resolves back to rows.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.exceptions.BYSharingException;
import com.meltavex.meltavex2.iap.BYIAPlistitem;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;
import com.meltavex.meltavex2.persistence.BYFirebaseRemoteConfig;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;
import com.meltavex.meltavex2.ui.list.BYAdListItem;
import com.meltavex.meltavex2.ui.list.BYCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYEmptyListItem;
import com.meltavex.meltavex2.ui.list.BYFilecardListItem;
import com.meltavex.meltavex2.ui.list.BYLessonsListItem;
import com.meltavex.meltavex2.ui.list.BYNewCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYNewFilecardListItem;
import com.meltavex.meltavex2.ui.list.BYNewLessonListItem;
import com.meltavex.meltavex2.ui.rnocr.RNOCRActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsDiligenceDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsOverviewDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsProspectDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsSuccessDataSource;
import com.concurrent.async.tasks.Task;
import com.concurrent.async.tasks.TaskFactory;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdSize;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpException;

/**
 * Acts as both the list's click listener and the ActionMode callback for delete mode. onCreateView
 * must run before anything that touches mListView, mListViewAdapter or fabStartLearning, because
 * those fields are assigned there.
 */
public class BYListFragment extends Fragment implements AdapterView.OnItemClickListener, ActionMode.Callback {
    /**
     * Page size for filecards: the first page is loaded in reloadDataAndUpdateUi, and each further
     * page is loaded by loadMoreContent().
     */
    public static final int DEFAULT_FILECARD_LOAD_COUNT = 20;
    /**
     * Together with INTENT_PAYLOAD_CATEGORY, this key is used both for the fragment arguments in
     * newInstance and for the saved state; onCreateView reads category and lesson only from the
     * arguments.
     */
    public static final String INTENT_PAYLOAD_LESSON = "parent_lesson";
    public static final String INTENT_PAYLOAD_CATEGORY = "parent_category";
    public static final String TAG = "BYListFragment";
    /**
     * When true, the in-list "new" rows are not added, and the scroll listener tracks the first
     * visible row.
     */
    private static final boolean FAB_IS_ENABLED = MeltaVex2.FLOATING_ACTION_BUTTON_IS_ENABLED;
    /**
     * checkItem scrolls so the checked row sits this many rows below the top; checking position 10
     * scrolls the list to position 7.
     */
    private static final int SCROLL_OFFSET = 3;
    /**
     * Extra cards added to the load count when select targets an index past the loaded filecards.
     */
    private static final int AD_OFFSET = 10;
    /**
     * Saved-state key for deleteMode; onCreateView reads it back and restarts the action mode when
     * it is true.
     */
    private static final String INTENT_DELETE_MODE = "delete_mode";
    private static final String INTENT_CHECKED_ITEMS = "checked_items";
    /**
     * Host activity, cast in onAttach; it receives every navigation, creation and deletion
     * request.
     */
    private BYListFragmentCallback mCallback;
    /**
     * Created in onCreateView as the ad-aware adapter when ads are shown at that moment, otherwise
     * as the plain adapter; its rows are rebuilt from scratch by each reload.
     */
    private BYAbstractListViewAdapter mListViewAdapter;
    private List<BYCategory> categories = new ArrayList<>();
    private List<BYLesson> lessons = new ArrayList<>();
    private List<BYFilecard> filecards = new ArrayList<>();
    /**
     * Adapter positions selected in delete mode, each mapped to true; it is saved with the
     * instance state and reapplied to the adapter after each rebuild.
     */
    private HashMap<Integer, Boolean> checkedItems = new HashMap<>();
    private ListView mListView;
    private ShareActionProvider mShareActionProvider;
    private View rootView;

    /**
     * Running count of lesson and filecard rows; loadMoreContent continues ad spacing from it, and
     * the trailing ad is only added when it is between 1 and 10.
     */
    private int subLessonAndFilecardCounter;
    /**
     * Cached SAFE_SYNC right; while it is set, no create rows and no create or delete menu items
     * are offered.
     */
    private boolean isSafeSync;
    private BYCategory category;
    private BYLesson lesson;
    /**
     * Number of parents of the open lesson, compared against MINIMUM_LEARNSELECTION_LEVEL by
     * updateFabButton and startLearning.
     */
    private int currentLevel = 0;
    /**
     * Adapter position of the first filecard row, or -1 when the last rebuild produced no
     * filecards; it is reset at the start of each reload.
     */
    private int filecardOffset = -1;
    /**
     * Learn selection for the current category and learn method, handed to each lesson row and
     * checked by startLearning for a non-empty lesson list.
     */
    private BYLearnSelection learnSelection;
    private FloatingActionButton fabStartLearning;
    private Activity activity;
    /**
     * Updated by the scroll listener only when the floating button is enabled and delete mode is
     * off, and only outside commercial and exam categories.
     */
    private int previousVisibleItem;
    /**
     * Result of configureAd's rights and remote-config checks for the current level.
     */
    private boolean mShowAds;
    private AdSize adSize;
    private BYFirebaseRemoteConfig mFirebaseRemoteConfig;
    private int learnMethodId;
    /**
     * One ad row instance that is added at every ad position, or null when ads are off for this
     * level.
     */
    private BYAdListItem mAdItem;
    /**
     * Number of ad rows among filecard rows; loadMoreContent increments it, and onItemClick
     * overwrites it with the count of ads before the clicked row.
     */
    private int filecardAdCounter;
    private boolean deleteMode = false;
    private ActionMode mActionMode;

    public BYCategory getCategory() {
        return category;
    }

    public ActionMode getmActionMode() {
        return mActionMode;
    }

    public BYLesson getLesson() {
        return lesson;
    }

    /**
     * Returns -1 when no lesson is open.
     */
    public long getCurrentLessonId() {
        return lesson != null ? lesson.getLessonId() : -1;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public boolean isInDeleteMode() {
        return deleteMode;
    }

    /**
     * Runs after the list has restored its own checked position, so that position can be pulled
     * back into the filecard range.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ensureValidCheckedItemPosition();
    }

    /**
     * Maps the list's checked row onto a filecard index and re-selects it. Example with
     * filecardOffset 3 and 20 filecards: a checked row of -1 or 2 selects index 0, row 30 (past
     * 22) selects index 19, and row 5 selects index 2. It does nothing when no filecards are
     * loaded.
     */
    private void ensureValidCheckedItemPosition() {
        final int checkedItemPosition = mListView.getCheckedItemPosition();

        if (filecards.size() > 0) {
            if (checkedItemPosition == -1 || checkedItemPosition < filecardOffset) {
                select(0);
            } else if (checkedItemPosition > (filecardOffset + filecards.size() - 1)) {
                select(filecards.size() - 1);
            } else {
                select(checkedItemPosition - filecardOffset);
            }
        }
    }

    /**
     * Returns the filecard under the checked row, clamped to the loaded range, or null when no
     * filecard row exists. Example with offset 3 and 20 cards: checked row -1 becomes 0, then -3
     * after subtracting the offset, so card 0 is returned; row 25 is clamped to 22, giving card
     * 19.
     */
    public BYFilecard getFilecard() {
        if (filecardOffset <= -1) {
            return null;
        }

        int position = mListView.getCheckedItemPosition();

        if (position >= filecardOffset + filecards.size()) {
            position = filecardOffset + filecards.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        // Converts the absolute list position into an index in filecards.
        position -= filecardOffset;

        if (position < 0) {
            return filecards.get(0);
        }

        if (position >= filecards.size()) {
            return filecards.get(filecards.size() - 1);
        }

        return filecards.get(position);
    }

    /**
     * Takes a filecard index, not a list position. It is ignored in delete mode and when there are
     * no filecard rows. Example with 20 cards loaded: select(25) first loads (25 − 20) + 10 = 15
     * more cards.
     */
    public void select(final int position) {
        if (filecardOffset != -1 && !deleteMode) {
            if (filecards.size() < position) {
                loadMoreContent(
                        // absolute position to relative position
                        (position - filecards.size()) + AD_OFFSET);
            }

            // The clamp counts the rows before the first filecard (create, spacer, lesson and ad
            // rows) through the offset, but not ads among the filecards.
            final int listViewSize = filecards.size() + filecardOffset;

            // Example with offset 3 and 20 cards: listViewSize is 23, so select(25) with no
            // further cards loaded gives 28 ≥ 23 and checks row 22.
            if ((position + filecardOffset) >= listViewSize) {
                checkItem(listViewSize - 1);
            } else {
                checkItem(position + filecardOffset);
            }
        }
    }

    /**
     * Sets the checked state only when it differs, then scrolls with SCROLL_OFFSET. For positions
     * below three the selection index is negative; any exception from setSelection is only logged
     * at debug level.
     */
    private void checkItem(int position) {
        if (mListView.getCheckedItemPosition() != position) {
            mListView.setItemChecked(position, true);
        }

        try {
            mListView.setSelection(position - SCROLL_OFFSET);
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Root level: no category and no lesson.
     */
    public static BYListFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Both parents travel as Serializable arguments; onCreateView reads them back into category
     * and lesson. Null for both means the root list.
     */
    public static BYListFragment newInstance(BYCategory parentCat, BYLesson parentLesson) {
        BYListFragment f = new BYListFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_PAYLOAD_CATEGORY, parentCat);
        args.putSerializable(INTENT_PAYLOAD_LESSON, parentLesson);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The container activity has to implement the callback interface,
        // otherwise the cast throws an exception
        mCallback = (BYListFragmentCallback) context;
        // Kept for titles, dialogs, tours and starting the action mode.
        activity = (Activity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(INTENT_PAYLOAD_CATEGORY, this.category);
        outState.putSerializable(INTENT_PAYLOAD_LESSON, this.lesson);
        outState.putSerializable(INTENT_CHECKED_ITEMS, this.checkedItems);
        outState.putBoolean(INTENT_DELETE_MODE, this.deleteMode);
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadDataAndUpdateUi();
    }

    /**
     * Descends while the current level holds exactly one lesson, setting the lesson field at each
     * step, and stops at a level with zero or several lessons. Example: a category with one lesson
     * A, which holds one lesson B, which holds three lessons, leaves lesson = B. The category
     * argument is passed along unchanged.
     */
    private void jumpIntoLessonsRecursivly(List<BYLesson> lessons, BYCategory category) {
        if (lessons.size() == 1) {
            lesson = lessons.get(0);
            List<BYLesson> lessonsInsideLesson = MeltaVex2.dataManager()
                                                          .getLessonDAO()
                                                          .loadLessons(lessons.get(0), true);
            jumpIntoLessonsRecursivly(lessonsInsideLesson, category);
        }
    }

    /**
     * Reloads data for the current level and rebuilds every row in this order: optional create
     * row, spacer, lessons, create-filecard row, then filecards. Ads go after every tenth content
     * row, with one trailing ad for short lists. At the end it refreshes the title, menu, floating
     * button and checked filecard row. It needs onCreateView to have created the adapter and list
     * view.
     */
    public void reloadDataAndUpdateUi() {
        isSafeSync = BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC);
        // Get learn method ID
        learnMethodId = MeltaVex2.dataManager()
                                 .getSettingsDAO()
                                 .loadIntegerValue("current_learnengine");

        categories = MeltaVex2.dataManager().getCategoryDAO().loadCategories(true);
        // Cleared so that positions from an earlier build are not reused when this build has no
        // filecards.
        filecardOffset = -1;

        // Must run before rows are built, since mAdItem decides whether ad rows are added for this
        // level.
        configureAd();

        //auto open commercial categorie
        if (BuildConfig.JUMP_INTO_COMMERCIALCATEGORIE && this.category == null) {
            List<BYCategory> cats = MeltaVex2.dataManager().getCategoryDAO().loadCategories(true);
            for (BYCategory cat : cats) {
                if (cat.isCommercialCategory()) {
                    Log.d("BYListFragment", "CommercialCategory found: " + cat.getName());
                    this.category = cat;
                    break;
                }
            }
        }

        //auto open lessons as long as each level holds only one lesson
        if (BuildConfig.JUMP_INTO_LESSON && this.category != null && this.lesson == null) {
            jumpIntoLessonsRecursivly(MeltaVex2.dataManager()
                                              .getLessonDAO()
                                              .loadLessons(this.category, true), this.category);
        }

        // At lesson level, both sub-lessons (including media lessons) and the first page of
        // filecards are loaded; at category level, only the category's lessons.
        if (lesson != null) {
            lessons = MeltaVex2.dataManager()
                               .getLessonDAO()
                               .loadLessonsAndMediaLessons(lesson, true);
            filecards = MeltaVex2.dataManager()
                                 .getFilecardDAO()
                                 .loadFilecards(lesson, DEFAULT_FILECARD_LOAD_COUNT, 0);
        } else if (category != null) {
            lessons = MeltaVex2.dataManager()
                               .getLessonDAO()
                               .loadLessons(category, true);
        }

        if (lesson != null) {
            this.activity.setTitle(lesson.getDisplayName());
        } else if (category != null) {
            this.activity.setTitle(category.getName());
        } else {
            this.activity.setTitle(this.activity.getString(R.string.title_activity_categories));
        }

        // Set to 1 when the bundle IAP hashcode resource is non-empty and the productShared
        // preference is false; a value of 1 later suppresses the spacer row above the lessons.
        int LESSON_IAP_OFFSET;

        if (!StringUtils.isEmpty(getString(R.string.bundleapp_iap_hashcode))
                && !MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                                                .getBoolean("productShared", false)) {
            mListViewAdapter.addObject(new BYIAPlistitem(getActivity()));
            LESSON_IAP_OFFSET = 1;
        } else {
            LESSON_IAP_OFFSET = 0;
        }
        // Set to 1 only at root level, which keeps the trailing ad at the end of this method from
        // being added to the category list, which places its own.
        int LESSON_OFFSET = 0;
        // Every rebuild starts from an empty adapter.
        mListViewAdapter.removeAllObjects();

        if (category == null) {
            int AD_COUNT = 0;

            if (!FAB_IS_ENABLED && MeltaVex2.ENABLE_CREATE_CONTENT && !isSafeSync) {
                mListViewAdapter.addObject(new BYNewCategoryListItem(getActivity()));
            }

            for (BYCategory cat : categories) {
                // Adds an ad before the 11th, 21st and so on visible category, that is after every
                // ten categories added.
                if (mAdItem != null && AD_COUNT % 10 == 0 && AD_COUNT != 0) {
                    mListViewAdapter.addObject(mAdItem);
                }

                boolean catHasLesson;

                // Exam categories are listed only when they hold at least one lesson; all other
                // categories are always listed.
                if (cat.isExamCategory()) {
                    catHasLesson = !MeltaVex2.dataManager()
                                             .getLessonDAO()
                                             .loadLessons(cat, false)
                                             .isEmpty();
                } else {
                    catHasLesson = true;
                }

                if (catHasLesson) {
                    mListViewAdapter.addObject(new BYCategoryListItem(cat, activity));
                    AD_COUNT++;
                }
            }

            // Trailing ad for lists of 1 to 10 categories: 7 categories get one ad at the end,
            // while 15 get only the ad after the 10th.
            if (mAdItem != null && AD_COUNT <= 10 && AD_COUNT > 0) {
                mListViewAdapter.addObject(mAdItem);
            }
            LESSON_OFFSET = 1;
        }
        subLessonAndFilecardCounter = 0;
        int AD_COUNT = 0;
        // ads inserted between the lessons
        int lessonAdCount = 0;
        if (category != null) {
            if (canAddObjectIfCreator()) {
                mListViewAdapter.addObject(new BYNewLessonListItem(getActivity()));
            }

            // The spacer row appears only when lessons exist and the IAP offset is 0.
            if (lessons.size() > 0 && LESSON_IAP_OFFSET == 0) {
                mListViewAdapter.addObject(new BYEmptyListItem());
            }

            // Loaded once per rebuild for the category and learn method, and shared by every
            // lesson row.
            learnSelection = MeltaVex2.dataManager()
                                      .getLearnSelectionDAO()
                                      .loadLearnSelection(category, learnMethodId);

            for (BYLesson lessonItem : lessons) {
                if (mAdItem != null && AD_COUNT % 10 == 0 && AD_COUNT != 0) {
                    mListViewAdapter.addObject(mAdItem);
                    lessonAdCount++;
                }
                mListViewAdapter.addObject(new BYLessonsListItem(lessonItem,
                        category,
                        learnSelection,
                        getActivity()));
                AD_COUNT++;
            }
            // Adds the number of lesson rows to the running content count.
            subLessonAndFilecardCounter += AD_COUNT;
        }
        // Filecards continue the count that the rows above started, so ad spacing spans both.
        // Example: a create row, a spacer and 4 lessons give 6 rows and no ads, so AD_COUNT = 5;
        // after 5 filecards it reaches 10, and an ad is placed before the 6th filecard.
        if (lesson != null) {
            filecardAdCounter = 0;
            if (mListViewAdapter.getCount() - lessonAdCount > 0) {
                AD_COUNT = mListViewAdapter.getCount() - lessonAdCount - 1;
            } else {
                AD_COUNT = mListViewAdapter.getCount() - lessonAdCount;
            }
            if (canAddObjectIfCreator()) {
                mListViewAdapter.addObject(new BYNewFilecardListItem(getActivity()));
            }

            // The offset is taken after the create-filecard row, so it points at the first row the
            // loop below adds.
            if (filecards.size() > 0) {
                filecardOffset = mListViewAdapter.getCount();
            }

            for (BYFilecard filecard : filecards) {
                if (mAdItem != null && AD_COUNT % 10 == 0 && AD_COUNT != 0) {
                    mListViewAdapter.addObject(mAdItem);
                    filecardAdCounter++;
                }
                mListViewAdapter.addObject(new BYFilecardListItem(filecard));
                AD_COUNT++;
            }
            // Saves the running count so that loadMoreContent can continue the ad spacing for
            // later pages.
            subLessonAndFilecardCounter = AD_COUNT;

            // Records the open lesson in the shared list activity state.
            MeltaVex2.listActivityState().setLessonId(lesson.getLessonId());
        }
        // Trailing ad below lesson or filecard lists that hold 1 to 10 content rows; it is never
        // added at root level.
        if (mAdItem != null
                && subLessonAndFilecardCounter <= 10
                && LESSON_OFFSET == 0
                && subLessonAndFilecardCounter > 0) {
            mListViewAdapter.addObject(mAdItem);
        }

        // Reapplies the delete-mode selection by adapter position, which matches the earlier rows
        // only if the rebuild yields the same order.
        if (!checkedItems.isEmpty()) {
            mListViewAdapter.setSelection(checkedItems);
        }

        ensureValidCheckedItemPosition();

        // Depth of the open lesson; the floating button and startLearning compare it against the
        // minimum learn-selection level.
        currentLevel = MeltaVex2.dataManager().getLessonDAO().loadParents(lesson).size();

        // The options menu depends on level and list emptiness, so it is rebuilt after every
        // reload.
        getActivity().invalidateOptionsMenu();

        MeltaVex2.listActivityState().setFilecardChanged(false);

        updateFabButton();
        // Checks the first filecard row; it has no effect when no filecards are loaded or delete
        // mode is on.
        select(0);
    }

    /**
     * Dereferences category, so callers must be at category or lesson level. It is true only when
     * in-list create rows are used, content creation is enabled, safe sync is off, and the
     * category is neither commercial nor exam.
     */
    private boolean canAddObjectIfCreator() {
        boolean catNotCommercialOrExam = !category.isCommercialCategory()
                && !getCategory().isExamCategory();
        return !FAB_IS_ENABLED && MeltaVex2.ENABLE_CREATE_CONTENT && !isSafeSync && catNotCommercialOrExam;
    }

    /**
     * Decides ads for the current level. Ads need the build flag and neither ad-free right; the
     * category must not be commercial, and exam categories need the remote-config exam flag. Then
     * the per-level remote flag and size are chosen: root uses the category settings, category
     * level uses the lesson settings, and lesson level uses the lesson-detail settings.
     */
    private void configureAd() {
        // Remote config is fetched once and kept for later calls.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = MeltaVex2.getFirebaseRemoteConfig();
        }

        boolean showAd;
        if (BuildConfig.ENABLE_AD
                && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE)
                && !BYAuthorityManager.getInstance()
                                      .hasUserRightOf(BYFeatureType.FEATURE_AD_FREE_MOBILE)) {
            showAd = true;
        } else {
            showAd = false;
        }

        mShowAds = showAd;

        if (mShowAds) {
            if ((category == null || !category.isCommercialCategory())
                    && (category == null || !category.isExamCategory() || mFirebaseRemoteConfig.adEnabledInExamCategory())) {

                if (category == null && lesson == null) {
                    if (mFirebaseRemoteConfig.adEnableInCategory()) {
                        adSize = mFirebaseRemoteConfig.adSizeInCategory();
                    } else {
                        mShowAds = false;
                        return;
                    }
                } else if (lesson == null) {
                    if (mFirebaseRemoteConfig.adEnableInLesson()) {
                        adSize = mFirebaseRemoteConfig.adSizeInLesson();
                    } else {
                        mShowAds = false;
                        return;
                    }
                } else {
                    if (mFirebaseRemoteConfig.adEnableInLessonDetail()) {
                        adSize = mFirebaseRemoteConfig.adSizeInLessonDetail();
                    } else {
                        mShowAds = false;
                        return;
                    }
                }

                // A new ad row is built with the size chosen for this level on each call that
                // shows ads.
                mAdItem = new BYAdListItem(adSize);
                return;
            }
        }
        // Reached when the build flag, a user right, or the category type rules out ads.
        mAdItem = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        configureAd();

        if (mShowAds) {
            mListViewAdapter = new BYAdListViewAdapter(getActivity());
        } else {
            mListViewAdapter = new BYAbstractListViewAdapter(getActivity());
        }

        category = (BYCategory) getArguments().getSerializable(INTENT_PAYLOAD_CATEGORY);
        lesson = (BYLesson) getArguments().getSerializable(INTENT_PAYLOAD_LESSON);

        rootView = inflater.inflate(R.layout.list_fragment, container, false);

        setHasOptionsMenu(true);

        mListView = rootView.findViewById(R.id.list);
        mListView.setAdapter(mListViewAdapter);

        // Restores delete mode; startActionMode puts the list back into multiple choice and
        // reopens the action bar.
        if (savedInstanceState != null) {
            deleteMode = savedInstanceState.getBoolean(INTENT_DELETE_MODE);
            checkedItems = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(
                    INTENT_CHECKED_ITEMS);
            if (deleteMode) {
                startActionMode();
            }
        }

        // Picks the empty view by level: category list, learn-group exam lesson (positive exam
        // reference), or ordinary lesson.
        if (lesson == null) {
            mListView.setEmptyView(rootView.findViewById(R.id.empty_category));
        } else if (lesson.getLearnGroupExam_ref() > 0) {
            mListView.setEmptyView(rootView.findViewById(R.id.empty_learngroup));
        } else {
            mListView.setEmptyView(rootView.findViewById(R.id.empty_lesson));
        }

        mListView.setOnItemClickListener(this);
        // Long clicks go to the adapter, not to this fragment.
        mListView.setOnItemLongClickListener(mListViewAdapter);

        fabStartLearning = rootView.findViewById(R.id.fab_start_learning);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int i) {
            }

            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // Loads the next filecard page once the last visible row comes within five of
                // lessons plus filecards. Example: with 3 lessons and 20 filecards the threshold
                // is 18, so an end row of 19 triggers a load. It fires on every scroll event past
                // that point, and does nothing without an open lesson.
                int endItem = visibleItemCount + firstVisibleItem;
                if (endItem > (lessons.size() + filecards.size()) - 5) {
                    loadMoreContent();
                }

                if (FAB_IS_ENABLED && !deleteMode) {
                    final boolean isCommercialOrExamCategory = category != null && (category.isCommercialCategory() || category.isExamCategory());
                    if (isCommercialOrExamCategory) {
                        return;
                    }
                    previousVisibleItem = firstVisibleItem;
                }
            }
        });

        reloadDataAndUpdateUi();

        // Posted so the tour decision runs on a later pass of the UI thread, after onCreateView
        // has returned.
        container.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(
                        MeltaVex2.packageName,
                        Context.MODE_PRIVATE);
                // The IHK tour runs only when its build flag is on, the tour is not done, and an
                // initial sync has succeeded. It starts when the learn button is visible;
                // otherwise the first lesson is opened, but only when lessons exist and the
                // first-time flag is false. In all other cases the regular tutorial is started.
                if (BuildConfig.SHOW_IHK_TOUR
                        && !prefs.getBoolean("ihkTourDone", false)
                        && prefs.getBoolean("initialSyncSucceeded", false)) {

                    if (fabStartLearning.getVisibility() == View.VISIBLE) {
                        BYTourGuide.getInstance().startIHKTour(activity);

                    } else if (!lessons.isEmpty()
                            && !prefs.getBoolean("IHK_TOUR_FIRST_TIME", true)) {
                        onClickOnFirstLesson();
                    }
                } else {
                    startListFragmentTutorial();
                }
            }
        });

        return rootView;
    }

    /**
     * The learn button is shown in a category at or below the minimum learn-selection level, or in
     * delete mode; it is always hidden at root level.
     */
    private void updateFabButton() {
        if (category != null && (currentLevel >= BuildConfig.MINIMUM_LEARNSELECTION_LEVEL || deleteMode)) {
            fabStartLearning.setVisibility(View.VISIBLE);
        } else {
            fabStartLearning.setVisibility(View.GONE);
        }
    }

    /**
     * Unchecks the single-choice row first so that it does not carry over as a checked row into
     * multiple-choice mode.
     */
    public void startActionMode() {
        mListViewAdapter.setDelete(true);
        mListView.setItemChecked(mListView.getCheckedItemPosition(), false);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mActionMode = activity.startActionMode(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {

        MenuItem share = menu.findItem(R.id.menu_catalog_lesson_share);
        share.setIcon(R.drawable.ic_action_share);
        if (!BuildConfig.ENABLE_LESSON_SHARING
                || getLesson() == null
                || getCategory().isCommercialCategory()
                || getCategory().isExamCategory()) {
            share.setVisible(false);
        }

        if (MeltaVex2.ENABLE_CREATE_CONTENT && !isSafeSync) {

            MenuItem deleteDialog = menu.findItem(R.id.menu_catalog_delete);
            MenuItem addCategory = menu.findItem(R.id.menu_catalog_create_category);
            MenuItem addLesson = menu.findItem(R.id.menu_catalog_lesson_create_lesson);
            MenuItem addFilecard = menu.findItem(R.id.menu_lesson_create_filecard);
            MenuItem addVoclist = menu.findItem(R.id.menu_lesson_create_voclist);

            boolean listIsEmpty = mListViewAdapter.getCount() == 0;
            boolean isCategoryLevel = category != null && lesson == null;
            boolean isLessonLevel = lesson != null;
            boolean isExamCategory = category != null && category.isExamCategory();
            boolean isCommercialCategory = category != null && category.isCommercialCategory();
            boolean createContentInCom = BYAuthorityManager.getInstance()
                                                           .hasUserRightOf(BYFeatureType.OWN_CONTENT_IN_COMMERCIAL);
            boolean isVoclistEnabled = BuildConfig.ENABLE_OCR_VOC_LIST;

            // Root: delete and add category. Own category: add lesson. Lesson in own category: add
            // lesson, filecard and, if enabled, voclist. Lesson in a commercial category with the
            // own-content right: filecard and voclist only. Delete is shown only when the list has
            // rows.
            if (category == null) {
                deleteDialog.setVisible(!listIsEmpty);
                addCategory.setVisible(true);
            } else if (isCategoryLevel && !isExamCategory && !isCommercialCategory) {
                addLesson.setVisible(true);
                deleteDialog.setVisible(!listIsEmpty);

            } else if (isLessonLevel && !isExamCategory && !isCommercialCategory) {
                addLesson.setVisible(true);
                addFilecard.setVisible(true);
                addVoclist.setVisible(isVoclistEnabled);
                deleteDialog.setVisible(!listIsEmpty);
            } else if (isLessonLevel && isCommercialCategory && createContentInCom) {
                addFilecard.setVisible(true);
                addVoclist.setVisible(isVoclistEnabled);
                deleteDialog.setVisible(!listIsEmpty);
            }
        }

        // When the share submenu opens, it checks that the lesson is shareable (possibly showing a
        // sync dialog) and requests the share text. An empty string means a dialog already
        // reported the failure, so no intent is set and the submenu is not shown.
        mShareActionProvider = new ShareActionProvider(getActivity()) {
            // This gets called whenever the user clicks on the share
            // action bar menu
            @Override
            public void onPrepareSubMenu(SubMenu subMenu) {
                if (!hasLessonCloudID()) {
                    return;
                }
                Intent shareIntent = shareLessonIntent();
                String shareContent = getSharingContent();
                if (!shareContent.equals("")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    mShareActionProvider.setShareIntent(shareIntent);
                    super.onPrepareSubMenu(subMenu);
                }
            }

            @Override
            public View onCreateActionView() {
                // Don't do anything
                return null;
            }
        };

        MenuItemCompat.setActionProvider(share, mShareActionProvider);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            long id) {
        BYAbstractListItem item = mListViewAdapter.getItem(position);

        if (!deleteMode) {
            if (item instanceof BYCategoryListItem) {
                BYCategory cat = ((BYCategoryListItem) item).getCategory();
                mCallback.onCategoryOrLessonClicked(cat, null);
            } else if (item instanceof BYLessonsListItem) {
                BYLessonsListItem lessonListItem = ((BYLessonsListItem) item);
                // Multimedia lessons are not forwarded to the callback; the generic onClick below
                // still runs if the row is clickable.
                if (!lessonListItem.getLesson().isMultimedia()) {
                    // Non-multimedia lessons are cast to BYLessonCatalog to read their sub-lesson
                    // and super-lesson data.
                    BYLessonCatalog lessonCatalog = (BYLessonCatalog) lessonListItem.getLesson();
                    // Top level exam lesson without sub lessons: ask the user to accept the invitation
                    if (lessonListItem.getParentCategory().isExamCategory()
                            && lessonCatalog.getNumberOfSubLessons() == 0
                            && lessonCatalog.getSuperLessonId() == 0L) {
                        alertToAcceptInvitation();
                    } else {
                        mCallback.onCategoryOrLessonClicked(lessonListItem.getParentCategory(),
                                lessonListItem.getLesson());
                    }
                }
            } else if (item instanceof BYFilecardListItem) {

                // Counts k, the ad rows before the clicked row that are followed by a filecard,
                // and leaves filecardAdCounter equal to k. Example: filecardOffset 2, filecards in
                // rows 2–11, an ad in row 12, and a click on row 15 gives k = 1, so the index is
                // 15 − 2 − 1 = 12.
                int AD_COUNTER_LOCAL = filecardAdCounter;
                for (int i = 1; i < position; i++) {
                    if (mListViewAdapter.getItem(i) instanceof BYAdListItem && mListViewAdapter.getItem(
                            i + 1) instanceof BYFilecardListItem) {
                        AD_COUNTER_LOCAL--;
                    }
                }
                filecardAdCounter -= AD_COUNTER_LOCAL;

                MeltaVex2.listActivityState()
                         .setSelectedFilecardIndex(
                                 position - filecardOffset - filecardAdCounter);

                mCallback.onFilecardClicked(filecards.get(position - filecardOffset - filecardAdCounter));
            }
            // Any clickable row also runs its own onClick, after the callback above.
            if (item.isClickable()) {
                item.onClick();
            }
        } else {
            // Rows of commercial or exam categories and shared filecards are refused with a toast.
            // Every other row type is toggled, including rows that deleteItems later skips.
            if (item instanceof BYCategoryListItem) {
                BYCategory category = ((BYCategoryListItem) item).getCategory();

                if (!category.isCommercialCategory() && !category.isExamCategory()) {
                    toggleSelection(view, position);
                } else {
                    showCouldNotDeleteToast();
                }
            } else if (item instanceof BYLessonsListItem) {

                BYCategory category = ((BYLessonsListItem) item).getParentCategory();

                if (!category.isCommercialCategory() && !category.isExamCategory()) {
                    toggleSelection(view, position);
                } else {
                    showCouldNotDeleteToast();
                }
            } else if (item instanceof BYFilecardListItem && ((BYFilecardListItem) item).getFilecard()
                                                                                        .isShared()) {
                showCouldNotDeleteToast();
            } else {
                toggleSelection(view, position);
            }
        }
    }

    private void showCouldNotDeleteToast() {
        Toast.makeText(getContext(),
                getResources().getString(R.string.error_select_item),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode,
                                      Menu menu) {
        mode.setTitle(R.string.delete);
        mode.setSubtitle(String.format("%d %s", checkedItems.size(), getString(R.string.selected)));
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_catalog_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode,
                                       Menu menu) {
        mode.setSubtitle(String.format("%d %s", checkedItems.size(), getString(R.string.selected)));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,
                                       MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_catalog_delete:
                deleteListItems();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_catalog_create_category:
                mCallback.onAddNewCategoryClicked();
                break;
            case R.id.menu_catalog_delete:
                deleteMode = true;
                mCallback.onDisableNavMenu();
                startActionMode();
                break;
            case R.id.menu_catalog_lesson_create_lesson:
                mCallback.onAddNewLessonClicked();
                break;
            case R.id.menu_lesson_create_filecard:
                addNewFilecard();
                break;
            case R.id.menu_lesson_create_voclist:
                addNewVoclist();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListViewAdapter.setDelete(false);
        deleteMode = false;
        mActionMode = null;
        checkedItems.clear();
        mListViewAdapter.removeAllObjects();
        mListViewAdapter.unselectAll();
        mCallback.onAllowNavMenu();
        ensureValidCheckedItemPosition();
        reloadDataAndUpdateUi();
    }

    /**
     * Keeps the adapter's selection, the row colour and checkedItems in step; invalidating the
     * mode refreshes the selected count.
     */
    public void toggleSelection(View view,
                                int position) {
        mListViewAdapter.setSelected(position);
        mListViewAdapter.setItemColor(view, position);
        if (checkedItems.containsKey(position)) {
            checkedItems.remove(position);
        } else {
            checkedItems.put(position, true);
        }
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    /**
     * Requires both the voclist and vocab-card rights; otherwise the not-premium dialog is shown.
     * It needs an open lesson, whose id is passed to RNOCRActivity in voclist mode.
     */
    public void addNewVoclist() {
        if (BYAuthorityManager.getInstance()
                              .hasUserRightOf(BYFeatureType.VOC_LIST) // premium
                && BYAuthorityManager.getInstance()
                                     .hasUserRightOf(BYFeatureType.CREATE_VOCAB_CARDS)) {
            Bundle b = new Bundle();
            b.putBoolean("isVoclistMode", true);
            b.putLong("lessonId", lesson.getLessonId());

            Intent myIntent = new Intent(getActivity(), RNOCRActivity.class);
            myIntent.putExtras(b);
            startActivity(myIntent);
        } else {
            BYDialogCreator.getInstance(getActivity()).createNotPremium();
        }
    }

    /**
     * Needs an open lesson; the form receives its lesson and category ids.
     */
    public void addNewFilecard() {
        Bundle b = new Bundle();
        b.putLong("parentLesson", lesson.getLessonId());
        b.putLong("parentCategory", lesson.getCategoryId());
        Intent myIntent = new Intent(getActivity(), BYFilecardWebviewFormActivity.class);
        myIntent.putExtras(b);
        startActivity(myIntent);
    }

    /**
     * DAO failures are rethrown unchecked.
     */
    void updateLesson(BYLesson lesson) {
        try {
            MeltaVex2.dataManager().getLessonDAO().updateLesson(lesson);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void updateCategory(BYCategory category) {
        try {
            MeltaVex2.dataManager().getCategoryDAO().updateCategory(category);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates a changed, non-deleted lesson with order 0 in the current category, under the open
     * lesson when there is one and at top level otherwise. Parent cloud ids are copied when
     * present. Failures in the order update throw, while a failed save shows a dialog. The list is
     * not reloaded here, and category must not be null.
     */
    public void addLesson(String lessonName) {
        final BYCategory cat = category;
        final BYLesson superLesson = lesson;

        final BYLesson lessonNew = new BYLesson();
        lessonNew.setName(lessonName);
        lessonNew.setCategoryId(cat.getCategoryId());

        if (cat.getCloudId() != null) {
            lessonNew.setCategoryCloudId(cat.getCloudId());
        }

        lessonNew.setChanged(true);
        lessonNew.setDeleted(false);
        lessonNew.setLastModified(System.currentTimeMillis());
        lessonNew.setOrderId(0);

        if (superLesson != null) {
            try {
                // Order ids are updated through the parent (this lesson here, the category below)
                // before the new lesson is saved.
                MeltaVex2.dataManager().getLessonDAO().increaseAllOrderIDBy(lesson);
                lessonNew.setSuperLessonId(superLesson.getLessonId());

                if (superLesson.getCloudId() != null) {
                    lessonNew.setSuperLessonCloudId(superLesson.getCloudId());
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
            try {
                MeltaVex2.dataManager().getLessonDAO().increaseAllOrderIDBy(cat);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            lessonNew.setSuperLessonId(0L);
        }

        try {
            MeltaVex2.dataManager().getLessonDAO().saveLesson(lessonNew);
        } catch (Exception ex) {
            BYDialogCreator.getInstance(getActivity()).createErrorWhileSaving();
        }
    }

    /**
     * At root level, statistics cover all data. In a category, the overview and prospect sources
     * are built from the category; at lesson level, from the lesson. The success and diligence
     * sources depend only on the learn method.
     */
    public void showStatistics(View v) {

        Intent intent = null;

        if (category == null) {
            // Back at the root (list of categories), so create the new context's
            // statistic over all data
            startStatisticsActivity(getActivity());
            return;
        }

        BYStatisticsOverviewDataSource overviewStatisticsDatasource;
        BYStatisticsSuccessDataSource successStatisticsDatasource;
        BYStatisticsDiligenceDataSource diligenceStatisticsDatasource;
        BYStatisticsProspectDataSource prospectStatisticsDatasource;

        if (lesson == null) {
            // BYLessonList; show lesson statistics

            overviewStatisticsDatasource = BYStatisticsOverviewDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId(),
                    category);
            successStatisticsDatasource = BYStatisticsSuccessDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId());
            diligenceStatisticsDatasource = BYStatisticsDiligenceDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId());
            prospectStatisticsDatasource = BYStatisticsProspectDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId(),
                    category,
                    null);

        } else {
            // BYFilecardList; show filecard statistics

            overviewStatisticsDatasource = BYStatisticsOverviewDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId(),
                    lesson);
            successStatisticsDatasource = BYStatisticsSuccessDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId());
            diligenceStatisticsDatasource = BYStatisticsDiligenceDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId());
            prospectStatisticsDatasource = BYStatisticsProspectDataSource.createStatisticsDataSource(
                    activity,
                    getLearnMethodId(),
                    null,
                    lesson);
        }

        intent = new Intent(getActivity(), BYStatisticsActivity.class);
        intent.putExtra("OVERVIEW_DATASOURCE", overviewStatisticsDatasource);
        intent.putExtra("SUCCESS_DATASOURCE", successStatisticsDatasource);
        intent.putExtra("DILIGENCE_DATASOURCE",
                diligenceStatisticsDatasource);
        intent.putExtra("PROSPECT_DATASOURCE", prospectStatisticsDatasource);

        startActivity(intent);
    }

    /**
     * Builds all four data sources without a category or lesson and starts the screen from the
     * given activity.
     */
    public void startStatisticsActivity(Activity activity) {
        Intent intent = new Intent(activity, BYStatisticsActivity.class);
        intent.putExtra("OVERVIEW_DATASOURCE",
                BYStatisticsOverviewDataSource.createStatisticsDataSource(activity,
                        getLearnMethodId()));
        intent.putExtra("SUCCESS_DATASOURCE",
                BYStatisticsSuccessDataSource.createStatisticsDataSource(activity,
                        getLearnMethodId()));
        intent.putExtra("DILIGENCE_DATASOURCE",
                BYStatisticsDiligenceDataSource.createStatisticsDataSource(activity,
                        getLearnMethodId()));
        intent.putExtra("PROSPECT_DATASOURCE",
                BYStatisticsProspectDataSource.createStatisticsDataSource(activity,
                        getLearnMethodId(), null, null));
        activity.startActivity(intent);
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    /**
     * Checks in order: a category deep enough to learn, a non-empty learn selection, at least one
     * card after the controller is initialised, and, for the power method, at least the configured
     * minimum. Each failed check shows its own dialog and stops.
     */
    public void startLearning() {
        if (category == null || currentLevel < BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
            BYDialogCreator.getInstance(getActivity()).createSelectLessonDialog();
            return;
        }

        if (learnSelection == null || learnSelection.getLessonIds().isEmpty()) {
            BYDialogCreator.getInstance(getActivity()).createNoLearnSelection();
            return;
        }

        BYLearnController.getInstance().initLearnController(category, learnMethodId, lesson);
        if (BYLearnController.getInstance().getInitialNumberOfFilecards() == 0) {
            // An empty session gets a different dialog in long-term-memory mode than in other
            // modes.
            if (BYLearnController.getInstance().isLongTermMemoryMode()) {
                BYDialogCreator.getInstance(getActivity()).createNothingToLearnDialog();
            } else {
                BYDialogCreator.getInstance(getActivity()).createNoCardsInLessonDialog();
            }

            return;
        }

        int DEFAULT_LEARNMETHOD_RANDOM_FILECARDS_PER_SESSION_MINIMUM = MeltaVex2.applicationContext.getResources()
                                                                                                   .getInteger(R.integer.default_learnmethod_random_filecards_per_session_minimum);

        if (learnMethodId == BYLearnSelectionActivity.POWER_LEARN_METHOD_ID && BYLearnController.getInstance()
                                                   .getInitialNumberOfFilecards() < DEFAULT_LEARNMETHOD_RANDOM_FILECARDS_PER_SESSION_MINIMUM) {
            BYDialogCreator.getInstance(getActivity()).createNotEnoughCardsToLearnDialog();
            return;
        }

        startActivity(new Intent(getActivity(), BYLearningActivity.class));
    }

    /**
     * A lesson is shareable only when it has a positive cloud id and no local changes, every
     * filecard has the same, and every sub-lesson passes recursively. A synced lesson with no
     * cards and no sub-lessons returns true.
     */
    public static boolean isAllowedToShare(BYLesson lesson) {
        if (lesson.getCloudId() == null || lesson.getCloudId() <= 0 || lesson.isChanged()) {
            return false;
        }

        List<BYFilecard> filecards = MeltaVex2.dataManager()
                                              .getFilecardDAO()
                                              .loadFilecards(lesson);

        for (int i = 0; i < filecards.size(); i++) {
            BYFilecard filecard = filecards.get(i);
            if (filecard.getCloudId() == null || filecard.getCloudId() <= 0 || filecard.isChanged()) {
                return false;
            }
        }

        List<BYLesson> subLessons = MeltaVex2.dataManager()
                                             .getLessonDAO()
                                             .loadLessons(lesson, false);

        for (int i = 0; i < subLessons.size(); i++) {
            if (!isAllowedToShare(subLessons.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Replaces the lesson field with a fresh copy from the database before checking, and shows the
     * sync-before-share dialog when sharing is not allowed. It needs an open lesson.
     */
    public boolean hasLessonCloudID() {

        // get updated lesson
        lesson = MeltaVex2.dataManager()
                          .getLessonDAO()
                          .loadLessonForId(lesson.getLessonId());

        boolean isAllowedToShare = isAllowedToShare(lesson);

        if (!isAllowedToShare) {
            BYDialogCreator.getInstance(getActivity()).syncBeforeShare();
        }

        return isAllowedToShare;
    }

    /**
     * Requests a sharing token in a task, then fills the share text: the lesson name replaces %1,
     * and the token plus two newlines replace %2. Failures are logged and mapped to dialogs by
     * their cause: an HTTP message with 400, one with DELETED_LESSON, a sharing exception, a
     * socket or unknown-host error, or anything else. It then returns "".
     */
    public String getSharingContent() {

        try {
            final Task shareHash = TaskFactory.startNew(new Callable<String>() {
                @Override
                public String call() throws Exception {

                    BYRESTConnector rhc = BYRESTConnector.getInstance(getActivity());
                    // Set user
                    rhc.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());

                    // With cloud id 42 the resource is "/Sharing/createLessonSharingToken/42".
                    final String resource = ("/Sharing/createLessonSharingToken/%1").replace(
                            "%1",
                            "" + lesson.getCloudId());

                    return rhc.requestResource(resource, null, null, false);
                }
            });

            String output = getResources().getString(R.string.sync_share_lesson);

            output = output.replace("%1", lesson.getDisplayName());
            return output.replace("%2", (String) shareHash.get() + "\n\n");
        } catch (Exception ex) {

            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't share Lesson Resource " + ExceptionUtils.getStackTrace(ex));

            if (ex.getCause() instanceof HttpException) {

                HttpException httpEx = (HttpException) ex.getCause();

                if (httpEx.getMessage().contains("400")) {
                    BYDialogCreator.getInstance(getActivity()).createLessonPreviouslySharedBugReport();
                } else if (httpEx.getMessage().contains("DELETED_LESSON")) {
                    BYDialogCreator.getInstance(getActivity()).createLessonDeletedCannotShareDialog();
                }
            } else if (ex.getCause() instanceof BYSharingException) {
                BYDialogCreator.getInstance(getActivity()).createLessonCannotBeSharedNotSynchronizedDialog();
            } else if (ex.getCause() instanceof SocketException || ex.getCause() instanceof UnknownHostException) {
                BYDialogCreator.getInstance(getActivity()).createNoInternetConnectionAvailable();
            } else {
                BYDialogCreator.getInstance(getActivity()).createUnexpectedExceptionBugReport();
            }

            return "";
        }
    }

    /**
     * Only works at lesson level. It fetches the next page starting at the number of loaded cards
     * and appends rows, adding an ad before a card whenever the running content count is a
     * non-zero multiple of 10. filecardOffset is not changed here.
     */
    public void loadMoreContent(int amountOfCardsToLoad) {
        if (lesson != null) {
            for (BYFilecard filecard : MeltaVex2.dataManager()
                                                .getFilecardDAO()
                                                .loadFilecards(lesson, amountOfCardsToLoad,
                                                        filecards.size())) {
                if (mAdItem != null
                        && subLessonAndFilecardCounter % 10 == 0
                        && subLessonAndFilecardCounter != 0) {
                    mListViewAdapter.addObject(mAdItem);
                    filecardAdCounter++;
                }

                filecards.add(filecard);

                mListViewAdapter.addObject(new BYFilecardListItem(filecard));
                subLessonAndFilecardCounter++;
            }
        }
    }

    public void loadMoreContent() {
        loadMoreContent(DEFAULT_FILECARD_LOAD_COUNT);
    }

    /**
     * Plain-text ACTION_SEND; the caller adds the text as EXTRA_TEXT.
     */
    private static Intent shareLessonIntent() {
        final Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        Intent.createChooser(shareIntent, "");

        return shareIntent;
    }

    /**
     * Tour step: opens the first category that is neither commercial nor exam, and ends the tour
     * when there is none.
     */
    public void onClickOnFirstCategory() {

        boolean categoryFound = false;

        if (!categories.isEmpty()) {
            for (BYCategory categorie : categories) {
                if (!categorie.isCommercialCategory() && !categorie.isExamCategory()) {
                    mCallback.onCategoryOrLessonClicked(categorie, null);
                    categoryFound = true;
                    break;
                }
            }
            if (!categoryFound) {
                BYTourGuide.getInstance().finishTour(activity);
            }
        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * Tour step: it opens the list's first non-multimedia lesson. Without one it ends the tour.
     */
    public void onClickOnFirstLesson() {
        boolean lessonFound = false;
        if (!lessons.isEmpty()) {
            // The loop variable shadows the lesson field; the callback receives the list entry
            // together with the category field.
            for (BYLesson lesson : lessons) {
                if (!lesson.isMultimedia()) {
                    mCallback.onCategoryOrLessonClicked(category, lesson);
                    lessonFound = true;
                    break;
                }
            }
            if (!lessonFound) {
                BYTourGuide.getInstance().finishTour(activity);
            }
        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * Tour step: opens a filecard when the loaded list holds at least one that is not a cloze
     * card; otherwise, or with no filecards, it ends the tour.
     */
    public void onClickOnFirstFilecard() {
        boolean filecardFound = false;
        if (!filecards.isEmpty()) {
            for (BYFilecard filecard : filecards) {
                if (!(filecard instanceof BYFilecardCloze)) {
                    mCallback.onFilecardClicked(filecards.get(0));
                    filecardFound = true;
                    break;
                }
            }
            if (!filecardFound) {
                BYTourGuide.getInstance().finishTour(activity);
            }

        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * Does nothing without checked rows; otherwise the confirmation dialog receives a Callable
     * that asks the host to delete.
     */
    public void deleteListItems() {
        if (!checkedItems.isEmpty()) {
            BYDialogCreator.getInstance(getActivity())
                           .createRemoveAllSelectedItems(new Callable<Void>() {
                               @Override
                               public Void call() throws Exception {
                                   mCallback.onDeleteClicked();
                                   return null;
                               }
                           });
        }
    }

    /**
     * Resolves each checked adapter position through the list view and deletes categories, lessons
     * and filecards through their DAOs, skipping other row types. It must run before the rows are
     * rebuilt, because the positions refer to the current adapter; it does not reload the list
     * itself.
     */
    public void deleteItems() {
        if (!checkedItems.isEmpty()) {

            final BYCategoryDAO categoryDAO = MeltaVex2.dataManager().getCategoryDAO();
            final BYLessonDAO lessonDAO = MeltaVex2.dataManager().getLessonDAO();
            final BYFilecardDAO filecardDAO = MeltaVex2.dataManager().getFilecardDAO();

            for (int index : checkedItems.keySet()) {
                BYAbstractListItem item = (BYAbstractListItem) mListView.getItemAtPosition(index);
                if (item instanceof BYCategoryListItem) {
                    categoryDAO.deleteCategory(((BYCategoryListItem) item).getCategory());
                } else if (item instanceof BYLessonsListItem) {
                    lessonDAO.deleteLesson(((BYLessonsListItem) item).getLesson());
                } else if (item instanceof BYFilecardListItem) {
                    filecardDAO.deleteFilecard(((BYFilecardListItem) item).getFilecard());
                }
            }
        }
    }

    /**
     * The intro tour runs while introTourRunning is true (the default) and picks the category,
     * lesson or filecard tour by level. Otherwise, when the new-learn-button flag is set, the
     * learn-and-edit tour runs in an own category's lesson list.
     */
    void startListFragmentTutorial() {
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName,
                Context.MODE_PRIVATE);
        boolean showTour = prefs.getBoolean("introTourRunning", true);
        boolean showTourDialog = prefs.getBoolean("introTourNewLearnButton", false);
        if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && showTour) {
            if (category == null && lesson == null) {
                BYTourGuide.getInstance().startCategorylistTour(activity);
            } else if (category != null && lesson == null) {
                BYTourGuide.getInstance().startLessonlistTour(activity);
            } else if (lesson != null && category != null) {
                BYTourGuide.getInstance().startFilecardlistTour(activity);
            }
        } else if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && showTourDialog) {
            if (category != null && lesson == null && !category.isCommercialCategory() && !category.isExamCategory()) {
                BYTourGuide.getInstance().startNewLearnAndEditTour(activity);
            }
        }
    }

    /**
     * OK only dismisses the dialog; the neutral button opens the web URL from resources. Button
     * colours are set in onShow because an AlertDialog's buttons are only available once it is
     * shown.
     */
    public void alertToAcceptInvitation() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(getResources().getString(R.string.confirm_learngroup));
        alertDialog.setMessage(getResources().getString(R.string.confirm_leangroup_dialog_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                getResources().getString(R.string.button_to_webversion),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String url = getResources().getString(R.string.weburl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                           .setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                           .setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface BYListFragmentCallback {

        /**
         * * Called when category or lesson in list view are clicked
         */
        void onCategoryOrLessonClicked(BYCategory category,
                                       BYLesson lesson);

        /**
         * Receives the filecard mapped from a clicked row or chosen by the filecard tour step.
         */
        void onFilecardClicked(BYFilecard filecard);

        void onAddNewCategoryClicked();

        void onAddNewLessonClicked();

        /**
         * Called when delete mode starts; onAllowNavMenu is called when it ends.
         */
        void onDisableNavMenu();

        void onAllowNavMenu();

        /**
         * Runs from the confirmation dialog's Callable; the host then performs the deletion.
         */
        void onDeleteClicked();

        /**
         * These tour steps have the same names as the fragment's own public tour-step methods.
         */
        void onClickOnFirstCategory();

        void onClickOnFirstLesson();

        void onClickOnFirstFilecard();
    }
}
