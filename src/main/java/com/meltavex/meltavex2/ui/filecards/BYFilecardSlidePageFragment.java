/*
 * Renders one page of the file card preview pager. The page number from the fragment arguments
 * indexes the activity's static list of card ids. On every resume the card is loaded from the DAO,
 * rendered into the scrollable WebView by a vocab or regular preview HTML builder, and wired to
 * JavaScript bridges. The host activity must implement both callback interfaces: one for edit
 * clicks and one for page-load completion. When the pager makes this page current,
 * setMenuVisibility updates the host's menu, pauses the previous page's audio and stores this page
 * as the activity's static currentFragment.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYFilecardFragment;
import com.meltavex.meltavex2.ui.BYWebView;
import com.meltavex.meltavex2.ui.BYWebViewActivity;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardPreview;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.html.vocab.BYHTMLBuilderVocabPreview;
import com.github.clans.fab.FloatingActionButton;

import java.util.List;

/**
 * Page Fragment for Preview Filecard
 */
public class BYFilecardSlidePageFragment extends Fragment {

    /**
     * Index into BYPreviewFilecardActivity.listOfFilecardId, read from the arguments in onCreate.
     */
    private int mPageNumber;
    private BYFilecardSlidePageFragmentCallback mCallback;
    private BYOnCompleteListener mOnCompleteListener;

    /**
     * Not private because the activity reaches it through currentFragment to pause audio, run
     * script and change text zoom.
     */
    protected BYFilecardFragment.ScrollableWebView webView;
    private BYFilecard filecard;

    // Html Builder and Fab button
    private BYHTMLBuilderFilecard htmlBuilder;
    private FloatingActionButton fab;


    /**
     * The page number goes into the arguments rather than a field, so a fragment recreated by the
     * state pager adapter still knows its page.
     */
    public static BYFilecardSlidePageFragment create (int pageNumber){
        BYFilecardSlidePageFragment fragment = new BYFilecardSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return  fragment;
    }

    public static final String ARG_PAGE = "page";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by create(); without arguments this throws a
        // NullPointerException.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.contentview_fragment_screen_slide_page, container, false);
        
        webView = rootView.findViewById(R.id.fragment_info_webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        fab = rootView.findViewById(R.id.fab_edit);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the page on every resume makes it show edits made in the form activity after
        // returning.
        loadFileCardToWebview();
    }

