/*
 * Shows a bitmap decoded from a file path and closes when the image is tapped. The path is set
 * before showing and kept across recreation through the saved state.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.meltavex2.R;

/**
 * Shows an image file of a filecard full width. A tap anywhere closes it.
 */
public class BYImageDialog extends BYAlertDialog {

    /**
     * Prefixed with the class name so the key cannot clash with keys the base class puts into the
     * same bundle.
     */
    private static final String KEY_IMAGE_PATH = BYImageDialog.class.getSimpleName() + "_imagePath";

    private String imagePath;

    public BYImageDialog() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On recreation the path comes back from the state saved below. A fresh dialog keeps the
        // value given to setImagePath.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGE_PATH))
            this.imagePath = savedInstanceState.getString(KEY_IMAGE_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setCustomView(R.layout.dialog_image, new BYViewStubHandler() {

            @Override
            public void onPostInflation(View dialogView) {
                final ImageView imageView = dialogView.findViewById(R.id.image_dialog_imageview);
                // The file is decoded on the UI thread each time the view is created.
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                // leaves the view without a bitmap.
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stored even when null; onCreate only checks that the key exists, so a null path is
        // restored as null.
        outState.putString(KEY_IMAGE_PATH, this.imagePath);
    }

    public void setImagePath(final String imagePath) {
        // Must be called before the view is created, because the path is read when the image is
        // decoded.
        this.imagePath = imagePath;
    }
}
