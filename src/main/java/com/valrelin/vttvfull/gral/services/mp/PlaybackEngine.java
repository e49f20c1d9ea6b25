package com.valrelin.vttvfull.gral.services.mp;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaPlayer wrapper behind MediaPlayerPanel. play prepares and starts at once, queue prepares in
 * the background and then asks the owner through onPlayRequest, playList plays the files one after
 * another. While playing, the position is reported twice a second.
 */
class PlaybackEngine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final int PROGRESS_INTERVAL_MS = 500;

    private TtsEngine listener;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean userSeeking;
    private List<File> playlist = new ArrayList<>();
    private int playlistIndex;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = player.getCurrentPosition();
                if (listener != null) {
                    listener.onPlaybackProgress(position);
                    // The bar is left alone while the user drags it.
                    if (!userSeeking) {
                        listener.onProgressUpdated(position);
                    }
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    PlaybackEngine(Activity activity, TtsEngine listener) {
        this.listener = listener;
        if (activity != null) {
            // The volume keys adjust the music stream while the player is in use.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    void play(File file) {
        playlist = new ArrayList<>();
        open(file, true);
    }

    void queue(File file) {
        playlist = new ArrayList<>();
        open(file, false);
    }

    void playList(List<File> files) {
        if (files == null || files.isEmpty()) {
            if (listener != null) listener.onNoMedia();
            return;
        }
        playlist = new ArrayList<>(files);
        playlistIndex = 0;
        open(playlist.get(0), true);
    }

    void start() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTick);
            if (listener != null) listener.onPaused();
        }
    }

    /**
     * Positions outside the file are moved to its start or end.
     */
    void seekTo(int positionMs) {
        if (player != null && prepared) {
            int duration = player.getDuration();
            int target = Math.max(0, positionMs);
            if (duration > 0) target = Math.min(target, duration);
            player.seekTo(target);
        }
    }

    int getPosition() {
        return (player != null && prepared) ? player.getCurrentPosition() : 0;
    }

    boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    boolean isPrepared() {
        return prepared;
    }

    void onSeekProgress(boolean fromUser) {
        if (fromUser) userSeeking = true;
    }

    void onSeekTouchEnd(SeekBar seekBar) {
        userSeeking = false;
        if (seekBar != null) seekTo(seekBar.getProgress());
    }

    void release() {
        handler.removeCallbacks(progressTick);
        releasePlayer();
        playlist = new ArrayList<>();
        listener = null;
    }

    /**
     * A missing file reports onNoMedia. A file that cannot be opened reports onNoMedia and then
     * onPlayerClosed, after which the owner releases this engine.
     */
    private void open(File file, boolean startNow) {
        if (file == null || !file.exists()) {
            if (listener != null) listener.onNoMedia();
            return;
        }
        releasePlayer();
        startWhenPrepared = startNow;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(file.getAbsolutePath());
            if (startNow) {
                player.prepare();
                onPrepared(player);
            } else {
                player.prepareAsync();
            }
        } catch (Exception e) {
            releasePlayer();
            if (listener != null) listener.onNoMedia();
            if (listener != null) listener.onPlayerClosed();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        player = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) return;
        prepared = true;
        int duration = mp.getDuration();
        if (listener != null) {
            listener.onDurationKnown(duration);
            listener.onTimeUpdated(duration);
        }
        if (startWhenPrepared) {
            if (listener != null) listener.onFinished();
            start();
        } else if (listener != null) {
            listener.onPlayRequest();
        }
    }

    /**
     * In a list the next file starts; after the last file, or a single file, the owner hears
     * onCompletion. The finished file stays prepared, so start plays it again from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTick);
        if (playlistIndex + 1 < playlist.size()) {
            playlistIndex++;
            File next = playlist.get(playlistIndex);
            if (listener != null) listener.onFileSelected(next);
            open(next, true);
        } else if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTick);
        prepared = false;
        if (listener != null) {
            listener.onError("Error MediaPlayer, what " + what + ", extra: " + extra);
        }
        // Handled: no completion callback follows the error.
        return true;
    }
}
