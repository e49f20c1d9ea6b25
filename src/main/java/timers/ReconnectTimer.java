package timers;

/**
 * Fires a while after a normal completion, to ask for the next item.
 */
public class ReconnectTimer extends DelayTimer {

    public interface Listener {
        void onNextRequested();
    }

    private final Listener listener;

    public ReconnectTimer(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFire() {
        if (listener != null) {
            listener.onNextRequested();
        }
    }
}
