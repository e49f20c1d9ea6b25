package app.countdown;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * Stop timer of the speech: counts the timeout down on the activity's main thread, reports the time
 * left once a second and the end once.
 */
public class CountdownTimer {

    public interface CountdownListener {
        /**
         * The time left, such as "04:59".
         */
        void onRecognitionPartial(String text);

        void onCdtFinish();
    }

    private static final long TICK_MS = 1000L;

    private final Handler handler;
    private final long timeoutMs;
    private final CountdownListener listener;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public CountdownTimer(Activity activity, long timeoutMs, CountdownListener listener) {
        this.handler = new Handler(activity.getMainLooper());
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    /**
     * Starting again restarts the count from the full timeout.
     */
    public void startTimer() {
        handler.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + timeoutMs;
        running = true;
        handler.post(tick);
    }

    /**
     * A cancelled timer reports nothing more, not even the end.
     */
    public void cancelTimer() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    private void onTick() {
        if (!running) {
            return;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            running = false;
            if (listener != null) {
                listener.onCdtFinish();
            }
            return;
        }
        if (listener != null) {
            // Whole seconds rounded up, so the last second shows "00:01" rather than "00:00".
            listener.onRecognitionPartial(DateUtils.formatElapsedTime((left + 999) / 1000));
        }
        handler.postDelayed(tick, Math.min(TICK_MS, left));
    }
}
