/*
 * Thin delegate over a SessionManager: each instance method forwards to the manager and returns
 * its result unchanged. Only three calls fix arguments. saveState and restoreState map to
 * handleState with false and true, and put always passes true as its fourth argument.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import app.core.SessionManager;

public class SessionFacade {
    /**
     * Set once by the constructor and never null-checked, so a facade built with null fails on its
     * first call.
     */
    private final SessionManager session;

    public SessionFacade(SessionManager session) {
        this.session = session;
    }

    /**
     * Does not construct a facade. It passes its arguments in order to SessionManager.getInstance
     * and returns the facade that manager supplies.
     */
    public static SessionFacade create(Context context, String name, String label, String tag, Bundle data) {
        return SessionManager.getInstance(context, name, label, tag, data).getFacade();
    }

    public void sendCommand(String command) {
        session.sendCommand(command);
    }

    public void sendCommandWithArgs(String command, String key, Bundle bundle) {
        session.sendCommandWithArgs(command, key, bundle);
    }

    public void cancel(String reason) {
        session.cancel(reason);
    }

    public long getDuration() {
        return session.getDuration();
    }

    public String getName() {
        return session.getName();
    }

    public String getLabel() {
        return session.getLabel();
    }

    public List<Bundle> queryItems(String query, String options) {
        return session.queryItems(query, options);
    }

    public String getTag() {
        return session.getTag();
    }

    public String getState() {
        return session.getState();
    }

    public String getKey() {
        return session.getKey();
    }

    public int getIndex(String query) {
        return session.getIndex(query);
    }

    public Map<String, Object> getValues(String query, String options, boolean includeMetadata) {
        return session.getValues(query, options, includeMetadata);
    }

    public void update(String name, String value, Bundle bundle) {
        session.update(name, value, bundle);
    }

    public void saveState(Bundle state) {
        session.handleState(state, false);
    }

    /**
     * Returns the Bundle that handleState produces in restore mode, as it is.
     */
    public Bundle restoreState(Bundle state) {
        return session.handleState(state, true);
    }

    public void begin(Bundle params) {
        session.begin(params);
    }

    public void end(Bundle params) {
        session.end(params);
    }

    public void attach(Activity activity, String sessionId, String mode) {
        session.attach(activity, sessionId, mode);
    }

    /**
     * The extra true is fixed here; callers cannot choose it through the facade.
     */
    public void put(String key, String category, Object value) {
        session.put(key, category, value, true);
    }
}
