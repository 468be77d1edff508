/*
 * Plays one media item in a VideoView while a spinner dialog is shown. The item comes either from
 * a "videoUrl" extra or from BYMediaManager by the "name" extra. onCreate registers this activity
 * as the error and prepared listener, then calls loadMedia, whose AsyncTask resolves a Uri off the
 * main thread. On the main thread it sets the Uri as the data source and seeks to a restored
 * position. VideoView then calls onPrepared, which dismisses the spinner and starts playback, or
 * onError, which swaps the spinner for an error dialog. The position is kept in
 * onPause/onSaveInstanceState and put back by restoreMediaView, and every exit path resets the
 * media manager entry for mediaName.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.exceptions.BYMediaPlayerException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The activity is its own VideoView listener, so the prepared/error callbacks share the dialog and
 * playback state kept in the fields below.
 */
public class BYMediaPlayActivity extends BYAbstractActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * These static fields are shared across instances; mediaName is the key handed to
     * BYMediaManager for both getURI and reset.
     */
    public static String mediaName = "";
    public static String videoUrl = "";
    /**
     * Keeps the bundle from the latest onCreate so the AsyncTask's onPostExecute can restore from
     * it later; it is null on a first launch.
     */
    public static Bundle savedInstanceState;

    /**
     * Guards the writes of mediaView, savedInstanceState and mediaName in onCreate.
     */
    private static final Object lock = new Object();

    private ProgressDialog progressdialog;

    private VideoView mediaView = null;

    private boolean isVideo = false;

    /**
     * Position in milliseconds, captured in onPause and used by restoreMediaView(null) on the next
     * onResume.
     */
    private int posOfMedia = 0;

    /**
     * Starts true, so a first launch plays as soon as the media is prepared; only a saved bundle
     * can turn it off.
     */
    private boolean isPlaying = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        synchronized (lock) {
            this.mediaView = findViewById(R.id.VideoView);
            BYMediaPlayActivity.savedInstanceState = savedInstanceState;
        }

        //show waiting dialog
        progressdialog = new BYProgressDialog(this, " Media Loading...", true, ProgressDialog.STYLE_SPINNER);
        progressdialog.show();

        //get required params
        Bundle extras = getIntent().getExtras();
        // Without extras or a "name" key, onCreate returns before listeners are set or media is
        // loaded, leaving the spinner up until onDestroy dismisses it.
        if (extras != null) {
            if (extras.containsKey("name")) {
                synchronized (lock) {
                    mediaName = extras.getString("name");
                }

                //is it a video from a URL?
                if (extras.containsKey("videoUrl")) {
                    // With a URL the background task only parses it; otherwise the media manager
                    // resolves mediaName.
                    videoUrl = extras.getString("videoUrl");
                    isVideo = true;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // set media controller
        MediaController mediaController = new MediaController(this);

        mediaController.setAnchorView(mediaView);
        mediaView.setMediaController(mediaController);

        mediaView.setOnErrorListener(this);
        mediaView.setOnPreparedListener(this);


        // This controller replaces the one set just above, so its back-key handling is what the
        // VideoView uses.
        mediaView.setMediaController(new MediaController(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // It matches on the key code alone, so both press and release of Back reach this
                // branch; finish() is overridden to reset as well, so this path resets mediaName
                // twice.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    BYMediaManager.getInstance().reset(mediaName);
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        });

        // Loading starts only after the listeners are registered, so the data source it sets
        // always reports to onPrepared or onError.
        loadMedia();

    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_media;
    }


    @Override
    public void onResume() {


        // Seeks to the position kept by onPause; on the first resume posOfMedia is still 0.
        restoreMediaView(null);
        super.onResume();

    }

    @Override
    public void onPause() {

        // Records where playback was so onResume can seek back to it.
        posOfMedia = mediaView.getCurrentPosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still up when the screen goes would leak its window.
        if (progressdialog != null) {
            progressdialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Loads the Media from the video URL or through the media manager.
     */
    private void loadMedia() {
        // Resolves the Uri in the background and hands it to onPostExecute on the main thread,
        // which either starts loading the view or shows the matching error dialog.
        new AsyncTask<Void, Void, Uri>() {

            // Set in the background, read in onPostExecute, which picks the dialog from it.
            private boolean fileNotFound = false;

            @Override
            protected Uri doInBackground(Void... voids) {
                try {
                    if (isVideo) {
                        return Uri.parse(videoUrl);
                    } else {
                        return BYMediaManager.getInstance().getURI(mediaName);
                    }

                } catch (InterruptedException e) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                } catch (ExecutionException e) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                } catch (FileNotFoundException e) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                    fileNotFound = true;

                } catch (BYMediaPlayerException e) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                }

                // Every failure ends here as null. onPostExecute then replaces the loading dialog
                // with an error dialog on the main thread.
                return null;
            }

            @Override
            protected void onPostExecute(Uri mediaUri) {
                // A null Uri means doInBackground failed; fileNotFound picks between the not-found
                // dialog and the generic failure dialog.
                if (mediaUri == null) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, "MediaUri should not be null");
                    if (fileNotFound) {
                        createDialogFileNotFound();
                    } else {
                        createDialogMediaPlayFailed();
                    }
                    return;
                }
                try {
                    setDataSource(mediaUri);
                    // Runs after the URI is set so the seek applies to the new media; with a null
                    // bundle it falls back to posOfMedia.
                    restoreMediaView(savedInstanceState);
                } catch (BYMediaPlayerException e) {
                    BYLogger.log(this.getClass().getName(),
                            BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                    createDialogMediaPlayFailed();
                }
            }
        }.execute();
    }

    /**
     * A bundle overrides both position and play state: pos=42000 with isPlaying=false seeks to 42
     * s, and onPrepared then leaves it paused.
     */
    private void restoreMediaView(Bundle savedInstanceState) {
        int restoredPos = 0;

        if (savedInstanceState == null) {
            restoredPos = posOfMedia;
        } else {
            restoredPos = savedInstanceState.getInt("pos");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        }

        mediaView.seekTo(restoredPos);
    }

    private void startPlayingMedia() throws BYMediaPlayerException {
        try {
            mediaView.requestFocus();
            // Any runtime exception from the view is logged and rethrown as
            // BYMediaPlayerException, so onPrepared can show the failure dialog.
            mediaView.start();
        } catch (Exception e) {
            BYLogger.log(this.getClass().getName(),
                    BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e) + "Media Player: Error during playing media file ");
            throw new BYMediaPlayerException(e);
        }
    }

    private void setDataSource(Uri uri) throws BYMediaPlayerException {
        try {
            BYLogger.log(this.getClass().getName(),
                    BYLogSettings.Module.MEDIA, BYLogSettings.Level.i,
                    "Media Player: setDataSource with uri" + uri.toString());
            // setVideoURI begins asynchronous preparation; the outcome arrives through onPrepared
            // or onError.
            mediaView.setVideoURI(uri);
        } catch (Exception e) {
            BYLogger.log(this.getClass().getName(),
                    BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e) + "Media Player: Could not set DataSource ");
            throw new BYMediaPlayerException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The keys "pos" and "isPlaying" must match those read in restoreMediaView.
        state.putInt("pos", mediaView.getCurrentPosition());
        state.putBoolean("isPlaying", mediaView.isPlaying());
    }

    @Override
    public void onBackPressed() {
        // Releases the manager's entry for this media before leaving.
        BYMediaManager.getInstance().reset(mediaName);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        BYMediaManager.getInstance().reset(mediaName);
        super.finish();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        BYLogger.log(this.getClass().getName(),
                BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                " MediaPlayerError what:" + what + " extra:" + extra);
        createDialogMediaPlayFailed();
        // Returning true marks the error as handled, so VideoView shows no alert of its own and
        // skips its completion callback.
        return true;
    }

    private void createDialogFileNotFound() {
        // The spinner is dismissed before the error dialog so the two are never shown together.
        if (progressdialog != null) {
            progressdialog.dismiss();
        }
        BYDialogCreator.getInstance(this).createMediaPlayDialogFileNotFound();

    }

    private void createDialogMediaPlayFailed() {
        // Same order as the not-found case: drop the spinner, then show the error dialog.
        if (progressdialog != null) {
            progressdialog.dismiss();
        }
        BYDialogCreator.getInstance(this).createMediaPlayErrorDialog();
    }

    // The Media is fully prepared to play
    @Override
    public void onPrepared(MediaPlayer mp) {
        // progressdialog is always created in onCreate before the listeners are registered, so it
        // is set by the time this runs.
        progressdialog.dismiss();
        try {
            // When a restored bundle said paused, the view stays prepared at the restored position
            // without starting.
            if (isPlaying) {
                startPlayingMedia();
            }
        } catch (BYMediaPlayerException e) {
            createDialogMediaPlayFailed();
        }
    }
}
