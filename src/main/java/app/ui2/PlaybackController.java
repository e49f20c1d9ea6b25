/*
 * Connects a recorder control set and a media player panel to a single PlaybackListener, and
 * implements the host and callback interfaces of both so that their events arrive here. Most
 * callbacks pass straight to the listener when one is set. Two of them also coordinate the
 * services: when recording starts the player panel is hidden, and a finished recording is loaded
 * into the inflated panel and played. The public methods are the commands from the activity side,
 * and each skips any service that is null. destroy releases both services and clears every field,
 * after which each forwarded callback and command does nothing and getOutputFile and
 * getCurrentFile return null; releaseServices is the lighter step that keeps the references.
 */
package app.ui2;

import app.ui.MicPermissionHelper;
import app.ui.TtsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.ImageButton;

import com.valrelin.vttvfull.gral.services.grabadora.RecorderControls;
import com.valrelin.vttvfull.gral.services.mp.MediaPlayerPanel;

import java.io.File;

public class PlaybackController
        implements RecorderControls.RecorderHost,
                   MediaPlayerPanel.PlayerListener,
                   MediaPlayerPanel.PlayerCallbacks {

    private Activity activity;
    private PlaybackListener listener;
    private RecorderControls recorderService;
    private MediaPlayerPanel mediaService;

    public PlaybackController(Activity act,
                              Context ctx,
                              Resources res,
                              TtsPreferences prefs,
                              MicPermissionHelper mic,
                              PlaybackListener listener) {
        this.activity = act;
        this.listener = listener;

        if (mediaService != null) {
            mediaService = null;
        }
        // Both services get the application context, not ctx itself. The panel receives this
        // twice, once in each of its PlayerListener and PlayerCallbacks roles.
        mediaService = new MediaPlayerPanel(
                act,
                ctx.getApplicationContext(),
                prefs,
                this,
                this
        );

        if (recorderService != null) {
            recorderService = null;
        }
        // The recorder receives this as its RecorderHost, which routes its events to the callbacks
        // below.
        recorderService = new RecorderControls(
                act,
                ctx.getApplicationContext(),
                res,
                prefs,
                mic,
                this
        );
    }

    @Override
    public void onFileChanged() {
        // intentionally empty
    }

    /**
     * The listener is told first, and then the player panel is hidden, but only when recording
     * starts. When recording stops, the panel is not shown again here.
     */
    @Override
    public void onRecordingChanged(boolean recording) {
        if (listener != null) {
            listener.onRecordingStateChanged(recording);
        }
        if (recording) {
            stopPlayer();
        }
    }

    @Override
    public void onFinishedListener() {
        if (listener != null) {
            listener.onFinishedListener();
        }
    }

    /**
     * Inflates the panel before playing the recorded file, as the other panel commands here do
     * before using it.
     */
    @Override
    public void onRecordingFinished(File file) {
        if (mediaService != null) {
            mediaService.ensureInflated();
            mediaService.playFile(file);
        }
    }

    @Override
    public void onPlayRequested(File file) {
        if (listener != null) {
            listener.onPlayRequested(file);
        }
    }

    @Override
    public void onTimeChanged(String time) {
        if (listener != null) {
            listener.onTimeChanged(time);
        }
    }

    @Override
    public void onInfoLongPress() {
        if (listener != null) {
            listener.onFileInfoRequested();
        }
    }

    /**
     * Returns null when no listener is set, so the recorder must cope with having no output file.
     */
    @Override
    public File getOutputFile() {
        if (listener != null) {
            return listener.getStorageFile();
        }
        return null;
    }

    /**
     * The overload with no file maps to openDownloads, while onPlayRequested(File) maps to the
     * listener's onPlayRequested.
     */
    @Override
    public void onPlayRequested() {
        if (listener != null) {
            listener.openDownloads();
        }
    }

    @Override
    public void setupImageButton(ImageButton btn) {
        if (listener != null) {
            listener.applyImageButtonBackground(btn);
        }
    }

    @Override
    public void onShareRequested(File file) {
        if (listener != null) {
            listener.onShareRequested(file);
        }
    }

    @Override
    public void onDeleteRequested(File file) {
        if (listener != null) {
            listener.onDeleteRequested(file);
        }
    }
    
    @Override
	public void onNext() {
		if (listener != null) {
			listener.onNext();
		}
	}

    @Override
    public void setupButton(Button btn) {
        if (listener != null) {
            listener.onButtonBound(btn);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void showErrorRes(int resId) {
        if (listener != null) {
            listener.showErrorRes(resId);
        }
    }

    @Override
    public void showError(String message) {
        if (listener != null) {
            listener.showError(message);
        }
    }

    @Override
    public void showError2(String message) {
        if (listener != null) {
            listener.showError2(message);
        }
    }

    /**
     * Stops playback only if it is running, and leaves the panel as it is; stopPlayer hides the
     * panel instead.
     */
    public void pausePlayer() {
        if (mediaService != null) {
            mediaService.stopIfPlaying();
        }
    }

    public void resumePlayer() {
        if (mediaService != null) {
            mediaService.onResume();
        }
    }

    public void enableLooping() {
        if (mediaService != null) {
            // The toggle exists only once the stub is inflated, and inflating hides it.
            mediaService.ensureInflated();
            mediaService.setToggleVisible(true);
        }
    }

    /**
     * Queues the file after inflating the panel, unlike prepareFile, which calls playFile without
     * inflating.
     */
    public void playFile(File file) {
        if (mediaService != null) {
            mediaService.ensureInflated();
            mediaService.queueFile(file);
        }
    }

    /**
     * Hides the panel first, but only for a non-null file. A null file is still passed on to
     * mediaService.playFile.
     */
    public void prepareFile(File file) {
        if (file != null) {
            stopPlayer();
        }
        if (mediaService != null) {
            mediaService.playFile(file);
        }
    }

    /**
     * Order: hide every recorder control, show the inflated panel with its navigation hidden, then
     * make the toggle visible through enableLooping.
     */
    public void resetPlayback() {
        if (recorderService != null) {
            recorderService.hideAllControls();
        }
        if (mediaService != null) {
            mediaService.ensureInflated();
            mediaService.setPanelVisible(true);
            mediaService.setNavVisible(false);
        }
        enableLooping();
    }

    /**
     * Pauses the recorder before hiding the player panel.
     */
    public void finishRecording() {
        if (recorderService != null) {
            recorderService.pauseAll();
        }
        stopPlayer();
    }

    public void cancelRecording() {
        if (recorderService != null) {
            recorderService.bindViews();
        }
    }

    public File getCurrentFile() {
        return mediaService != null ? mediaService.getCurrentFile() : null;
    }

    public void stopPlayer() {
        if (mediaService != null) {
            mediaService.hidePanel();
        }
    }

    public void enableRecording() {
        if (recorderService != null) {
            recorderService.setRecordButtonVisible(true);
            recorderService.setPlayButtonVisible(true);
            recorderService.setMenuButtonVisible(true);
        }
    }

    /**
     * Unlike destroy, this keeps the fields and the listener, so later callbacks are still
     * forwarded.
     */
    public void releaseServices() {
        if (recorderService != null) {
            recorderService.onBeforeFinish();
        }
        if (mediaService != null) {
            mediaService.detachEngine();
        }
    }

    /**
     * Each service is released before its field is cleared. Once listener is null, every forwarded
     * callback stops, and getOutputFile returns null.
     */
    public void destroy() {
        if (recorderService != null) {
            recorderService.release();
        }
        recorderService = null;
        if (mediaService != null) {
            mediaService.destroy();
        }
        mediaService = null;
        listener = null;
        activity = null;
    }

    // receives the forwarded callbacks
    public interface PlaybackListener {
        void onPlayRequested(File file);
        void onTimeChanged(String time);
        void onFileInfoRequested();
        File getStorageFile();
        void openDownloads();
        void applyImageButtonBackground(ImageButton btn);
        void onShareRequested(File file);
        void onDeleteRequested(File file);
		void onNext();
        /**
         * There are three error paths: a resource id, and two message variants that are passed
         * through unchanged.
         */
        void showErrorRes(int resId);
        void showError(String message);
        void showError2(String message);
        void onButtonBound(Button btn);
        void onPlaybackStarted();
        void onCompleted();
        /**
         * Called before the controller hides the player when recording starts.
         */
        void onRecordingStateChanged(boolean recording);
        void onFinishedListener();
    }
}