    private void loadFileCardToWebview() {

        // Clears the previous page before the card is rendered again.
        webView.loadUrl("about:blank");

        BYJavaScriptInterface bridge = new BYJavaScriptInterface(getContext());

        // Depends on the activity having filled the static id list before any page is resumed.
        int filecardID = BYPreviewFilecardActivity.listOfFilecardId.get(mPageNumber);
        filecard = MeltaVex2.dataManager().getFilecardDAO()
                .loadFilecardForId(filecardID);

        // Vocab cards get the vocab preview builder; every other card uses the generic preview
        // builder.
        if (filecard.isVocabCard()) {
            htmlBuilder = new BYHTMLBuilderVocabPreview(getContext(), bridge);
        } else {
            htmlBuilder = new BYHTMLBuilderFilecardPreview(getContext(), bridge);
        }

        // if multiple choice, load choice items as well for display when editing the filecard to find out which of them are correct
        if (filecard instanceof BYFilecardMultipleChoice) {
            BYFilecardMultipleChoice filecardChoice = (BYFilecardMultipleChoice) filecard;
            List<BYChoice> choices =
                    MeltaVex2.dataManager().getFilecardDAO().loadChoices(filecardChoice);

            // With an empty choice list, neither the card nor the bridge is touched.
            if (choices.size() > 0) {
                filecardChoice.setChoices(choices);
                bridge.setNumberOfChoices(choices.size());
                // For choices [wrong, right, right] the bridge gets 3 choices, then
                // selectChoice(1, true) and selectChoice(2, true).
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).isRight()) {
                        bridge.selectChoice(i, true);
                    }
                }
            }
            filecard = filecardChoice;
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setJavaScriptEnabled(true);
        // These bridge names are the identifiers the page script uses to call back into Java.
        webView.addJavascriptInterface(bridge, "BYJavaScriptInterface");
        // A fresh activity instance is exposed here; its changeTextSize and saveTextSize only use
        // static state and the application context, so they work without being attached.
        webView.addJavascriptInterface(new BYPreviewFilecardActivity(), "CurrentActivity");

        // The edit FAB is shown only if the card is editable, the build allows creating content
        // and the user lacks the SAFE_SYNC right; otherwise it keeps its layout visibility.
        if (!BYPreviewFilecardActivity.isNotEditableFilecard(filecard.getFilecardId())
                && BuildConfig.ENABLE_CREATE_CONTENT
                && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC)) {
            webView.setFAB(fab);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onEditClicked();
                }
            });
        }

        // Applies the zoom percentage stored by saveTextSize, so every page opens at the same text
        // size.
        webView.getSettings().setTextZoom(new SharedPreferencesUtil(getContext()).getFilecardZoom());
        BYWebViewActivity.loadContentToWebview(webView, filecard, htmlBuilder, "preview");
        
        // After each page load the host's onComplete receives the card shown here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mOnCompleteListener.onComplete(filecard);
            }
        });
    }

    /**
     * Used by the activity to map the visible page to its card id.
     */
    public int getPageNumber(){
        return mPageNumber;
    }

    // When swiping between pages. Method might get called many times, not only called when
    // changing the pages from slide to slide.
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // If this view is available
        if (menuVisible) {
            // If the Webview is available
            if (webView != null) {

                /* Refresh the Webview Scrollable properties by calling the onScrollChanged method
                 * of the custom WebView with its current scroll position.
                */
                webView.onScrollChanged(webView.getScrollX(), webView.getScrollY(),
                        webView.getScrollX(), webView.getScrollY());

                // When switching to a page with a not editable filecard (shared, cloze, vocab)
                // the Edit Button will be hidden
                BYPreviewFilecardActivity previewFilecardActivity =
                        (BYPreviewFilecardActivity) getActivity();
                if (BYPreviewFilecardActivity
                        .isNotEditableFilecard(filecard.getFilecardId())) {
                    previewFilecardActivity
                            .switchEditDeleteButtonVisibility(false);
                } else {
                    previewFilecardActivity
                            .switchEditDeleteButtonVisibility(true);
                }
                previewFilecardActivity
                        .switchFavouriteButtonVisibility(filecard.getFilecardId());
            }

            // When leaving a page with an audio file, the audio of the previous page is paused.
            if (BYPreviewFilecardActivity.currentFragment != null) {
                // Pauses the audio of the previously current page before this page replaces it as
                // currentFragment.
                if (BYPreviewFilecardActivity.currentFragment.webView != null) {
                    BYWebView.pauseAudio(BYPreviewFilecardActivity.currentFragment.webView);
                }
            }
            // Keep track of this current fragment
            BYPreviewFilecardActivity.currentFragment = this;
        }

    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the preview tour only after the view exists, so the tour can find its target
        // views.
        startFileCardSlidePageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the edit callback; otherwise this cast throws
        // ClassCastException.
        mCallback = (BYFilecardSlidePageFragmentCallback) context;

        // Sets the load-completion listener here; the Activity overload below handles it
        // separately for older platforms.
        if(context instanceof Activity) {
            this.mOnCompleteListener = (BYFilecardSlidePageFragment.BYOnCompleteListener) context;
        }
    }

    /**
     * For API <23. See {@link BYFilecardSlidePageFragment#onAttach(Context)}
     * @param activity
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Limited to platforms below M, where the cast failure is rethrown with a message naming
        // the missing interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                this.mOnCompleteListener = (BYFilecardSlidePageFragment.BYOnCompleteListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement BYOnCompleteListener");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whichever page is stored as currentFragment, which may not be this one.
        BYWebView.pauseAudio(BYPreviewFilecardActivity.currentFragment.webView);

    }

    /**
     * Implemented by the host activity to open the edit form for the visible card.
     */
    public interface BYFilecardSlidePageFragmentCallback {
        void onEditClicked();
    }

    /**
     * Implemented by the host activity and called when the card's page has finished loading.
     */
    public interface BYOnCompleteListener {
        void onComplete(BYFilecard filecard);
    }

    void startFileCardSlidePageFragment() {
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // Defaults to true, so the tour counts as running until something stores false under this
        // key.
        boolean introTourRunning = prefs.getBoolean("introTourRunning", true);

        // The tour starts only when both build flags are on and the tour is still marked as
        // running.
        if(BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && introTourRunning) {
            BYTourGuide.getInstance().startFilecardPreviewTour(getActivity());
        }
    }

}
