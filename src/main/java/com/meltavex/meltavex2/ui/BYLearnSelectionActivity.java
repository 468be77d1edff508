/*
 * Lets the user choose a category and a set of lessons for each learn method, then starts a
 * learning session. The activity shows one tab per entry of the home tab title array. Each tab
 * holds a BYLearnSelectionFragment whose tab position is used as its learn method id. Each
 * fragment fills a spinner with the non-empty categories, builds a tree of the chosen category's
 * lessons, saves every selection change and shows the card count on its start button. Starting a
 * session passes a chain of checks in the fragment, then goes through the activity, which may show
 * an interstitial ad before it launches BYLearningActivity. Lesson success percentages are cached
 * in a static map keyed by learn method id and lesson id, and the map is kept across recreation
 * through the saved instance state.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.BYFirebaseRemoteConfig;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.list.BYTreeItem;
import com.meltavex.meltavex2.ui.util.CenteredImageSpan;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class BYLearnSelectionActivity extends BYAbstractActivity {

    /**
     * Intent extra key for a BYCategory to preselect. A fragment removes the extra after reading
     * it, so it is applied only once.
     */
    public final static String LEARN_METHOD_PRE_SELECTION = "Learnmethodpreselection";
    private static final String TAG = "BYLearnSelectionAct";

    /**
     * These ids equal tab positions: the fragment at position n gets learn method id n. onCreate
     * seeds the cache with exactly these three ids.
     */
    public final static Integer POWER_LEARN_METHOD_ID = 0;
    public final static Integer LONG_TERM_LEARN_METHOD_ID = 1;
    public final static Integer EXAM_LEARN_METHOD_ID = 2;
    public static final String LEARN_METHOD_ID_LESSON_ID_PERCENT_MAP = "LESSONID_PERCENT_MAP";

    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private BYFirebaseRemoteConfig mFirebaseRemoteConfig;
    private InterstitialAd mInterstitialAd;

    /**
     * Outer key is the learn method id and inner key is the lesson id, with a success percentage
     * as the value. All fragments share this map. loadSubLesson calls get(learnMethodId) without a
     * null check, so every learn method id used by a fragment needs an inner map here.
     */
    private static HashMap<Integer, HashMap<Long, Integer>> learnMethodToLessonIdToPercent;

    @Override
    protected void onSaveInstanceState(final Bundle out) {
        // Stored under the key that onCreate reads back. The nested HashMaps are Serializable, so
        // the whole cache fits in the Bundle.
        out.putSerializable(LEARN_METHOD_ID_LESSON_ID_PERCENT_MAP, learnMethodToLessonIdToPercent);

        super.onSaveInstanceState(out);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_learn_selection;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring, the static map is replaced with the saved copy. On a fresh start, one
        // empty inner map is created for each learn method id.
        if (savedInstanceState != null) {
            learnMethodToLessonIdToPercent = (HashMap<Integer, HashMap<Long, Integer>>) savedInstanceState.getSerializable(LEARN_METHOD_ID_LESSON_ID_PERCENT_MAP);
        } else {
            learnMethodToLessonIdToPercent = new HashMap<>();
            learnMethodToLessonIdToPercent.put(POWER_LEARN_METHOD_ID, new HashMap<>());
            learnMethodToLessonIdToPercent.put(LONG_TERM_LEARN_METHOD_ID, new HashMap<>());
            learnMethodToLessonIdToPercent.put(EXAM_LEARN_METHOD_ID, new HashMap<>());
        }

        ButterKnife.bind(this);

        // When there are no active cards, the dialog's callback finishes the activity. The setup
        // below still runs in the meantime, because nothing returns here.
        if (MeltaVex2.dataManager().getFilecardDAO().loadActiveCardCount() < 1) {
            final Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() {
                    finish();
                    return null;
                }
            };
            BYDialogCreator.getInstance(BYLearnSelectionActivity.this).noCardsInDatabase(callable);
        }

        final SectionsPagerAdapter mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        startFileCardSlidePageFragmentTutorial();

        // init ad
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = MeltaVex2.getFirebaseRemoteConfig();
        }

        // The interstitial is loaded only when the build enables ads, remote config enables the
        // pre-learning ad, and the user holds neither ad-free right. Otherwise mInterstitialAd
        // stays null and showInterstitial starts learning directly.
        if (BuildConfig.ENABLE_AD && mFirebaseRemoteConfig.adEnablePreLearning()
                && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE)
                && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE_MOBILE)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // In non-release builds, the request is rebuilt with test devices. One of them is the
            // hex-encoded MD5 of this device's ANDROID_ID.
            if (Boolean.FALSE.equals(BuildConfig.RELEASE_MODE)) {
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String deviceId = new String(Hex.encodeHex(DigestUtils.md5(android_id)));
                adRequest = new AdRequest.Builder()
                        .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                        .addTestDevice(deviceId).build();
            }

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mFirebaseRemoteConfig.getPreLearningAdId());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Each return from the stopped state rebuilds the activity, so the tabs, lesson trees and
        // card counts reload from the database. The success-rate cache carries over through the
        // saved state.
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the tab of the learn method started last. showInterstitial stores that id under
        // the same key, and the id equals the tab position.
        final int lastActiveLearnmethod = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine");
        viewPager.setCurrentItem(lastActiveLearnmethod);
    }

    /**
     * This is the only launch path for a learning session shown here. It first saves the learn
     * method id so onResume can return to the same tab, then starts BYLearningActivity.
     */
    private void showInterstitial(final Integer learnMethodId) {
        final Intent intent = new Intent(this, BYLearningActivity.class);

        MeltaVex2.dataManager().getSettingsDAO().saveValue(learnMethodId.intValue(), "current_learnengine");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // The listener is set just before show, so the activity starts only after the user
            // closes the ad. If no ad is loaded, the else branch starts it immediately.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(intent);
                }
            });

            mInterstitialAd.show();
        } else {
            startActivity(intent);
        }
    }

    void startFileCardSlidePageFragmentTutorial() {
        final SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // The flag defaults to true, so the tour runs until something stores false under this key.
        final boolean isIntroTourRunning = prefs.getBoolean("introTourRunning", true);

        if (BuildConfig.SHOW_INTRO_TOUR && isIntroTourRunning) {
            BYTourGuide.getInstance().startLearnSelectionTour(this);
        }
    }

    /**
     * Both the tab count and the tab titles come from the same string array. Each position is
     * passed on as the fragment's learn method id.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return BYLearnSelectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.home_tab_titles).length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getResources().getStringArray(R.array.home_tab_titles)[position];
        }
    }

    /**
     * One tab's page, bound to a single learn method id. Its state is the chosen category, the
     * selected lesson ids, the lesson tree and the favourite-only flag.
     */
    public static class BYLearnSelectionFragment extends Fragment {

        private static final String INTENT_PAYLOAD_LEARNMETHOD_ID = "learnmethod_id";
        /**
         * Indentation in dp that addPadding applies to tree levels 2 through
         * MAX_INDENTATION_LEVEL.
         */
        public static final int PADDING = 20;
        public static final int MAX_INDENTATION_LEVEL = 5;

        @BindView(R.id.category_spinner)
        AppCompatSpinner spinner;
        @BindView(R.id.treeview_container)
        ViewGroup containerView;
        @BindView(R.id.btn_start_learning)
        Button startLearning;

        /**
         * Replaced by buildTreeView and changed by clicks. updateLearnSelection writes the same
         * list instance into the learn selection.
         */
        private List<Long> selectedLessonIds = new ArrayList<>();
        private List<BYCategory> categories;
        private BYCategory category;
        private AndroidTreeView treeView;
        private int learnMethodId;
        private int currentLevel = 0;
        private boolean favouriteModeActivated = false;

        public static BYLearnSelectionFragment newInstance(final int id) {
            final BYLearnSelectionFragment fragment = new BYLearnSelectionFragment();
            final Bundle args = new Bundle();
            args.putInt(INTENT_PAYLOAD_LEARNMETHOD_ID, id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_bylearn_method, container, false);

            ButterKnife.bind(this, rootView);

            setHasOptionsMenu(true);

            // newInstance stores an int. getSerializable returns it boxed as an Integer, which is
            // unboxed here.
            learnMethodId = (Integer) getArguments().getSerializable(INTENT_PAYLOAD_LEARNMETHOD_ID);

            // Only non-empty categories are listed. A preselected or last-learned category outside
            // this list gets index -1 in initializeSpinner.
            categories = MeltaVex2.dataManager().getCategoryDAO().loadNotEmptyCategories();
            LearnMethodSpinAdapter adapter = new LearnMethodSpinAdapter(getContext(), R.layout.categories_spinner_item, categories);
            adapter.setDropDownViewResource(R.layout.categories_spinner_item_dropdown);
            spinner.setAdapter(adapter);

            // initializeSpinner sets category before the listener is attached. When the spinner
            // later reports its initial selection, onItemSelected finds the same category and does
            // not rebuild the tree.
            initializeSpinner();
            spinner.setOnItemSelectedListener(new OnSpinnerSelectedListener());

            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            // Load the menu items for this fragment
            inflater.inflate(R.menu.menu_learnselection, menu);
            // The favourite item reflects the in-memory flag, and the other two reflect stored
            // settings. The twisted item is checked when its stored value is 0, which matches
            // onOptionsItemSelected saving 0 for checked.
            MenuItem favourite = menu.findItem(R.id.menu_favourite);
            initializeMenuItem(favourite, favouriteModeActivated);
            initializeMenuItem(menu.findItem(R.id.menu_always_show_crib),
                    MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("always_show_crib") == 1);
            initializeMenuItem(menu.findItem(R.id.menu_learning_twisted),
                    MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("twist_question_answer") == 0);

        }

        /**
         * Sets the check state and keeps the item in the overflow menu. Only the favourite item
         * gets a title with a star image.
         */
        private void initializeMenuItem(@NonNull MenuItem menuItem, boolean switchable) {
            menuItem.setChecked(switchable);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menuItem.setActionView(new View(getContext()));
            if (menuItem.getItemId() == R.id.menu_favourite) {
                SpannableString spanFav = getSpannableStringFavourite(
                        getString(R.string.favourite_span), R.color.selected_text);
                menuItem.setTitle(spanFav);
            }

            menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return false;
                }
            });
        }

        /**
         * Replaces the first '@' in spanFav with a tinted star drawable. The text must contain
         * '@', because indexOf returns -1 otherwise and the span range -1 to 0 is invalid.
         */
        private SpannableString getSpannableStringFavourite(String spanFav, int colorText) {
            Drawable heart = getResources().getDrawable(R.drawable.ic_action_star_filled);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            heart.mutate().setColorFilter(getResources().getColor(R.color.fav_icon), PorterDuff.Mode.MULTIPLY);
            heart.setBounds(0, 0, heart.getIntrinsicWidth(), heart.getIntrinsicHeight());
            CenteredImageSpan spanHeart = new CenteredImageSpan(heart);
            int at = spanFav.indexOf('@');
            SpannableString spannableString = new SpannableString(spanFav);
            spannableString.setSpan(spanHeart, at, at+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The check state is flipped before the switch, so isChecked below reads the new
            // state. For example, checking the crib item saves 1.
            item.setChecked(!item.isChecked());
            switch (item.getItemId()) {
                case R.id.menu_always_show_crib:
                    MeltaVex2.dataManager().getSettingsDAO().saveValue(item.isChecked() ? 1 : 0,
                            "always_show_crib");
                    break;
                case R.id.menu_learning_twisted:
                    MeltaVex2.dataManager().getSettingsDAO().saveValue(item.isChecked() ? 0 : 1,
                            "twist_question_answer");
                    break;
                case R.id.menu_favourite:
                    // The flag flips and the count on the button is refreshed. The menu check mark
                    // was already toggled above.
                    toggleFavouriteMode();
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        public void toggleFavouriteMode() {
            favouriteModeActivated = !favouriteModeActivated;
            countSelectedFilecards();
        }

        @OnClick(R.id.btn_start_learning)
        public void startLearning() {

            final BYLearnSelection learnSelection = MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(category, learnMethodId);
            final BYDialogCreator dialogCreator = BYDialogCreator.getInstance(getActivity());

            // Checks run in this order: a category and a minimum level, then a saved non-empty
            // selection, then a non-zero card count from the initialised controller. Last, the
            // power method alone needs a minimum card count.
            if (category == null || currentLevel < BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
                dialogCreator.createSelectLessonDialog();
            } else if (learnSelection == null || learnSelection.getLessonIds().isEmpty()) {
                dialogCreator.createNoLearnSelection();
            } else {
                final BYLearnController learnController = BYLearnController.getInstance();
                learnController.initLearnController(category, learnMethodId, null, favouriteModeActivated);

                // The dialog shown for zero cards depends on the controller's mode: long-term mode
                // gets the nothing-to-learn dialog, and other modes get the no-cards-in-lesson
                // dialog.
                if (learnController.getInitialNumberOfFilecards() == 0) {
                    if (learnController.isLongTermMemoryMode()) {
                        dialogCreator.createNothingToLearnDialog();
                    } else {
                        dialogCreator.createNoCardsInLessonDialog();
                    }
                } else {
                    final int minimumCardsToLearn = MeltaVex2.applicationContext.getResources().getInteger(R.integer.default_learnmethod_random_filecards_per_session_minimum);
                    // Example: if the minimum were 5 and the power method had 3 cards, the
                    // not-enough-cards dialog is shown. Long-term and exam methods proceed with 3
                    // cards.
                    if (learnMethodId != BYLearnSelectionActivity.POWER_LEARN_METHOD_ID || learnController.getInitialNumberOfFilecards() >= minimumCardsToLearn) {
                        ((BYLearnSelectionActivity) getActivity()).showInterstitial(learnMethodId);
                    } else {
                        dialogCreator.createNotEnoughCardsToLearnDialog();
                    }
                }
            }
        }

        /**
         * Needs category to be set. Reloads the selected ids from statistics and passes them to
         * the node holder class. It then rebuilds the whole tree, swaps it into the container and
         * refreshes the button count.
         */
        private void buildTreeView() {
            selectedLessonIds = MeltaVex2.dataManager().getStatisticsOverviewDAO().loadLessonIdsInSelection(category, learnMethodId);
            BYLearnSelectionNodeHolder.setSelectedLessonIds(selectedLessonIds);
            TreeNode root = TreeNode.root();
            List<BYLesson> lessonList = MeltaVex2.dataManager().getLessonDAO().loadLessonsWithoutMedias(category);
            treeView = new AndroidTreeView(getContext(), root);
            treeView.setDefaultViewHolder(BYLearnSelectionNodeHolder.class);
            treeView.setDefaultNodeClickListener(nodeClickListener);
            // Auto toggle is off, so a tap only selects or deselects. nodeClickListener decides
            // when a node expands.
            treeView.setUseAutoToggle(false);
            treeView.setDefaultAnimation(false);

            loadSubLesson(root, lessonList);

            containerView.removeAllViews();
            containerView.addView(treeView.getView());
            countSelectedFilecards();
        }

        /**
         * Counts cards in the selected lessons. In long-term mode, the count is replaced by the
         * controller's initial card count. This reinitialises the shared controller for this
         * fragment's category and method as a side effect.
         */
        public void countSelectedFilecards() {
            int nCards = MeltaVex2.dataManager().getStatisticsOverviewDAO().countCardsInLessons(selectedLessonIds, learnMethodId, favouriteModeActivated);
            BYLearnController learnController = BYLearnController.getInstance();
            learnController.initLearnController(category, learnMethodId, null, favouriteModeActivated);
            if (learnController.isLongTermMemoryMode()) {
                nCards = learnController.getInitialNumberOfFilecards();
            }
            if (favouriteModeActivated) {
                // The quantity string picks its plural form from nCards and inserts the number.
                // The favourite text goes through getSpannableStringFavourite, so it must contain
                // '@'.
                String spanFav = getResources().getQuantityString(R.plurals.start_learning_span_fav, nCards, nCards);
                SpannableString spannableString = getSpannableStringFavourite(spanFav, R.color.icons);
                startLearning.setText(spannableString);
            } else {
                String span = getResources().getQuantityString(R.plurals.start_learning_span, nCards, nCards);
                startLearning.setText(span);
            }
        }

        /**
         * A tap toggles the node and its holder and updates the selected ids. For a node with
         * children, selecting it also expands it, and a snackbar offers to give all descendants
         * the same state.
         */
        private final TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(final TreeNode node, final Object value) {
                BYTreeItem item = (BYTreeItem) value;

                node.setSelected(!node.isSelected());
                node.getViewHolder().toggleSelectionMode(node.isSelected());
                addOrRemoveLessonId(item.getLessonId(), node.isSelected());

                final int childSize = node.getChildren().size();

                if (childSize > 0) {
                    if (node.isSelected() && !node.isExpanded()) {
                        treeView.toggleNode(node);
                    }
                    final String apply_for_sublessons = getResources().getQuantityString(R.plurals.apply_for_sublessons, childSize, childSize);

                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.constraintLayout),
                            apply_for_sublessons, Snackbar.LENGTH_LONG).setAction(getString(R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            if (node.isSelected() ^ node.isExpanded()) { // expand only if unexpanded and isSelected or if expanded and unselected
                                treeView.toggleNode(node);
                            }

                            // Cascades recursively. The selection is saved again afterwards,
                            // because the first save below ran before the cascade.
                            selectSubLessons(node, node.isSelected());

                            updateLearnSelection();
                        }
                    });
                    snackbar.show();
                }

                // Saved right away, whether or not the user later accepts the snackbar.
                updateLearnSelection();
            }
        };

        /**
         * Builds the tree depth-first. Each lesson's node is attached to its parent before
         * recursing, so getLevel is correct in addPadding and child nodes can expand their parent.
         * The holder is told whether the lesson has sub-lessons.
         */
        public void loadSubLesson(final TreeNode parent, final List<BYLesson> lessons) {

                for (final BYLesson subLesson : lessons) {

                    final List<BYLesson> subLessons = MeltaVex2.dataManager().getLessonDAO().loadLessons(subLesson, false);

                    // An unselected lesson with a cached value reuses it. This avoids one
                    // statistics query per lesson on each rebuild.
                    int successRate = 0;
                    // reload the success rate if it is not cached yet or the lesson is selected
                    if (learnMethodToLessonIdToPercent.get(learnMethodId).get(subLesson.getLessonId()) == null || selectedLessonIds.contains(subLesson.getLessonId())) {
                        successRate = MeltaVex2.dataManager().getStatisticsOverviewDAO().loadSuccessOfLesson(learnMethodId, subLesson.getLessonId());
                        learnMethodToLessonIdToPercent.get(learnMethodId).put(subLesson.getLessonId(), successRate);
                    } else {
                        successRate = learnMethodToLessonIdToPercent.get(learnMethodId).get(subLesson.getLessonId());
                    }

                    TreeNode current = new TreeNode(new BYTreeItem(category, subLesson, learnMethodId));
                    parent.addChild(current);

                    if (subLessons != null && !subLessons.isEmpty()) {
                        current.setViewHolder(new BYLearnSelectionNodeHolder(getContext(), treeView, true, learnMethodId,
                                successRate));
                        loadSubLesson(current, subLessons);
                    } else {
                        current.setViewHolder(new BYLearnSelectionNodeHolder(getContext(), treeView, false, learnMethodId,
                                successRate));
                    }

                    // if current iLesson is selected and the parent is collapsed then expand
                    if (selectedLessonIds.contains(((BYTreeItem) current.getValue()).getLessonId()) && !parent.isExpanded() && !parent.isRoot()) {
                        // The isExpanded check stops a second selected child from collapsing the
                        // parent again. Direct children of the root never trigger this.
                        treeView.toggleNode(parent);
                    }

                    addPadding(current);
                }
        }

        private void addPadding(final TreeNode node) {
            int level = node.getLevel();
            // Direct children of the root have level 1 and get no indent. Levels 2 to 5 get 20 dp,
            // and level 6 or deeper again gets 0.
            int actual_padding = (level <= MAX_INDENTATION_LEVEL && level > 1) ? PADDING : 0;
            // Converts dp to pixels using the screen density. For example, 20 dp becomes 40 px at
            // density 2.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    actual_padding, getResources().getDisplayMetrics());
            node.getViewHolder().getView().setPadding((int) padding, 0, 0, 0);
        }

        /**
         * Gives every descendant, at any depth, the same selection state, both in its holder and
         * in selectedLessonIds.
         */
        private void selectSubLessons(final TreeNode parent, final boolean selectionMode) {
            for (final TreeNode current : parent.getChildren()) {
                BYTreeItem item = (BYTreeItem) current.getValue();

                current.setSelected(selectionMode);
                current.getViewHolder().toggleSelectionMode(selectionMode);
                addOrRemoveLessonId(item.getLessonId(), selectionMode);

                if (!current.getChildren().isEmpty())
                    selectSubLessons(current, selectionMode);
            }

        }

        /**
         * Adding checks for duplicates. On removal, the long is boxed to a Long, so remove(Object)
         * removes by value rather than by index.
         */
        private void addOrRemoveLessonId(final long lessonId, final boolean selected) {
            if (selected) {
                if (!selectedLessonIds.contains(lessonId)) {
                    selectedLessonIds.add(lessonId);
                }
            } else {
                selectedLessonIds.remove(lessonId);
            }
        }

        /**
         * Marks the stored selection as changed with a millisecond timestamp and replaces its
         * lesson ids with this fragment's list. It persists the selection, refreshes the
         * in-selection statistics and recounts cards.
         */
        public void updateLearnSelection() {
            /* update learnSelection */
            final BYLearnSelection learnSelection = MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(category, learnMethodId);

            learnSelection.setChanged(true);
            learnSelection.setLastModified(new Date().getTime());
            learnSelection.setLessonIds(selectedLessonIds);

            MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(learnSelection);
            MeltaVex2.dataManager().getStatisticsOverviewDAO().updateInSelection();
            countSelectedFilecards();
        }

        /**
         * Picks the category in this order: the intent extra, then the last learned category id
         * (-1 means none), then the first listed category. With no categories at all, category
         * stays null and no tree is built.
         */
        private void initializeSpinner() {
            final BYCategoryDAO categoryDAO = MeltaVex2.dataManager().getCategoryDAO();

            int selectedCategoryIndex = -1;
            final Intent intent = getActivity().getIntent();

            // First check if a category was passed via intent
            if (intent.hasExtra(BYLearnSelectionActivity.LEARN_METHOD_PRE_SELECTION)) {
                category = (BYCategory) intent.getSerializableExtra(BYLearnSelectionActivity.LEARN_METHOD_PRE_SELECTION);
                selectedCategoryIndex = categories.indexOf(category);
                // All tabs share the activity's intent, so only the first fragment to run this
                // uses the extra. Fragments that run later fall back to the last learned category.
                intent.removeExtra(BYLearnSelectionActivity.LEARN_METHOD_PRE_SELECTION);
            } else {
                // Else check if we have a last selected category or fallback to first category
                final Long lastSelectedCategory = categoryDAO.loadLastLearnedCategoryId();

                if (lastSelectedCategory != -1) {
                    category = categoryDAO.loadCategoryForId(lastSelectedCategory);
                    selectedCategoryIndex = categories.indexOf(category);
                }
            }

            // A category missing from the list (index -1) is replaced with the first one, so the
            // spinner and category agree.
            if (selectedCategoryIndex == -1 && !categories.isEmpty()) {
                selectedCategoryIndex = 0;
                category = categories.get(0);
            }

            if (category != null) {
                spinner.setSelection(selectedCategoryIndex);
                buildTreeView();
            }
        }

        /**
         * Rebuilds the tree only when the selected item differs from the current category. This
         * ignores the spinner's report of the selection that initializeSpinner already handled.
         */
        class OnSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (!category.equals(spinner.getSelectedItem())) {
                    category = (BYCategory) spinner.getSelectedItem();
                    buildTreeView();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        }
    }
}
