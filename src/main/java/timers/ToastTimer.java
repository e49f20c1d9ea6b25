package timers;

/**
 * Ends the pause between two timed stretches: after the delay the listener resumes.
 */
public class ToastTimer extends DelayTimer {

    public interface Listener {
        void onResume();
    }

    private final Listener listener;

    public ToastTimer(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFire() {
        if (listener != null) {
            listener.onResume();
        }
    }
}
