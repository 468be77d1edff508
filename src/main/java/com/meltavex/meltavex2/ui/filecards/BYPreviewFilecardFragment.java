/*
 * Shows the preview page of one card in a web view, plus a floating edit button when the card may
 * be edited. newInstance stores the card in the argument bundle, and onCreateView only inflates
 * the layout and looks up the web view and the button. onResume does the real work each time the
 * pane becomes visible. It reloads the card by id, renders it through the inherited
 * loadFilecardPreview, and then either wires the button to open the edit form or hides it. The
 * nested callback interface declares a single hook for a deleted card.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.ui.BYFilecardFragment;
import com.github.clans.fab.FloatingActionButton;

/**
 * Preview pane of the two-pane catalog: the preview page of one card, with an edit button for
 * cards the user may edit.
 */
public class BYPreviewFilecardFragment extends BYFilecardFragment {

    private static final String ARG_FILECARD = "filecard";

    private ScrollableWebView webView;
    private FloatingActionButton fab;

    /**
     * The whole card is serialised into the arguments, but onResume only uses its id from there.
     */
    public static BYPreviewFilecardFragment newInstance(BYFilecard filecard) {
        BYPreviewFilecardFragment fragment = new BYPreviewFilecardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILECARD, filecard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview_filecard, container, false);
        webView = rootView.findViewById(R.id.preview_filecard_webview);
        fab = rootView.findViewById(R.id.preview_filecard_fab_edit);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloaded, so that an edit made meanwhile shows
        BYFilecard argument = (BYFilecard) getArguments().getSerializable(ARG_FILECARD);
        final BYFilecard filecard = MeltaVex2.dataManager().getFilecardDAO()
                .loadFilecardForId(argument.getFilecardId());
        // When the id no longer loads, nothing is rendered and the button keeps whatever state it
        // had before.
        if (filecard == null) {
            return;
        }
        loadFilecardPreview(webView, filecard);

        // The button appears only when all three hold: the card is not marked non-editable,
        // content creation is built in, and the user lacks the SAFE_SYNC right.
        if (!BYPreviewFilecardActivity.isNotEditableFilecard(filecard.getFilecardId())
                && BuildConfig.ENABLE_CREATE_CONTENT
                && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC)) {
            // The web view is handed the button only in this branch; the other branch passes null.
            webView.setFAB(fab);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras come from the freshly loaded card captured above, not from the
                    // serialised argument.
                    Intent intent = new Intent(getActivity(), BYFilecardWebviewFormActivity.class);
                    intent.putExtra("parentLesson", filecard.getLessonId());
                    intent.putExtra("filecardId", filecard.getFilecardId());
                    startActivity(intent);
                }
            });
        } else {
            webView.setFAB(null);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Told when the shown card was deleted.
     */
    public interface BYPreviewFilecardFragmentCallback {
        void onDeleteFilecard();
    }
}
