/*
 * Reads the signed-in Google account from a private shared preferences store through a single
 * process-wide instance. getInstance creates the instance under a static lock on first use,
 * binding it to the application context. A lookup takes two steps: a default key gives a stored
 * value, and that value, joined into a second key, gives the account JSON. Each read holds the
 * instance's own preferences lock.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.util.VisibleForTesting;

import d1.n_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {

    public static GoogleSignInCache getInstance(Context context) {
        n_2.h(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept rather than the caller's, so the instance does
                // not hold on to an activity.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            GoogleSignInCache googleSignInCache = instance;
            instanceLock.unlock();
            return googleSignInCache;
        } catch (Throwable th) {
            instanceLock.unlock();
            throw th;
        }
    }

    @VisibleForTesting
    GoogleSignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public GoogleSignInAccount getSignedInAccount() {
        String storedString = getStoredString("defaultGoogleSignInAccount");
        // A missing or empty default entry means no signed-in account, and null is returned.
        if (TextUtils.isEmpty(storedString)) {
            return null;
        }
        String accountJson = getStoredString(joinKey("googleSignInAccount", storedString));
        if (accountJson != null) {
            try {
                // A JSONException while parsing the stored JSON also gives null.
                return GoogleSignInAccount.w(accountJson);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    protected final String getStoredString(String str) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(str, null);
        } finally {
            this.prefsLock.unlock();
        }
    }

    private static GoogleSignInCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final SharedPreferences prefs;
    private final Lock prefsLock = new ReentrantLock();

    /**
     * Joins the two parts with a colon: joinKey("googleSignInAccount", "abc") gives
     * "googleSignInAccount:abc".
     */
    private static final String joinKey(String str, String str2) {
        String valueOf = String.valueOf(str2);
        return new StringBuilder(str.length() + 1 + valueOf.length()).append(str).append(":").append(valueOf).toString();
    }
}
