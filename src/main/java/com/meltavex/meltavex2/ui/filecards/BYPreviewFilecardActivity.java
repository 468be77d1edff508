/*
 * Hosts a swipeable preview of file cards around a starting card. It reads the card id and parent
 * lesson id from the intent, fills a static id list that the pages index by position, and opens
 * the pager at the starting card. Pages and activity share static state: the id list and
 * currentFragment. Each page stores itself in currentFragment when it becomes visible, and menu
 * actions read it to find the card shown. Menu actions edit, delete or favourite that card, and
 * two script-callable methods change and save the WebView text zoom.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.BYGlossaryActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import java.util.List;
import java.util.concurrent.Callable;

public class BYPreviewFilecardActivity extends BYAbstractActivity
        implements BYFilecardSlidePageFragment.BYFilecardSlidePageFragmentCallback, BYFilecardSlidePageFragment.BYOnCompleteListener {

    public static final String INTENT_EXTRA_FILECARD_ID = "FILECARD_ID";
    public static final String INTENT_EXTRA_PARENT_LESSON_ID = "PARENT_LESSON_ID";
    /**
     * Static page count returned by the adapter's getCount; it is set in onCreate after the id
     * list is loaded.
     */
    private static int NUM_PAGES;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    /**
     * Set by the page's setMenuVisibility. The menu, delete, edit, favourite and text-size paths
     * assume a page has already become visible.
     */
    protected static BYFilecardSlidePageFragment currentFragment;
    private long parentLesson;
    /**
     * Static so pages and the detached instance exposed to script can reach it; position i of the
     * pager shows card listOfFilecardId.get(i).
     */
    protected static List<Integer> listOfFilecardId;

    // Menu if created (Use to prevent NPE when Lifecycle changes)
    private Menu menu = null;


    @Override
    protected int getLayout() {
        return R.layout.contentview_screen_slide_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // The adapter is attached before the id list is loaded; the notifyDataSetChanged call
        // below makes the pager read the new page count.
        mPager.setAdapter(mPagerAdapter);

        // Both ids fall back to -1 when the intent lacks the extra.
        long filecardId = getIntent().getLongExtra(INTENT_EXTRA_FILECARD_ID, -1);
        parentLesson = getIntent().getLongExtra(INTENT_EXTRA_PARENT_LESSON_ID, -1);

        BYLesson lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(parentLesson);

        setTitle(lesson.getDisplayName());

        listOfFilecardId =
                MeltaVex2.dataManager().getFilecardDAO().loadAllIdsFromFileCardId(filecardId);
        NUM_PAGES = listOfFilecardId.size();

        for (int i = 0; i < listOfFilecardId.size(); i++){
            // The Integer is unboxed and widened to long, so this compares id values, not
            // references. If no id matches, the pager stays on page 0.
            if (listOfFilecardId.get(i) == filecardId) {
                mPager.setCurrentItem(i);
                break;
            }
        }
        // Without this notification the pager would keep the count it read when the adapter was
        // attached.
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Needs a visible page in currentFragment; its page number is turned into a card id
        // through the shared list.
        final int fileCardIndex = currentFragment.getPageNumber();
        final long fileCardId = listOfFilecardId.get(fileCardIndex);
        // Store in global variable to show/hide edit/favourite button depending current fragment
        // switchEditDeleteButtonVisibility & switchFavouriteButtonVisibility
        this.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filecard_preview, menu);

        // Show/Hide edit/delete button
        if (isNotEditableFilecard(fileCardId) || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC)) {
            // Edit and delete are hidden for non-editable cards (shared, cloze, vocab) and for
            // users with the SAFE_SYNC right.
            MenuItem edit = menu.findItem(R.id.action_edit_filecard);
            edit.setVisible(false);
            MenuItem delete = menu.findItem(R.id.action_delete_filecard);
            delete.setVisible(false);
        }

        // Check if filecard is favourited
        int drawableId = isFilecardFavoured(fileCardId)
                ? R.drawable.ic_action_star_filled
                : R.drawable.ic_action_star;
        // The star is filled when the card is a favourite and outlined when it is not.
        MenuItem favourite = menu.findItem(R.id.action_favourite);
        favourite.setIcon(ContextCompat.getDrawable(this, drawableId));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_fullscreen:
                finish();
                break;
            case R.id.action_delete_filecard:
                deleteFilecard();
                break;
            case R.id.action_edit_filecard:
                editFilecard();
                break;
            case R.id.action_favourite:
                favouriteFilecard();
                break;
            case R.id.menu_catalog_lesson_glossary:
                startActivity(new Intent(this, BYGlossaryActivity.class));
                break;
            case R.id.action_text_size:
                // Asks the page script to open its text-scale control. post() runs the call on the
                // WebView's UI thread.
                currentFragment.webView.post(() -> currentFragment.webView.loadUrl("javascript:openTextScale();"));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from page script off the UI thread, so the zoom change (a percentage) is posted to
     * the WebView's thread and applied to the visible page.
     */
    @JavascriptInterface
    public void changeTextSize(int textSize) {
        currentFragment.webView.post(new Runnable() {
            @Override
            public void run() {
                currentFragment.webView.getSettings().setTextZoom(textSize);
            }
        });
    }

    /**
     * Stores the filecard text zoom in the shared preferences.
     *
     * @param textSize
     */
    @JavascriptInterface
    public void saveTextSize(int textSize) {
        // Uses the application context because this method also runs on the detached instance that
        // the page passes to the WebView.
        SharedPreferencesUtil sharedPreferencesUtil =
                new SharedPreferencesUtil(MeltaVex2.applicationContext);
        sharedPreferencesUtil.setFilecardZoom(textSize);
    }

    private void deleteFilecard() {
        final int fileCardIndex = currentFragment.getPageNumber();
        final long fileCardId = listOfFilecardId.get(fileCardIndex);

        // A non-editable card gets an information dialog instead of the deletion confirmation.
        if (isNotEditableFilecard(fileCardId)) {
            BYDialogCreator.getInstance(this).createFilecardNotDeletable();
        }
        else {
            // Runs only if the user confirms the dialog: it reloads the card by id, deletes it and
            // closes the preview.
            Callable<Void> deleteFileCard =
                    new Callable<Void>() {
                        @Override
                        public Void call()
                                throws Exception {
                            BYFilecard filecard =
                                    MeltaVex2.dataManager().getFilecardDAO()
                                            .loadFilecardForId(fileCardId);
                            MeltaVex2.dataManager().getFilecardDAO().deleteFilecard(filecard);
                            finish();
                            return null;
                        }
                    };

            BYDialogCreator.getInstance(this).createFilecardDeletionConfirmationDialog(deleteFileCard);
        }
    }

    private void favouriteFilecard() {
        final int fileCardIndex = currentFragment.getPageNumber();
        final long fileCardId = listOfFilecardId.get(fileCardIndex);
        BYFilecard filecard =
                MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(fileCardId);
        // Toggle the favourite flag on the filecard and in the FilecardUserData model.
        filecard.setFavourite(!filecard.isFavourite());
        // Saves the toggled flag in the user data table, updates the statistics overview table,
        // and then refreshes the star icon.
        MeltaVex2.dataManager().getFilecardUserDataDAO()
                .favouriteFilecard(
                        filecard.getFilecardId(),
                        filecard.isFavourite());
        MeltaVex2.dataManager().getStatisticsOverviewDAO()
                .updateStatisticsOverviewTable();

        switchFavouriteButtonVisibility(fileCardId);
    }

    private void editFilecard() {
        final int fileCardIndex = currentFragment.getPageNumber();
        final long fileCardId = listOfFilecardId.get(fileCardIndex);

        if (isNotEditableFilecard(fileCardId)) {
            BYDialogCreator.getInstance(this).createFilecardNotEditable();
        } else {
            Bundle b = new Bundle();
            // The form activity receives the lesson and card ids under these bundle keys.
            b.putLong("parentLesson", parentLesson);
            b.putLong("filecardId", fileCardId);

            Intent filecardFormIntent =
                    new Intent(this, BYFilecardWebviewFormActivity.class);
            filecardFormIntent.putExtras(b);
            startActivity(filecardFormIntent);
        }
    }

    public static boolean isNotEditableFilecard(long fileCardId) {
        BYFilecard filecard =
                MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(fileCardId);

        BYLesson lesson = MeltaVex2.dataManager().getLessonDAO()
                .loadLessonForId(filecard.getLessonId());

        MeltaVex2.dataManager().getCategoryDAO()
                .loadCategoryForId(lesson.getCategoryId());

        // A card counts as not editable when it is shared, is a cloze card or is a vocab card.
        return filecard.isShared() || filecard instanceof BYFilecardCloze || filecard.isVocabCard();
    }

    @Override
    public void onEditClicked() {
        // Routes the page FAB click into the same path as the menu's edit item.
        this.editFilecard();
    }


    /**
     * Pages are created from their position only; each one reads its card id from the static list.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BYFilecardSlidePageFragment.create(position);
        }

        //If current fragment changes
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object){
            super.setPrimaryItem(container, position, object);
            // Records the index of the current page in the app-wide list state each time the pager
            // sets its primary page.
            MeltaVex2.listActivityState().setSelectedFilecardIndex(position);
        }

        @Override
        public int getCount() {
            // Reads the static count, so the pager shows nothing until onCreate has loaded the id
            // list.
            return NUM_PAGES;
        }
    }


    /**
     * Check if Edit button in action bar should be hidden or be displayed
     * switchEditDeleteButtonVisibility is called when in
     * {@link BYFilecardSlidePageFragment#setMenuVisibility} when the current
     * visible fragment changes. when switching to a page with a not editable
     * filecard (shared, cloze, vocab) then the Edit button is hidden.
     *
     * @param visible
     */
    public void switchEditDeleteButtonVisibility (boolean visible) {

        // The menu is null until onCreateOptionsMenu has run. When the floating action button is
        // enabled, the edit and delete items are left unchanged.
        if (menu != null
                && !MeltaVex2.FLOATING_ACTION_BUTTON_IS_ENABLED) {
            // The delete item follows the same visibility as edit.
            MenuItem edit =
                    menu.findItem(R.id.action_edit_filecard);

            edit.setVisible(visible);
            menu.findItem(R.id.action_delete_filecard).setVisible(visible);
        }
    }

    /**
     * Check if Favourite button in action bar should be coloured favourite or not.
     * switchFavouriteButtonVisibility is called when in
     * {@link BYFilecardSlidePageFragment#setMenuVisibility} when the current
     * visible fragment changes. Depending whether other filecard is favoured.
     *
     * @param fileCardId
     */
    public void switchFavouriteButtonVisibility (long fileCardId) {

        // The menu is null until onCreateOptionsMenu has run; before that, the call changes
        // nothing.
        if (menu != null) {

            int drawableId = isFilecardFavoured(fileCardId)
                    ? R.drawable.ic_action_star_filled
                    : R.drawable.ic_action_star;
            MenuItem favourite =
                    menu.findItem(R.id.action_favourite);
            favourite.setIcon(ContextCompat.getDrawable(this, drawableId));
        }
    }

    @Override
    public void onComplete(BYFilecard filecard) {
        //this function is called when html content is loaded in webview
        //then resets the media (audio, video) of the filecard
        BYMediaManager mediaManager = new BYMediaManager();
        // Resets each media file attached to the loaded card, looked up by file name.
        for (BYMedia media : MeltaVex2.dataManager().getMediaDAO().loadMedias(filecard)) {
            mediaManager.reset(media.getFilename());
        }
    }

    /**
     * Reads the favourite state from the user data DAO, the same store that favouriteFilecard
     * writes.
     */
    public static boolean isFilecardFavoured(long fileCardId) {
        return MeltaVex2.dataManager().getFilecardUserDataDAO()
                .loadFavouriteByCardId(fileCardId);
    }
}
