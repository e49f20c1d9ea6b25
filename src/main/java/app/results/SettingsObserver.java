package app.results;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Silences the media volume while the recognizer listens, so its start and stop sounds are not
 * heard, and puts the volume back afterwards. Registered on Settings.System, it notes that the
 * audio settings changed while they were silenced.
 */
class SettingsObserver extends ContentObserver {

    private AudioManager audioManager;
    /**
     * The media volume before pause; -1 while nothing is silenced.
     */
    private int savedVolume = -1;
    private boolean changed;

    SettingsObserver(Context context, Handler handler) {
        super(handler);
        audioManager = context != null
                ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (savedVolume >= 0) {
            changed = true;
        }
    }

    /**
     * A second pause keeps the volume saved by the first.
     */
    void pause() {
        if (audioManager == null || savedVolume >= 0) {
            return;
        }
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        changed = false;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    void restore() {
        if (audioManager == null || savedVolume < 0) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        savedVolume = -1;
    }

    /**
     * True when the system settings changed between the last pause and now.
     */
    boolean hasChanges() {
        return changed;
    }

    /**
     * Puts back a silenced volume before letting go.
     */
    void release() {
        restore();
        audioManager = null;
    }
}
