/*
 * Polls a condition while running the main looper, so results that background threads post to it
 * get delivered, and fails the test if ten seconds pass first.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work on background threads whose results are posted to the main looper.
 */
public final class Background {

    private Background() {
    }

    public static void until(BooleanSupplier done) {
        // The deadline is 10,000 ms after the call; each turn idles the looper, then sleeps 10 ms
        // so background threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and returns at once, without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
