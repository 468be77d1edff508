/*
 * Hosts the lesson/category list in R.id.list_fragment and, when the layout also has
 * R.id.filecard_fragment, a preview pane beside it. Fragment and dialog callbacks forward work to
 * whichever list fragment currently fills the container, then reload it on the UI thread and call
 * refreshFilecardFragment so the preview matches the list. Going into a category or lesson pushes
 * a new list fragment onto the back stack, and each back-stack change refreshes the preview.
 * onResume registers a local "updateBroadcast" receiver, which onPause unregisters, and starts a
 * sync or handles the "start" intent extra. A flag set in onResume lets onPostResume restore the
 * selected filecard.
 */
package com.meltavex.meltavex2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYMediaCloudService;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.dialog.BYEditCategoryDialog;
import com.meltavex.meltavex2.ui.dialog.BYEditLessonDialog;
import com.meltavex.meltavex2.ui.dialog.BYNewCategoryDialog;
import com.meltavex.meltavex2.ui.dialog.BYNewLessonDialog;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardFragment;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.util.concurrent.Callable;

public class BYListActivity extends AdActivity
        implements BYListFragment.BYListFragmentCallback,
        BYDialogEventReceiver,
        BYFilecardFragment.BYFilecardFragmentCallback,
        BYPreviewFilecardFragment.BYPreviewFilecardFragmentCallback {

    public static final String TAG = "BYListActivity";
    private FragmentManager fm;
    /**
     * Set only in onCreate, and only when the layout has a preview container; every preview update
     * is skipped when false.
     */
    private boolean mIsTwoPane;
    /**
     * Holds the fragment found or added in onCreate; later navigation replaces the container's
     * fragment, so most methods use getCurrentListFragment instead.
     */
    private BYListFragment listFragment;

    /**
     * Extra read in onResume; after handling it is overwritten with "", which matches neither
     * value below, so a later resume does not repeat the action.
     */
    public static final String INTENT_KEY_START = "start";
    public static final String INTENT_KEY_START_VALUE_STATISTICS = "statistics";
    public static final String INTENT_KEY_START_VALUE_SYNC = "sync";

    /**
     * Looked up on every call so it returns the fragment now in the container after back-stack
     * pushes and pops.
     */
    public BYListFragment getCurrentListFragment() {
        return (BYListFragment) fm.findFragmentById(R.id.list_fragment);
    }

    private BYPreviewFilecardFragment getCurrentFilecardFragment() {
        return (BYPreviewFilecardFragment) fm.findFragmentById(R.id.filecard_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = getSupportFragmentManager();

        // Two-pane mode depends only on which layout variant was inflated.
        if (findViewById(R.id.filecard_fragment) != null) {
            mIsTwoPane = true;
        }

        // Find or create the relevant fragment
        listFragment = getCurrentListFragment();
        Intent intent = getIntent();
        // When started with a categoryID, the list opens at that category instead of the top
        // level; a fragment restored on recreation is kept.
        if (listFragment == null && intent.hasExtra("categoryID")) {
            // The 0 default is never used because hasExtra was checked first; the id is resolved
            // to a category that the new list fragment opens at.
            long categoryID = intent.getLongExtra("categoryID", 0);
            listFragment = BYListFragment.newInstance(MeltaVex2.dataManager().getCategoryDAO()
                    .loadCategoryForId(categoryID), null);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.list_fragment, listFragment);
            fragmentTransaction.commit();
        }
        // Runs when no fragment was restored and no categoryID extra was given, giving the
        // top-level list.
        if (listFragment == null) {
            listFragment = BYListFragment.newInstance();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.list_fragment, listFragment);
            fragmentTransaction.commit();
        }

        // Popping back to a parent list or pushing a child changes what should be previewed, so
        // the preview is rebuilt each time.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshFilecardFragment();
            }
        });
    }

    /**
     * In two-pane mode, delete mode wins over everything else: it shows the delete placeholder and
     * removes any preview. Next a selected filecard is shown, and otherwise the empty state. In
     * single-pane mode nothing happens.
     */
    private void refreshFilecardFragment() {
        if (mIsTwoPane) {
            BYFilecard filecard = getCurrentListFragment().getFilecard();
            if (getCurrentListFragment().isInDeleteMode()) {
                findViewById(R.id.empty_filecard_preview).setVisibility(View.GONE);
                findViewById(R.id.delete_filecard_preview).setVisibility(View.VISIBLE);
                if (getCurrentFilecardFragment() != null) {
                    fm.beginTransaction().remove(getCurrentFilecardFragment()).commit();
                }
            } else if (filecard != null) {
                showFilecard(filecard);
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Both placeholders are hidden first; replace keeps at most one preview fragment in the
     * container.
     */
    private void showFilecard(BYFilecard filecard) {
        findViewById(R.id.empty_filecard_preview).setVisibility(View.GONE);
        findViewById(R.id.delete_filecard_preview).setVisibility(View.GONE);
        BYPreviewFilecardFragment previewFilecardFragment = BYPreviewFilecardFragment.newInstance(filecard);
        fm.beginTransaction().replace(R.id.filecard_fragment, previewFilecardFragment).commit();
    }


    /**
     * Chooses placeholder texts from the list depth: at or above
     * BuildConfig.MINIMUM_LEARNSELECTION_LEVEL an exam category gets the learn-group texts and any
     * other or null category the filecard texts. Below that level the level texts are shown. Any
     * old preview fragment is removed so it does not cover the placeholder.
     */
    private void showEmptyState() {
        RelativeLayout emptyPreview = findViewById(R.id.empty_filecard_preview);
        emptyPreview.setVisibility(View.VISIBLE);
        TextView header = emptyPreview.findViewById(R.id.heading);
        TextView sub = emptyPreview.findViewById(R.id.sub);
        if(getCurrentListFragment().getCurrentLevel()>=BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
            if (getCurrentListFragment().getCategory()!=null && getCurrentListFragment().getCategory().isExamCategory()) {
                header.setText(R.string.empty_learngroup_preview_header);
                sub.setText(R.string.empty_learngroup_preview_content);
            } else {
                header.setText(R.string.empty_filecard_preview_header);
                sub.setText(R.string.empty_filecard_preview_content);
            }
        }else{
            header.setText(R.string.empty_filecard_preview_header_level);
            sub.setText(R.string.empty_filecard_preview_content_level);
        }
        findViewById(R.id.delete_filecard_preview).setVisibility(View.GONE);
        if (getCurrentFilecardFragment() != null) {
            fm.beginTransaction().remove(getCurrentFilecardFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloading comes first and selecting second, so the given index is applied after the reload
     * rather than being replaced by the reload's own choice of card.
     */
    @Override
    public void onPageSelected(int selectedPageIndex) {
        getCurrentListFragment().reloadDataAndUpdateUi();
        getCurrentListFragment().select(selectedPageIndex);
    }

    @Override
    public void onCategoryOrLessonClicked(BYCategory category, BYLesson lesson) {
        BYListFragment listFragment = BYListFragment.newInstance(category, lesson);
        FragmentTransaction transaction = fm.beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, so going back slides the opposite way.
        transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in,
                R.anim.push_right_out);
        transaction.replace(R.id.list_fragment, listFragment);
        // Back-stack entry makes the back button return to the parent list and triggers the
        // back-stack listener above.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onFilecardClicked(BYFilecard filecard) {
        // Two-pane shows the card beside the list; otherwise a separate preview activity gets the
        // card and lesson ids.
        if (mIsTwoPane) {
            if (filecard != null) {
                showFilecard(filecard);
            } else {
                showEmptyState();
            }
        } else {
            Intent intent = new Intent(BYListActivity.this, BYPreviewFilecardActivity.class);
            intent.putExtra("FILECARD_ID", filecard.getFilecardId());
            intent.putExtra("PARENT_LESSON_ID", filecard.getLessonId());
            startActivity(intent);
        }

    }

    @Override
    public void onAddNewCategoryClicked() {
        addNewCategory();
    }

    @Override
    public void onAddNewLessonClicked() {
        addNewLesson();
    }

    /**
     * Deletion runs first; then the list reloads, any open action mode is finished, and the
     * preview is refreshed last so it reads the fragment's state after both.
     */
    @Override
    public void onDeleteClicked() {
        this.getCurrentListFragment().deleteItems();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentListFragment().reloadDataAndUpdateUi();
                if(getCurrentListFragment().getmActionMode()!=null){
                    getCurrentListFragment().getmActionMode().finish();
                }
                refreshFilecardFragment();
            }
        });
    }

    /**
     * Both nav-menu callbacks only rebuild the preview from the list fragment's current state.
     */
    @Override
    public void onDisableNavMenu() {
        refreshFilecardFragment();
    }

    @Override
    public void onAllowNavMenu() {
        refreshFilecardFragment();
    }

    @Override
    public void onClickOnFirstCategory() {
        getCurrentListFragment().onClickOnFirstCategory();
    }

    @Override
    public void onClickOnFirstLesson() {
        getCurrentListFragment().onClickOnFirstLesson();
    }

    @Override
    public void onClickOnFirstFilecard() {
        getCurrentListFragment().onClickOnFirstFilecard();
    }

    /**
     * Audio needs only the media name. For video, the "video_quality" preference 0, 1 or 2 maps to
     * low, mid or hi, and any other value falls back to low. With preference 2 the URL from
     * getVideoUrl gets "&mobile=true&res=vp9_hi" appended.
     */
    public void startMultimediaActivity(BYLesson mediaLesson, boolean isVideo, Long mediaSize) {
        Bundle b = new Bundle();
        b.putString("name", mediaLesson.getMediaName());
        if (isVideo) {
            BYSharedPreferences prefs = new BYSharedPreferences(this);
            String videoQuality = "";
            switch (prefs.getInt("video_quality", 0)) {
                case 0:
                    videoQuality = "low";
                    break;
                case 1:
                    videoQuality = "mid";
                    break;
                case 2:
                    videoQuality = "hi";
                    break;
                default:
                    videoQuality = "low";
                    break;

            }
            String videoUrl = BYMediaCloudService.getVideoUrl(mediaSize, this) + "&mobile=true&res=vp9_" + videoQuality;
            b.putString("videoUrl", videoUrl);
        }
        Intent intent = new Intent(getApplicationContext(), BYMediaPlayActivity.class);
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * The epub screen receives only the lesson id and looks up the rest itself.
     */
    public void startEpubActivity(BYLesson lesson) {
        Bundle bundle = new Bundle();
        bundle.putLong("epub_lesson_id", lesson.getLessonId());
        Intent intent = new Intent(getApplicationContext(), BYEpubActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The dialog reports back through this activity, which implements BYDialogEventReceiver.
     */
    public void addNewCategory() {
        BYNewCategoryDialog dialog = new BYNewCategoryDialog(this);
        dialog.setNegativeButton(getString(android.R.string.cancel));
        dialog.setPositiveButton(getString(R.string.save));
        dialog.show(getSupportFragmentManager(), "newCategoryDialog");
    }

    public void editSelectedLesson(BYLesson lesson) {
        BYEditLessonDialog dialog = new BYEditLessonDialog(this, lesson);
        dialog.show(getSupportFragmentManager(), "editCategoryDialog");
    }

    /**
     * Same pattern as the other edit methods: change data through the current list fragment, then
     * reload and refresh the preview on the UI thread.
     */
    public void updateLesson(BYLesson lesson) {
        getCurrentListFragment().updateLesson(lesson);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentListFragment().reloadDataAndUpdateUi();
                refreshFilecardFragment();
            }
        });
    }

    public void editSelectedCategory(BYCategory category) {
        BYEditCategoryDialog dialog = new BYEditCategoryDialog(this, category);
        dialog.show(getSupportFragmentManager(), "editCategoryDialog");
    }

    public void updateCategory(BYCategory category) {
        getCurrentListFragment().updateCategory(category);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentListFragment().reloadDataAndUpdateUi();
                refreshFilecardFragment();
            }
        });
    }

    public void addNewFilecard() {
        getCurrentListFragment().addNewFilecard();
    }

    public void addNewVoclist() {
        getCurrentListFragment().addNewVoclist();
    }

    public void addNewLesson() {
        BYNewLessonDialog dialog = new BYNewLessonDialog(this);
        dialog.setNegativeButton(getString(android.R.string.cancel));
        dialog.setPositiveButton(getString(R.string.save));
        dialog.show(getSupportFragmentManager(), "newLessonDialog");
    }

    /**
     * The new lesson is created by the current list fragment, so it lands in whatever list is
     * currently shown.
     */
    public void addLesson(final String lessonName) {
        getCurrentListFragment().addLesson(lessonName);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentListFragment().reloadDataAndUpdateUi();
                refreshFilecardFragment();
            }
        });

    }

    /**
     * Called by the update broadcast; while a sync is running the reload is skipped, and a later
     * broadcast or resume updates the list.
     */
    public void addListViewItems() {
        if (!BYSynchronizerService.isSyncing()) {
            getCurrentListFragment().reloadDataAndUpdateUi();
            refreshFilecardFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each case acts on its own; the super call's result is always returned.
        switch (item.getItemId()) {
            case R.id.menu_catalog_category_statistics:
                getCurrentListFragment().startStatisticsActivity(this);
                break;
            case R.id.menu_catalog_category_synchronize:
                Log.d(TAG, "Sync called from category_view");
                handleStartSyncCall();
                break;
            case R.id.menu_catalog_lesson_glossary:
                intent = new Intent(this, BYGlossaryActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_catalog_lesson_learn:
                getCurrentListFragment().startLearning();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sync is blocked only when the initial sync has succeeded and the user is anonymous. Before a
     * first successful sync, every user may sync.
     */
    private boolean isUserAllowedToSync(){
        boolean initialSyncSucceeded = MeltaVex2.applicationContext
                .getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getBoolean("initialSyncSucceeded", false);
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        return !initialSyncSucceeded || !user.isAnonymous();
    }

    public void handleStartSyncCall() {
        // Blocked users get a reminder dialog whose OK starts registration with the
        // anonymous-to-regular flag and request code 1.
        if(this.isUserAllowedToSync()){
            BYSynchronizerService.sendCommand(BYListActivity.this, BYSynchronizerService.CMD_START_SYNC);
        } else {
            BYDialogCreator.getInstance(this).createRememberToRegisterDialog(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Log.d(TAG, "Ok pressed on remind Registration Dialog");
                    Intent intent = new Intent(getApplicationContext(), BYRegisterActivity.class);
                    intent.putExtra("anonymous_to_regular_registration", true);
                    startActivityForResult(intent, 1);
                    return null;
                }
            });
        }
    }

    /**
     * Any "updateBroadcast" intent triggers addListViewItems; the intent's contents are ignored.
     */
    private final class BYAbstractCatalogActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addListViewItems();
        }
    }

    /**
     * One instance is kept so the same object can be unregistered in onPause.
     */
    private BroadcastReceiver receiver = new BYAbstractCatalogActivityBroadcastReceiver();

    /** Set in onResume, read in onPostResume. */
    private boolean restoreSelectedFilecard;

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("updateBroadcast"));

        Bundle extras = getIntent().getExtras();
        boolean initialSyncSucceeded = MeltaVex2.applicationContext
                .getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getBoolean("initialSyncSucceeded", false);

        // A sync is forced when no initial sync has succeeded or the "default_force_new_sync"
        // setting is 1; the start extra is then left for a later resume.
        if (!initialSyncSucceeded || MeltaVex2.dataManager().getSettingsDAO()
                .loadIntegerValue("default_force_new_sync") == 1) {
            BYSynchronizerService.sendCommand(BYListActivity.this, BYSynchronizerService.CMD_START_SYNC);
        } else {
            // Extras are handled only once a list fragment exists, because the statistics action
            // runs through it.
            if (extras != null && listFragment != null) {
                String extra = extras.getString(BYListActivity.INTENT_KEY_START);
                if (extra != null) {
                    if (extra.equals(BYListActivity.INTENT_KEY_START_VALUE_SYNC)) {
                        handleStartSyncCall();
                    } else if (extra.equals(BYListActivity.INTENT_KEY_START_VALUE_STATISTICS)) {
                        listFragment.startStatisticsActivity(this);
                    }
                }
                // Written back to the activity's intent so the next resume's getIntent sees the
                // cleared value.
                getIntent().putExtra(INTENT_KEY_START, "");
            }
        }

        // A changed filecard forces a reload. Otherwise, if the same lesson is still shown, the
        // previously selected filecard index is restored, in onPostResume: the list fragment
        // resumes after this method and reloads itself, checking its first card.
        restoreSelectedFilecard = false;
        if (MeltaVex2.listActivityState().isFilecardChanged()) {
            getCurrentListFragment().reloadDataAndUpdateUi();
        } else if (MeltaVex2.listActivityState().isCurrentLesson(getCurrentListFragment().getCurrentLessonId())) {
            // Reading this flag in onPostResume requires onResume to have run first in the same
            // resume.
            restoreSelectedFilecard = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (restoreSelectedFilecard) {
            onPageSelected(MeltaVex2.listActivityState().getSelectedFilecardIndex());
        }

        // Runs on every resume so the preview matches the list as reloaded or restored above.
        refreshFilecardFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so no broadcasts arrive while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onButtonClick(String pressedButtonId) {
        // Only the failed-login button is handled; other button ids are ignored.
        if ("LOGIN_FAILED_OK_BUTTON_ID".equals(pressedButtonId)) {
            Intent intent;
            if (BuildConfig.ENABLE_EXCLUSIVE_SSO) {
                intent = new Intent(BYListActivity.this, BYSSOLoginActivity.class);
            } else {
                intent = new Intent(BYListActivity.this, BYLoginActivity.class);
            }
            // Clearing the task means the new login screen is the only activity left, and finish
            // also ends this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CMD_PREVIOUS_LOGIN_FAILED", true);
            startActivity(intent);
            this.finish();
        }
    }

    public void startLearning() {
        getCurrentListFragment().startLearning();
    }

    /**
     * With the learn-mode selection build flag, the learn selection screen opens with the current
     * category (possibly null) as preselection; otherwise learning starts directly through the
     * list fragment.
     */
    public void startLearning(View v) {
        if(BuildConfig.SHOW_LEARNMODE_SELECTION) {
            Intent intent = new Intent(this, BYLearnSelectionActivity.class);
            intent.putExtra("Learnmethodpreselection",getCurrentListFragment().getCategory());
            startActivity(intent);
        }
        else startLearning();

    }

    /**
     * Posted to the UI thread so the reload and preview refresh run there whichever thread calls
     * this.
     */
    @Override
    public void onDeleteFilecard() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentListFragment().reloadDataAndUpdateUi();
                refreshFilecardFragment();
            }
        });
    }

    public void openShop(View view) {
        Intent intent = new Intent(this, BYSubShopActivity.class);
        startActivity(intent);
    }

    public void startStatistics() {
        // The null argument is passed straight to the list fragment's showStatistics.
        getCurrentListFragment().showStatistics(null);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_list_activity;
    }

    protected int getMenu() {
        return R.menu.navmenu_catalog;
    }
}
