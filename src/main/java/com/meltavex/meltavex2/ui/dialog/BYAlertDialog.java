package com.meltavex.meltavex2.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltavex.meltavex2.R;

/**
 * Alert dialog built from an optional title, a body (message and/or custom view) and up to three
 * buttons. Each section is made visible only when its content is set. Setters must run before
 * onCreateView, which reads the fields once to build the view. The androidx twin of
 * {@link BYAlertNonFragmentDialog}, shown through the support fragment manager.
 */
public class BYAlertDialog extends DialogFragment {

    private static final String CLASS_PREFIX = BYAlertDialog.class
            .getSimpleName();

    /**
     * Moods choose the title divider color in setTitle; any other value is treated as neutral.
     */
    public static final int MOOD_POSITIVE = 0;
    public static final int MOOD_NEUTRAL = 1;
    public static final int MOOD_NEGATIVE = 2;

    protected static final String KEY_TITLE_TEXT = CLASS_PREFIX + "_titleText";
    private static final String KEY_MESSAGE_TEXT = CLASS_PREFIX
            + "_messageText";
    private static final String KEY_POS_BTN_TEXT = CLASS_PREFIX
            + "_positiveButtonText";
    private static final String KEY_NEUT_BTN_TEXT = CLASS_PREFIX
            + "_neutralButtonText";
    private static final String KEY_NEG_BTN_TEXT = CLASS_PREFIX
            + "_negativeButtonText";
    private static final String KEY_POS_BTN_ID = CLASS_PREFIX
            + "_positiveButtonId";
    private static final String KEY_NEUT_BTN_ID = CLASS_PREFIX
            + "_neutralButtonId";
    private static final String KEY_NEG_BTN_ID = CLASS_PREFIX
            + "_negativeButtonId";
    private static final String KEY_DIVIDER_COLOR = CLASS_PREFIX
            + "_dividerColorRes";
    private static final String KEY_VIEWSTUB = CLASS_PREFIX + "_viewStubRes";
    protected static final String KEY_CANCELABLE = CLASS_PREFIX + "_cancelable";

    protected CharSequence titleText;
    protected CharSequence messageText;
    private CharSequence positiveButtonText;
    private CharSequence neutralButtonText;
    private CharSequence negativeButtonText;

    private String positiveButtonId;
    private String neutralButtonId;
    private String negativeButtonId;
    private BYViewStubHandler viewHandler;
    /**
     * -1 means no divider color and no custom view were chosen; the init methods test for exactly
     * this value.
     */
    private int dividerColorRes = -1;
    private int viewStubRes = -1;


    protected boolean cancelable = true;

    public BYAlertDialog() {
        super();
    }

    /**
     * Only the cancelable flag travels in the arguments; all content comes from the setters.
     */
    public static BYAlertDialog newInstance(final boolean cancelable) {

        BYAlertDialog dialog = new BYAlertDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reads the arguments and, if the {@link DialogFragment} is being
     * recreated, restores the dialog's content from its saved state.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Retaining the instance keeps setter-assigned fields, including the view handler, across
        // configuration changes; the saved state below is read on recreation.
        this.setRetainInstance(true);

        //
        // Get the arguments if any

        final Bundle args = this.getArguments();
        if (args != null) {

            if (args.containsKey(KEY_CANCELABLE))
                this.cancelable = args.getBoolean(KEY_CANCELABLE);

            // This argument holds a string resource id, not text; setTitle also resets the divider
            // to the neutral color.
            if (args.containsKey(KEY_TITLE_TEXT))
                setTitle(getString(args.getInt(KEY_TITLE_TEXT)));
        }

        //
        // Initialize values with saved state

        if (savedInstanceState != null) {

            // Saved values replace whatever the arguments set, so a restored title wins over the
            // argument title, and a missing key resets its field to null.
            this.titleText = savedInstanceState.containsKey(KEY_TITLE_TEXT) ? savedInstanceState
                    .getCharSequence(KEY_TITLE_TEXT) : null;
            this.messageText = savedInstanceState.containsKey(KEY_MESSAGE_TEXT) ? savedInstanceState
                    .getCharSequence(KEY_MESSAGE_TEXT) : null;
            this.positiveButtonText = savedInstanceState
                    .containsKey(KEY_POS_BTN_TEXT) ? savedInstanceState
                    .getCharSequence(KEY_POS_BTN_TEXT) : null;
            this.neutralButtonText = savedInstanceState
                    .containsKey(KEY_NEUT_BTN_TEXT) ? savedInstanceState
                    .getCharSequence(KEY_NEUT_BTN_TEXT) : null;
            this.negativeButtonText = savedInstanceState
                    .containsKey(KEY_NEG_BTN_TEXT) ? savedInstanceState
                    .getCharSequence(KEY_NEG_BTN_TEXT) : null;
            this.positiveButtonId = savedInstanceState
                    .containsKey(KEY_POS_BTN_ID) ? savedInstanceState
                    .getString(KEY_POS_BTN_ID) : null;
            this.neutralButtonId = savedInstanceState
                    .containsKey(KEY_NEUT_BTN_ID) ? savedInstanceState
                    .getString(KEY_NEUT_BTN_ID) : null;
            this.negativeButtonId = savedInstanceState
                    .containsKey(KEY_NEG_BTN_ID) ? savedInstanceState
                    .getString(KEY_NEG_BTN_ID) : null;
            // The -1 defaults restore the "not set" state when a key is absent.
            this.dividerColorRes = savedInstanceState.getInt(KEY_DIVIDER_COLOR,
                    -1);
            this.viewStubRes = savedInstanceState.getInt(KEY_VIEWSTUB, -1);
            this.cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE,
                    true);
        }

