/*
 * Holds nine settings (five flags and four values, two of which are boxed times) as an immutable
 * value that serves as a Config; DEFAULT sets every boolean to false and every reference to null.
 * Instances compare and hash by all nine fields, so two objects built separately from the same
 * values are equal.
 */
package app.config;

import service.Service.Config;
import util.ObjectUtils;

public final class Settings2 implements Config {

    /**
     * Baseline instance with every flag off and every string and time left unset as null.
     */
    public static final Settings2 DEFAULT = new Settings2(
            false,
            false,
            null,
            false,
            null,
            null,
            false,
            null,
            null
    );

    private final boolean darkMode;
    private final boolean notificationsEnabled;
    private final String languageTag;
    private final boolean autoPlay;
    private final String ringtoneUri;
    private final String title;
    private final boolean vibrate;
    /**
     * Boxed so that null can mean an unset time, which is why equals compares them through
     * ObjectUtils.equal and not ==, since == on Long compares references.
     */
    private final Long startTime;
    private final Long endTime;

    /**
     * Package-private, so outside app.config instances come only from DEFAULT; values are stored
     * as given, with no checks.
     */
    Settings2(boolean darkMode, boolean notificationsEnabled, String languageTag, boolean autoPlay, String ringtoneUri, String title, boolean vibrate, Long startTime, Long endTime) {
        this.darkMode = darkMode;
        this.notificationsEnabled = notificationsEnabled;
        this.languageTag = languageTag;
        this.autoPlay = autoPlay;
        this.ringtoneUri = ringtoneUri;
        this.title = title;
        this.vibrate = vibrate;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Settings2)) return false;
        Settings2 other = (Settings2) o;
        // The four booleans compare with ==; the five reference fields, which may be null, go
        // through ObjectUtils.equal.
        return darkMode == other.darkMode && notificationsEnabled == other.notificationsEnabled
                && ObjectUtils.equal(languageTag, other.languageTag) && autoPlay == other.autoPlay
                && vibrate == other.vibrate && ObjectUtils.equal(ringtoneUri, other.ringtoneUri)
                && ObjectUtils.equal(title, other.title) && ObjectUtils.equal(startTime, other.startTime)
                && ObjectUtils.equal(endTime, other.endTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the two consistent; the
        // booleans are autoboxed into the array.
        return ObjectUtils.hashCode(new Object[]{darkMode, notificationsEnabled, languageTag, autoPlay, vibrate, ringtoneUri, title, startTime, endTime});
    }
}
