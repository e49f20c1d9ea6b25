package timers;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main thread: start schedules onFire after the given delay, and a new start
 * or cancel drops the pending one.
 */
public abstract class DelayTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            onFire();
        }
    };

    public void start(int delayMs) {
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, Math.max(0, delayMs));
    }

    public void cancel() {
        handler.removeCallbacks(fire);
    }

    protected abstract void onFire();
}