        setStyle(STYLE_NO_TITLE, R.style.MeltaVexDialog);
        // The same flag also guards the tap-to-dismiss on the root view.
        setCancelable(this.cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.dialog_alert, container,
                false);
        // Tapping the dialog's background dismisses it only when it is cancelable.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (BYAlertDialog.this.cancelable)
                    BYAlertDialog.this.dismiss();
            }
        });

        // Each init method returns early when its section has no content.
        initHeader(layout);
        initBody(layout);
        initFooter(layout);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Keys mirror those read in onCreate; the view handler is not part of the saved state.
        outState.putCharSequence(KEY_TITLE_TEXT, titleText);
        outState.putCharSequence(KEY_MESSAGE_TEXT, messageText);
        outState.putCharSequence(KEY_POS_BTN_TEXT, positiveButtonText);
        outState.putCharSequence(KEY_NEUT_BTN_TEXT, neutralButtonText);
        outState.putCharSequence(KEY_NEG_BTN_TEXT, negativeButtonText);
        outState.putString(KEY_POS_BTN_ID, positiveButtonId);
        outState.putString(KEY_NEUT_BTN_ID, neutralButtonId);
        outState.putString(KEY_NEG_BTN_ID, negativeButtonId);
        outState.putInt(KEY_DIVIDER_COLOR, dividerColorRes);
        outState.putInt(KEY_VIEWSTUB, viewStubRes);
        outState.putBoolean(KEY_CANCELABLE, cancelable);
    }

    /**
     * Workaround start dialog for IllegalStateException.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // The exception is swallowed, so the dialog may simply not appear, e.g. when the manager
        // has already saved its state.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Workaround close dialog for IllegalStateException.
     */
    @Override
    public void dismiss() {
        try {
            // A failed dismiss is swallowed and leaves the dialog showing.
            super.dismiss();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Also keeps the flag (and the argument) that onCreate applies and the background tap reads,
     * so a call made before show is not undone.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (getArguments() != null)
            getArguments().putBoolean(KEY_CANCELABLE, cancelable);
        super.setCancelable(cancelable);
    }

    /**
     * Keeps a retained dialog from being dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /*
     * +-----------------------+ | Header | +-----------------------+
     */

    private void initHeader(View dialogView) {

        // Without a title the whole header, divider included, stays hidden, so the mood color has
        // no effect.
        if (this.titleText == null)
            return;

        final LinearLayout headerLayout = dialogView
                .findViewById(R.id.dialog_fragment_header_linearlayout);
        headerLayout.setVisibility(View.VISIBLE);

        final FrameLayout divider = dialogView
                .findViewById(R.id.dialog_fragment_header_divider);
        final Resources resources = getActivity().getResources();
        // -1 here means titleText was set without setTitle, e.g. by a subclass through the
        // protected field.
        if (this.dividerColorRes == -1)
            divider.setBackgroundColor(resources.getColor(R.color._MainColor));
        else
            divider.setBackgroundColor(resources.getColor(this.dividerColorRes));

        final TextView title = dialogView
                .findViewById(R.id.dialog_fragment_header_title_textview);
        title.setVisibility(View.VISIBLE);
        title.setText(this.titleText);
    }

    /*
     * +-----------------------+ | Body | +-----------------------+
     */

    private void initBody(View dialogView) {

        // The body shows if either a custom view or a message is set; both may appear, and the
        // custom view is inflated first.
        if (this.viewStubRes == -1 && this.messageText == null)
            return;

        LinearLayout bodyLayout = dialogView
                .findViewById(R.id.dialog_fragment_body_linearlayout);
        bodyLayout.setVisibility(View.VISIBLE);

        if (this.viewStubRes != -1) {

            final ViewStub viewStub = dialogView
                    .findViewById(R.id.dialog_fragment_body_viewstub);
            viewStub.setLayoutResource(this.viewStubRes);
            // A ViewStub can be inflated only once; this runs on the layout freshly inflated by
            // this onCreateView.
            viewStub.inflate();

            // The handler can be null after recreation or when set without one; a no-op keeps the
            // call below unconditional.
            if (this.viewHandler == null)
                this.viewHandler = new BYViewStubHandler() {

                    @Override
                    public void onPostInflation(View inflatedView) {

                    }
                };

            // The handler gets the whole dialog layout, not just the inflated stub, so it can look
            // up any view in the dialog.
            this.viewHandler.onPostInflation(dialogView);
        }

        if (this.messageText != null) {

            TextView message = dialogView
                    .findViewById(R.id.dialog_fragment_body_message);

            // Lets links in a spanned message respond to taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setVisibility(View.VISIBLE);
            message.setText(this.messageText);
        }
    }

    /*
     * +-----------------------+ | Footer | +-----------------------+
     */

    private void initFooter(View dialogView) {

        // With no button text at all, the footer stays hidden.
        if (this.positiveButtonText == null && this.neutralButtonText == null
                && this.negativeButtonText == null)
            return;

        LinearLayout footerLayout = dialogView
                .findViewById(R.id.dialog_fragment_footer_linearlayout);
        footerLayout.setVisibility(View.VISIBLE);

        if (this.positiveButtonText != null) {

            final Button positive = dialogView
                    .findViewById(R.id.dialog_fragment_footer_positive_button);
            positive.setVisibility(View.VISIBLE);
            positive.setText(this.positiveButtonText);
            positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The id is read at click time, so a later setter call changes the reported id
                    // but not the label.
                    performPositiveOnClick(BYAlertDialog.this.positiveButtonId);
                }
            });
        }

        if (this.neutralButtonText != null) {

            final Button neutral = dialogView
                    .findViewById(R.id.dialog_fragment_footer_neutral_button);
            neutral.setVisibility(View.VISIBLE);
            neutral.setText(this.neutralButtonText);
            neutral.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    performNeutralOnClick(BYAlertDialog.this.neutralButtonId);
                }
            });
        }

        if (this.negativeButtonText != null) {

            final Button negative = dialogView
                    .findViewById(R.id.dialog_fragment_footer_negative_button);
            negative.setVisibility(View.VISIBLE);
            negative.setText(this.negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    performNegativeOnClick(BYAlertDialog.this.negativeButtonId);
                }
            });
        }
    }

    /**
     * Per-button hooks for subclasses; by default all three behave the same.
     */
    protected void performPositiveOnClick(final String id) {

        performOnClick(id);
    }

    protected void performNeutralOnClick(final String id) {

        performOnClick(id);
    }

    protected void performNegativeOnClick(final String id) {

        performOnClick(id);
    }

    /**
     * Notifies the activity only if it implements BYDialogEventReceiver and the button has an id.
     * The dialog is dismissed in every case, cancelable or not.
     */
    protected void performOnClick(final String id) {
        notifyEventReceiver(id);

        this.dismiss();
    }

    protected void notifyEventReceiver(final String id) {
        if (getActivity() instanceof BYDialogEventReceiver) {
            if (id != null) {
                ((BYDialogEventReceiver) getActivity()).onButtonClick(id);
            }
        }
    }

    /*
     * +-----------------------+ | Setter | +-----------------------+
     */

    public void setTitle(final CharSequence title) {
        setTitle(title, MOOD_NEUTRAL);
    }

    public void setTitle(final CharSequence title, final int mood) {

        this.titleText = title;

        switch (mood) {
            case MOOD_POSITIVE:
                this.dividerColorRes = R.color.dialog_divider_positive_mood_color;
                break;

            case MOOD_NEGATIVE:
                this.dividerColorRes = R.color.dialog_divider_negative_mood_color;
                break;

            default:
                this.dividerColorRes = R.color.dialog_divider_neutral_mood_color;
        }
    }

    public void setCustomView(final int viewstubRes) {
        setCustomView(viewstubRes, null);
    }

    /**
     * A null handler replaces an earlier one, and onPostInflation then does nothing.
     */
    public void setCustomView(final int viewstubRes, final BYViewStubHandler handler) {

        this.viewStubRes = viewstubRes;
        this.viewHandler = handler;
    }

    public void setMessage(final CharSequence message) {
        this.messageText = message;
    }

    public void setPositiveButton(final CharSequence text) {
        setPositiveButton(text, null);
    }

    /**
     * A null id makes the click dismiss without notifying the activity.
     */
    public void setPositiveButton(final CharSequence text, final String id) {
        this.positiveButtonText = text;
        this.positiveButtonId = id;

    }

    public void setNeutralButton(final CharSequence text) {
        setNeutralButton(text, null);
    }

    public void setNeutralButton(final CharSequence text, final String id) {

        this.neutralButtonText = text;
        this.neutralButtonId = id;
    }

    public void setNegativeButton(final CharSequence text) {
        setNegativeButton(text, null);
    }

    public void setNegativeButton(final CharSequence text, final String id) {

        this.negativeButtonText = text;
        this.negativeButtonId = id;
    }

    /*
     * +-----------------------+ | Callback | +-----------------------+
     */

    public interface BYViewStubHandler {
        /**
         * Called after the custom view is inflated, with the dialog's root layout rather than the
         * inflated view.
         */
        void onPostInflation(final View dialogView);
    }
}
