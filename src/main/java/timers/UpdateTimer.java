package timers;

/**
 * Ends one timed stretch of playback: after the delay the listener goes idle.
 */
public class UpdateTimer extends DelayTimer {

    public interface Listener {
        void onIdle();
    }

    private final Listener listener;

    public UpdateTimer(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFire() {
        if (listener != null) {
            listener.onIdle();
        }
    }
}
