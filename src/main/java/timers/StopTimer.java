package timers;

/**
 * Fires a while after playback in timed mode has completed, to report the end.
 */
public class StopTimer extends DelayTimer {

    public interface Listener {
        void onPlaylistEnded();
    }

    private final Listener listener;

    public StopTimer(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFire() {
        if (listener != null) {
            listener.onPlaylistEnded();
        }
    }
}
