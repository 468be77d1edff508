package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardPreview;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.html.vocab.BYHTMLBuilderVocabPreview;
import com.github.clans.fab.FloatingActionButton;

import java.util.List;

/**
 * Base of the fragments that show one filecard's preview page in a ScrollableWebView.
 */
public abstract class BYFilecardFragment extends Fragment {

    /**
     * Shows the preview page of the card: question and answer, multiple choice cards with their
     * right choices ticked.
     */
    protected void loadFilecardPreview(WebView webView, BYFilecard filecard) {
        BYJavaScriptInterface bridge = new BYJavaScriptInterface(getContext());
        if (filecard instanceof BYFilecardMultipleChoice) {
            BYFilecardMultipleChoice multipleChoice = (BYFilecardMultipleChoice) filecard;
            List<BYChoice> choices = MeltaVex2.dataManager().getFilecardDAO().loadChoices(multipleChoice);
            multipleChoice.setChoices(choices);
            bridge.setNumberOfChoices(choices.size());
            for (int i = 0; i < choices.size(); i++) {
                bridge.selectChoice(i, choices.get(i).isRight());
            }
        }
        BYHTMLBuilderFilecard htmlBuilder = filecard.isVocabCard()
                ? new BYHTMLBuilderVocabPreview(getContext(), bridge)
                : new BYHTMLBuilderFilecardPreview(getContext(), bridge);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "BYJavaScriptInterface");
        webView.getSettings().setTextZoom(new SharedPreferencesUtil(getContext()).getFilecardZoom());
        BYWebViewActivity.loadContentToWebview(webView, filecard, htmlBuilder,
                BYWebViewActivity.BODY_STYLE_CLASS_PREVIEW);
    }

    /**
     * Told when the user moves to another card of the lesson.
     */
    public interface BYFilecardFragmentCallback {
        void onPageSelected(int selectedPageIndex);
    }

    /**
     * WebView that hides its floating action button while the page is scrolled down and shows it
     * again when scrolled up (or when asked to refresh with an unchanged position).
     */
    public static class ScrollableWebView extends WebView {

        private FloatingActionButton fab;

        public ScrollableWebView(Context context) {
            super(context);
        }

        public ScrollableWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFAB(FloatingActionButton fab) {
            this.fab = fab;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (fab == null) {
                return;
            }
            if (t > oldt) {
                fab.hide(true);
            } else {
                fab.show(true);
            }
        }
    }
}
