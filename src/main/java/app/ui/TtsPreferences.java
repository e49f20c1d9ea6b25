/*
 * Wraps the app's default SharedPreferences in typed setters and getters for speech, timing, audio
 * format, display and list settings. Key names come from string resource ids in ResourceIds, and
 * most accessors go through private get/save helpers. Those helpers return the caller's default,
 * or do nothing, when prefs or resources are null. Many choices are written as fixed text tokens:
 * a picker index is mapped to a token on write and mapped back to an index or value on read, and
 * unknown tokens fall back to a default. Several keys are read or written by two differently named
 * accessors, so a change to one key touches both.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import androidx.preference.PreferenceManager;

import app.dialogs.DialogHelper;
import app.resources.ArrayIds;
import app.resources.ColorRes2;
import app.resources.ResourceIds;

public class TtsPreferences {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name rather than this
     * class's.
     */
    private final String tag = getClass().getSimpleName();
    protected void log(String msg) { CommonUtils.logInfo(tag, msg); }

    /**
     * These tokens are stored under the bitrate key. setBitrateIndex writes them, and
     * getBitrateValue and getBitrateIndex read them back. Being private final fields set from
     * literals, they are compile-time constants, which is what lets them appear as switch case
     * labels below.
     */
    private final String keySize8 = "8.000";
    private final String keySize12 = "12.000";
    private final String keySize32 = "32.000";
    private final String keySize64 = "64.000";
    private final String keySize96 = "96.000";
    private final String keySize128 = "128.000";
    private final String keySize160 = "160.000";
    private final String keySize192 = "192.000";
    private final String keySize196 = "196.000";

    /**
     * Tokens compared with the stored span colour choice. A stored value outside these six falls
     * to the default branch of each getSpanColorIndex method.
     */
    private final String keySpanNothing = "SPAN_TTS_NOTHING";
    private final String keySpanBlueYellow = "SPAN_TTS_BLUE_YELLOW_DEFAULT";
    private final String keySpanGreenYellow = "SPAN_TTS_GREEN_YELLOW";
    private final String keySpanYellow = "SPAN_TTS_YELLOW";
    private final String keySpanGreen = "SPAN_TTS_GREEN";
    private final String keySpanBlue = "SPAN_TTS_BLUE";

    /**
     * Holds the application context rather than the caller's context, so keeping this object does
     * not keep an Activity alive. It is used to open the preferences and to resolve span colours.
     */
    private final Context appContext;
    /**
     * Turns ResourceIds key and default ids into strings. Every helper checks it for null before
     * use.
     */
    private final Resources resources;
    private final SharedPreferences prefs;

    public TtsPreferences(Context context, Resources resources) {
        this.appContext = context.getApplicationContext();
        this.resources = resources;
        // The default preferences file, so these keys are shared with any other code that opens
        // the default shared preferences.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Reads an int under the key whose name is the string resource keyResId, returning defValue
     * when the key is absent or a dependency is null. SharedPreferences throws ClassCastException
     * when a key holds another type, so a key read here must only ever be written with saveInt or
     * saveIntSync.
     */
    private int getIntPref(int keyResId, int defValue) {
        if (prefs == null || resources == null) {
            return defValue;
        }
        return prefs.getInt(resources.getString(keyResId), defValue);
    }

    /**
     * apply() updates the in-memory map at once, so later reads in this process see the value,
     * while the disk write happens in the background.
     */
    private void saveBoolean(int keyResId, boolean value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putBoolean(resources.getString(keyResId), value).apply();
    }

    private boolean getBooleanPref(int keyResId, boolean defValue) {
        if (prefs == null || resources == null) {
            return defValue;
        }
        return prefs.getBoolean(resources.getString(keyResId), defValue);
    }

    /**
     * Blocking counterpart of saveBoolean: commit() writes to disk before returning. The
     * annotation silences the lint warning that commit() raises.
     */
    @SuppressLint("ApplySharedPref")
    private void saveBooleanSync(int keyResId, boolean value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putBoolean(resources.getString(keyResId), value).commit();
    }

    /**
     * Supplies the timeout token that getTimeoutId matches against the timeout resource strings.
     * When nothing is stored it returns the "none" token, which maps to 0.
     */
    private String getChosenPref() {
        return getStringPref(ResourceIds.timeoutKey, resources.getString(ResourceIds.timeoutNone));
    }

    private String getStringPref(int keyResId, String defValue) {
        if (prefs == null || resources == null) {
            return defValue;
        }
        return prefs.getString(resources.getString(keyResId), defValue);
    }

    /**
     * Unlike getStringPref, the default here is a string resource, resolved only when prefs and
     * resources both exist; fallback is returned only when one of them is null. For example,
     * getStaggerCount with nothing stored gets the staggerCountDefault resource text, not "1".
     */
    private String getStringPrefWithDefault(int keyResId, int defValueResId, String fallback) {
        if (prefs == null || resources == null) {
            return fallback;
        }
        return prefs.getString(resources.getString(keyResId), resources.getString(defValueResId));
    }

    /**
     * Id 0 is the "no highlight" result of the getSpanColorIndex methods and yields null. Callers
     * of the three span getters must therefore handle a null span.
     */
    private ForegroundColorSpan createSpan(int colorResId) {
        if (colorResId == 0) {
            return null;
        }
        return new ForegroundColorSpan(CommonUtils.getColorCompat(appContext, colorResId));
    }

    /**
     * Asynchronous string write. It is used for free text and for several index values that are
     * kept as decimal strings.
     */
    private void saveString(int keyResId, String value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putString(resources.getString(keyResId), value).apply();
    }

    private void saveInt(int keyResId, int value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putInt(resources.getString(keyResId), value).apply();
    }

    @SuppressLint("ApplySharedPref")
    private void saveStringSync(int keyResId, String value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putString(resources.getString(keyResId), value).commit();
    }

    /**
     * Blocking int write, used for block size, step size and speak timeout. These are read back
     * with getIntPref, which needs the int type to match.
     */
    @SuppressLint("ApplySharedPref")
    private void saveIntSync(int keyResId, int value) {
        if (prefs == null || resources == null) {
            return;
        }
        prefs.edit().putInt(resources.getString(keyResId), value).commit();
    }

    public void setKeepAwake(boolean enabled) {
        // getKeepAwake has no counterpart; isSaveInfo is the getter that reads this key, with
        // default false.
        saveBooleanSync(ResourceIds.keepAwakeKey, enabled);
    }

    public void setAudioFocus(boolean enabled) {
        saveBooleanSync(ResourceIds.audioFocusKey, enabled);
    }

    public void setVerbose(boolean enabled) {
        saveBooleanSync(ResourceIds.verboseKey, enabled);
    }

    public void setHeader(boolean enabled) {
        saveBooleanSync(ResourceIds.headerKey, enabled);
    }

    public void setCompressed(boolean enabled) {
        saveBooleanSync(ResourceIds.compressedKey, enabled);
    }

    public void setStrict(boolean enabled) {
        saveBooleanSync(ResourceIds.strictKey, enabled);
    }

    public void setDebugMode(boolean enabled) {
        saveBooleanSync(ResourceIds.debugModeKey, enabled);
    }

    public void setVolumeLevel(int volume) {
        // Kept as decimal text, not an int, so getVolumeText returns it as a string; 40 is saved
        // as "40".
        saveStringSync(ResourceIds.volumeLevelKey, String.valueOf(volume));
    }

    public void setLoopPlay(boolean enabled) {
        saveBooleanSync(ResourceIds.loopPlayKey, enabled);
    }

    public void setOpenOnStart(boolean enabled) {
        saveBooleanSync(ResourceIds.openOnStartKey, enabled);
    }

    public void setClipped(boolean enabled) {
        saveBooleanSync(ResourceIds.clippedKey, enabled);
    }

    public void setSpeedLevel(int level) {
        // getStepValue is the getter that reads speedLevelKey, returning "0" when nothing is
        // stored.
        saveString(ResourceIds.speedLevelKey, String.valueOf(level));
    }

    public void setPitchLevel(int level) {
        saveString(ResourceIds.pitchLevelKey, String.valueOf(level));
    }

    public void setBlockSize(int size) {
        // Read back by getStartDelay, and setStepSize's value by getEndDelay. Both default to 0.
        saveIntSync(ResourceIds.blockSizeKey, size);
    }

    public void setStepSize(int size) {
        saveIntSync(ResourceIds.stepSizeKey, size);
    }

    public void setOutputDir(String dir) {
        // getDefaultActivityName reads this key, with "VttvActivity" when nothing is stored.
        saveString(ResourceIds.outputDirKey, dir);
    }

    public void setCaption(String caption) {
        saveString(ResourceIds.captionKey, caption);
    }

    public void setLastQuery(String query) {
        // getSearchQuery reads this key back, returning "" when nothing is stored.
        saveString(ResourceIds.lastQueryKey, query);
    }

    public void setLabelB(String labelB) {
        saveString(ResourceIds.labelBKey, labelB);
    }

    public void setLabelE(String labelE) {
        saveString(ResourceIds.labelEKey, labelE);
    }

    public void setRetryCount(int count) {
        // Stored as an int with apply(); getRetryCount reads it with default 0.
        saveInt(ResourceIds.retryCountKey, count);
    }

    public void setBitRate(int value) {
        // Stored as decimal text under rateKey, and getBitRateInt parses it back: 6 is saved as
        // "6" and read as 6.
        saveString(ResourceIds.rateKey, intToString(value));
    }

    public void setShowHints(boolean show) {
        // isPlaying reads this same key, default false.
        saveBoolean(ResourceIds.showHintsKey, show);
    }

    public void setMatchPattern(String pattern) {
        // Both getMatchPattern and getPlaylistSubfolder read this key, so a pattern written here
        // is also returned as the playlist subfolder.
        saveString(ResourceIds.matchPatternKey, pattern);
    }

    public void setTitlePattern(String titlePattern) {
        // Both getTitlePattern and getAudioSubfolder read this key.
        saveString(ResourceIds.titlePatternKey, titlePattern);
    }

    public void setFilterText(String filterText) {
        // Both getFilterText and getBackupSubfolder read this key.
        saveString(ResourceIds.filterTextKey, filterText);
    }

    public void setShowNotifications(boolean show) {
        // isSplit reads this key, with default true.
        saveBoolean(ResourceIds.showNotificationsKey, show);
    }

    public void setTagText(String tagText) {
        // getSearchQueryOrEmpty reads this key, not the lastQuery key.
        saveString(ResourceIds.tagTextKey, tagText);
    }

    public void setAutoSaveEnabled(boolean enabled) {
        // isProcessing reads this key, default false.
        saveBoolean(ResourceIds.autoSaveKey, enabled);
    }

    public void setShowLabels(boolean show) {
        // isSearchEnabled reads this key, default true.
        saveBoolean(ResourceIds.showLabelsKey, show);
    }

    public void setShowGrid(boolean show) {
        // isHidden reads this key, default false.
        saveBooleanSync(ResourceIds.showGridKey, show);
    }

    public void setShadow(boolean enabled) {
        // isItalic reads this key, default false.
        saveBoolean(ResourceIds.shadowKey, enabled);
    }

    public void setDoubleTap(boolean enabled) {
        // isHighlightedText reads this key, default true.
        saveBoolean(ResourceIds.doubleTapKey, enabled);
    }

    public void setOffset(int offset) {
        saveString(ResourceIds.offsetKey, String.valueOf(offset));
    }

    public void setCustomText1(String value) {
        saveString(ResourceIds.customText1Key, value);
    }

    public void setBitDepth(int index) {
        // Index 1, 2 and 3 store "16", "18" and "20"; any other index stores "14". getBitDepth and
        // getBitDepthIndex translate the text back, so setBitDepth(2) reads back as 18 and index
        // 2.
        saveStringSync(ResourceIds.bitDepthKey, toBitDepthString(index));
    }

    public void setCustomText2(String value) {
        saveString(ResourceIds.customText2Key, value);
    }

    public void setStorageMode(int index) {
        // Index 1 stores "2", and every other index, including 0 and negatives, stores "1".
        // getEncoding reads the value with "1" as its default.
        if (index == 1) {
            setFileStorage("2");
        } else {
            setFileStorage("1");
        }
    }

    /**
     * Maps a picker position to milliseconds for getSpeakTimeoutMs. Index 2 writes 7000, the same
     * value the getter uses as its default. Indices outside 0–18 write nothing and leave the
     * previous value. getSpeakTimeoutIndex holds the inverse table, so the two must change
     * together; for example, 11 writes 30000, which reads back as index 11.
     */
    public void setSpeakTimeoutIndex(int index) {
        switch (index) {
            case 0:
                saveTimeout(5000); break;
            case 1:
                saveTimeout(6000); break;
            case 3:
                saveTimeout(8000); break;
            case 4:
                saveTimeout(9000); break;
            case 5:
                saveTimeout(10000); break;
            case 2:
                saveTimeout(7000); break;
            case 6:
                saveTimeout(12000); break;
            case 7:
                saveTimeout(14000); break;
            case 8:
                saveTimeout(16000); break;
            case 9:
                saveTimeout(18000); break;
            case 10:
                saveTimeout(20000); break;
            case 11:
                saveTimeout(30000); break;
            case 12:
                saveTimeout(40000); break;
            case 13:
                saveTimeout(50000); break;
            case 14:
                saveTimeout(60000); break;
            case 15:
                saveTimeout(90000); break;
            case 16:
                saveTimeout(120000); break;
            case 17:
                saveTimeout(150000); break;
            case 18:
                saveTimeout(180000); break;
            default:
                break;
        }
    }

    private void saveTimeout(int timeoutMillis) {
        // Written as an int with commit(), so getIntPref can read it straight back.
        saveIntSync(ResourceIds.speakTimeoutKey, timeoutMillis);
    }

    public void setSpeed(int speedIndex) {
        // speedToString turns 0, 1, 3 and 4 into named tokens and every other index, including 2,
        // into "NORMAL". getSpeedIndex reverses that mapping.
        saveString(ResourceIds.speedKey, speedToString(speedIndex));
    }

    public void setBitrateIndex(int index) {
        // Index 0 and any index outside 1–9 store "_Default", which getBitrateIndex reads as 0 and
        // getBitrateValue as 705600. For example, index 6 stores "128.000", which reads back as
        // 128000 and as index 6.
        String key = bitrateIndexToKey(index);
        saveStringSync(ResourceIds.bitrateKey, key);
    }

    public void setFormatId(int formatId) {
        // Ids 1–5 pick a container name, and every other id keeps "MP3". getFormatId and
        // getFileExtension translate the name back: 4 stores "M4A", which reads as index 4 and
        // extension ".m4a".
        String format = "MP3";
        switch (formatId) {
            case 1: format = "WAV"; break;
            case 2: format = "OGG"; break;
            case 3: format = "3GP"; break;
            case 4: format = "M4A"; break;
            case 5: format = "MP4"; break;
        }
        saveStringSync(ResourceIds.fileFormatKey, format);
    }

    public void setOutputPath(String path) {
        saveStringSync(ResourceIds.outputPathKey, path);
    }

    public void setPlaybackEnabled(boolean enabled) {
        saveBooleanSync(ResourceIds.playbackEnabledKey, enabled);
    }

    public void setMirror(boolean enabled) {
        // isNotificationEnabled reads this key, default false.
        saveBoolean(ResourceIds.mirrorKey, enabled);
    }

    public void enableSound() {
        // Only ever stores true; no method here writes false under soundKey, and isSoundEnabled
        // reads it with default true.
        saveBoolean(ResourceIds.soundKey, true);
    }

    public void setInvert(boolean invert) {
        // Writes antiAliasKey, which isAntiAlias reads with default true.
        saveBoolean(ResourceIds.antiAliasKey, invert);
    }

    public void setAutoScroll(boolean scroll) {
        // isHighlightEnabled reads this key, default true.
        saveBoolean(ResourceIds.autoScrollKey, scroll);
    }

    public void setDarkMode(boolean darkMode) {
        saveBoolean(ResourceIds.darkModeKey, darkMode);
    }

    public void setLargeLayout(boolean enabled) {
        saveBoolean(ResourceIds.largeLayoutKey, enabled);
    }

    public void setUnderline(boolean enabled) {
        saveBoolean(ResourceIds.underlineKey, enabled);
    }

    public void setWrapEnabled(boolean enabled) {
        saveBoolean(ResourceIds.wrapKey, enabled);
    }

    public void setFlip(boolean enabled) {
        saveBoolean(ResourceIds.flipKey, enabled);
    }

    public void setSelectable(boolean enabled) {
        saveBoolean(ResourceIds.selectableKey, enabled);
    }

    public void setDropShadow(boolean enabled) {
        saveBoolean(ResourceIds.dropShadowKey, enabled);
    }

    public void setFade(boolean enabled) {
        saveBoolean(ResourceIds.fadeKey, enabled);
    }

    public void setAnimationEnabled(boolean enabled) {
        saveBoolean(ResourceIds.animationKey, enabled);
    }

    public void setLoopEnabled(boolean enabled) {
        saveBoolean(ResourceIds.loopEnabledKey, enabled);
    }

    public void setSingleLine(boolean enabled) {
        saveBoolean(ResourceIds.singleLineKey, enabled);
    }

    public void setSticky(boolean enabled) {
        saveBoolean(ResourceIds.stickyKey, enabled);
    }

    // The insert-text browser sorts by the explorer's stored sort type and order.
    public void setSortMode(int index) {
        // Stores the name DialogHelper.SORT_TYPES[index] under the output path key through
        // setOutputPath, so getOutputPath returns that name afterwards. getSortMode recovers the
        // index with DialogHelper.indexOfSortType. An index outside the array throws
        // ArrayIndexOutOfBoundsException before anything is saved.
        setOutputPath(DialogHelper.SORT_TYPES[index]);
    }

    public void setViewMode(int index) {
        // Kept as decimal text; getViewMode returns it unparsed, with "0" when nothing is stored.
        saveString(ResourceIds.viewModeKey, String.valueOf(index));
    }

    public void setOrderMode(int index) {
        // Order mode is the playbackEnabled flag: index 1 stores true and any other index stores
        // false. getOrderMode turns the flag back into "1" or "0", and isPlaybackEnabled reads the
        // same flag.
        setPlaybackEnabled(index == 1);
    }

    public void setPlaylistDir(String dir) {
        saveString(ResourceIds.playlistDirKey, dir);
    }

    public void setPanelVisible(boolean visible) {
        saveBoolean(ResourceIds.panelVisibleKey, visible);
    }

    public void setSidePanel(boolean enabled) {
        saveBoolean(ResourceIds.sidePanelKey, enabled);
    }

    public boolean isSidePanel() {
        return getBooleanPref(ResourceIds.sidePanelKey, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        saveBoolean(ResourceIds.vibrateKey, enabled);
    }

    // Stores the default text size again; getTextSize reads "16" back as 16.
    public void resetZoom() {
        saveString(ResourceIds.textSizeKey, "16");
    }

    // Returns true only when upgrading from an older stored version code; stores the current one.
    public boolean checkAndMarkUpdate() {
        if (prefs == null) {
            return false;
        }
        // A fresh install has no stored code and reads 0, which counts as not an upgrade.
        int lastUpdateCode = prefs.getInt("lastUpdate", 0);
        if (180 == lastUpdateCode) {
            return false;
        }
        // For example, a stored 150 returns true and a stored 0 returns false, and both then store
        // 180. A stored value above 180 also returns false and is replaced by 180.
        boolean upgraded = (lastUpdateCode != 0) && (180 > lastUpdateCode);
        // apply() updates memory at once, so a second call in the same process sees 180 and
        // returns false.
        prefs.edit().putInt("lastUpdate", 180).apply();
        return upgraded;
    }

    public boolean isAnimationEnabled() {
        return getBooleanPref(ResourceIds.animationKey, true);
    }

    public int getStaggerCount() {
        String countPref = getStringPrefWithDefault(ResourceIds.staggerCountKey, ResourceIds.staggerCountDefault, "1");
        // The null check matters because switching on a null String throws NullPointerException.
        // Only "1" to "10" are recognised: "7" gives 7, while "11" or "abc" give 1.
        if (countPref == null) return 1;
        switch (countPref) {
            case "2": return 2;
            case "3": return 3;
            case "4": return 4;
            case "5": return 5;
            case "6": return 6;
            case "7": return 7;
            case "8": return 8;
            case "9": return 9;
            case "10": return 10;
            case "1":
            default: return 1;
        }
    }

    public boolean isSplit() {
        // Reads the key written by setShowNotifications, with default true.
        return getBooleanPref(ResourceIds.showNotificationsKey, true);
    }

    public boolean isDarkTheme() {
        return getBooleanPref(ResourceIds.darkModeKey, true);
    }

    public boolean isHighlightedText() {
        return getBooleanPref(ResourceIds.doubleTapKey, true);
    }

    public boolean isLargeLayout() {
        return getBooleanPref(ResourceIds.largeLayoutKey, false);
    }

    public boolean isImageEnabled() {
        return getBooleanPref(ResourceIds.imageKey, true);
    }

    public boolean isBooleanPrefFalsleD() {
        return getBooleanPref(ResourceIds.booleanPrefDKey, false);
    }

    public boolean isWrapEnabled() {
        return getBooleanPref(ResourceIds.wrapKey, true);
    }

    public boolean isBooleanPrefTrueX() {
        return getBooleanPref(ResourceIds.booleanPrefXKey, false);
    }

    public boolean isPlaying() { return getBooleanPref(ResourceIds.showHintsKey, false); }

    public boolean isProcessing() { return getBooleanPref(ResourceIds.autoSaveKey, false); }

    public String getMainScreenKey() { return getStringPref(ResourceIds.mainScreenKey, "MAIN_SCREEN_PREF_VTTV"); }

    public String getSearchQueryOrEmpty() { return getStringPref(ResourceIds.tagTextKey, ""); }

    public String getSearchQuery() { return getStringPref(ResourceIds.lastQueryKey, ""); }

    public String getLabelB() { return getStringPref(ResourceIds.labelBKey, ""); }

    public String getLabelE() { return getStringPref(ResourceIds.labelEKey, ""); }

    private String getSpeedLevel() { return getStringPref(ResourceIds.rateFactorLevelKey, "1"); }

    public String getPitchValue() { return getStringPref(ResourceIds.pitchLevelKey, "0"); }

    public String getVolumeText() { return getStringPref(ResourceIds.volumeLevelKey, "0"); }

    public String getFileNamePattern() { return getStringPref(ResourceIds.captionKey, ""); }

    /**
     * The default comes from a string resource. It is resolved before getStringPref runs, so
     * resources must be non-null here.
     */
    public String getSecondaryName() { return getStringPref(ResourceIds.secondaryNameKey, resources.getString(ResourceIds.secondaryNameDefault)); }

    public String getTitlePattern() { return getStringPref(ResourceIds.titlePatternKey, ""); }

    private String getVolumeStepText() { return getStringPref(ResourceIds.volumeStepKey, "25"); }

    private String getRateKeyOrDefault() { return getStringPrefWithDefault(ResourceIds.rateKey, ResourceIds.rateDefault, "4"); }

    public String getMatchPattern() { return getStringPref(ResourceIds.matchPatternKey, ""); }

    public String getCustomText2() { return getStringPref(ResourceIds.customText2Key, ""); }

    public String getDisplayName() { return getStringPref(ResourceIds.displayNameKey, resources.getString(ResourceIds.displayNameDefault)); }

    public String getCustomText1() { return getStringPref(ResourceIds.customText1Key, ""); }

    public String getOffsetValue() { return getStringPref(ResourceIds.offsetKey, "0"); }

    public String getEncoding() { return getStringPref(ResourceIds.fileStorageKey, "1"); }

    public String getAltLabel() { return getStringPref(ResourceIds.altLabelKey, resources.getString(ResourceIds.altLabelDefault)); }

    public String getStepValue() { return getStringPref(ResourceIds.speedLevelKey, "0"); }

    public String getDefaultActivityName() { return getStringPref(ResourceIds.outputDirKey, "VttvActivity"); }

    public String getFilterText() { return getStringPref(ResourceIds.filterTextKey, ""); }

    public String getInputDevice() { return getStringPref(ResourceIds.inputDeviceKey, resources.getString(ResourceIds.inputDeviceDefault)); }

    public String getOutputPath() { return getStringPref(ResourceIds.outputPathKey, resources.getString(ResourceIds.outputPathDefault)); }

    /**
     * Treats the "UTF-8 (default)" label, an empty value and null alike as no title label,
     * returning "".
     */
    public String getTitleLabel() { return sanitizeEncoding(getStringPref(ResourceIds.titleLabelKey, "")); }

    /**
     * Returns "_Default" when nothing is stored, which both bitrate getters treat as their zero or
     * default case.
     */
    private String getBitrateKey() { return getStringPref(ResourceIds.bitrateKey, "_Default"); }

    private String bitrateIndexToKey(int index) {
        switch (index) {
            case 1: return keySize8;
            case 2: return keySize12;
            case 3: return keySize32;
            case 4: return keySize64;
            case 5: return keySize96;
            case 6: return keySize128;
            case 7: return keySize160;
            case 8: return keySize192;
            case 9: return keySize196;
        }
        return "_Default";
    }

    private String getSpanColorKey() {
        // The default choice is a string resource, so a fresh install uses whichever token that
        // resource holds.
        return getStringPref(ResourceIds.spanTtsKey, resources.getString(ResourceIds.spanTtsDefault));
    }

    /**
     * Centre variant: both two-tone choices collapse to yellow, and an unknown token gives blue.
     */
    private int getSpanColorIndexC() {
        String spanKey = getSpanColorKey();
        switch (spanKey) {
            case keySpanBlue: return ColorRes2.spanBlue;
            case keySpanBlueYellow: return ColorRes2.spanYellow;
            case keySpanGreen: return ColorRes2.spanGreen;
            case keySpanGreenYellow: return ColorRes2.spanYellow;
            case keySpanYellow: return ColorRes2.spanYellow;
            case keySpanNothing: return 0;
            default: return ColorRes2.spanBlue;
        }
    }

    /**
     * Right variant: keeps the two-tone colour resources, and an unknown token gives the
     * blue-yellow resource.
     */
    private int getSpanColorIndexB() {
        String spanKey = getSpanColorKey();
        switch (spanKey) {
            case keySpanBlue: return ColorRes2.spanBlue;
            case keySpanBlueYellow: return ColorRes2.spanBlueYellow;
            case keySpanGreen: return ColorRes2.spanGreen;
            case keySpanGreenYellow: return ColorRes2.spanGreenYellow;
            case keySpanYellow: return ColorRes2.spanYellow;
            case keySpanNothing: return 0;
            default: return ColorRes2.spanBlueYellow;
        }
    }

    /**
     * Left variant: takes the first colour of each two-tone choice, blue for blue-yellow and green
     * for green-yellow; an unknown token gives blue.
     */
    private int getSpanColorIndexA() {
        String spanKey = getSpanColorKey();
        switch (spanKey) {
            case keySpanBlue: return ColorRes2.spanBlue;
            case keySpanBlueYellow: return ColorRes2.spanBlue;
            case keySpanGreen: return ColorRes2.spanGreen;
            case keySpanGreenYellow: return ColorRes2.spanGreen;
            case keySpanYellow: return ColorRes2.spanYellow;
            case keySpanNothing: return 0;
            default: return ColorRes2.spanBlue;
        }
    }

    private String getFileFormatPrefOrDefault() {
        return getStringPrefWithDefault(ResourceIds.fileFormatKey, ResourceIds.fileFormatDefault, "MP3");
    }

    public String getFileExtension() {
        // With nothing stored, the format comes from the fileFormatDefault resource. A null or
        // unrecognised name gives ".mp3".
        String format = getFileFormatPrefOrDefault();
        if (format == null) return ".mp3";
        switch (format) {
            case "MP3": return ".mp3";
            case "MP4": return ".mp4";
            case "M4A": return ".m4a";
            case "3GP": return ".3gp";
            case "OGG": return ".ogg";
            case "WAV": return ".wav";
        }
        return ".mp3";
    }

    public int getSpeedIndex() {
        // Inverse of speedToString: "FAST" gives 3. A null or unknown token gives 2, the "NORMAL"
        // position.
        String speed = getSpeedMode();
        if (speed == null) return 2;
        switch (speed) {
            case "VERY_SLOW": return 0;
            case "SLOW": return 1;
            case "NORMAL": return 2;
            case "FAST": return 3;
            case "VERY_FAST": return 4;
        }
        return 2;
    }

    private String getSpeedMode() { return getStringPrefWithDefault(ResourceIds.speedKey, ResourceIds.speedDefault, "NORMAL"); }

    public long getTimeoutId() {
        // Compares the stored token with each timeout resource string in turn and returns
        // milliseconds, so the 5-minute token gives 300000. A token matching none of them counts
        // as 0, the same as "none".
        String value = getChosenPref();
        if (value.equals(resources.getString(ResourceIds.timeoutNone))) return 0L;
        if (value.equals(resources.getString(ResourceIds.timeout5Seconds))) return 5000L;
        if (value.equals(resources.getString(ResourceIds.timeout1Minute))) return 60000L;
        if (value.equals(resources.getString(ResourceIds.timeout5Minutes))) return 300000L;
        if (value.equals(resources.getString(ResourceIds.timeout10Minutes))) return 600000L;
        if (value.equals(resources.getString(ResourceIds.timeout15Minutes))) return 900000L;
        if (value.equals(resources.getString(ResourceIds.timeout20Minutes))) return 1200000L;
        if (value.equals(resources.getString(ResourceIds.timeout30Minutes))) return 1800000L;
        if (value.equals(resources.getString(ResourceIds.timeout45Minutes))) return 2700000L;
        if (value.equals(resources.getString(ResourceIds.timeout60Minutes))) return 3600000L;
        return 0L;
    }

    public int getSpeakTimeoutIndex() {
        // A stored 7000 (or a missing value, which reads as 7000) has no case and reaches the
        // default branch, giving 2, which is what setSpeakTimeoutIndex(2) writes. Unlisted values
        // such as 11000 also show as 2.
        switch (getSpeakTimeoutMs()) {
            case 5000: return 0;
            case 6000: return 1;
            case 8000: return 3;
            case 9000: return 4;
            case 10000: return 5;
            case 12000: return 6;
            case 14000: return 7;
            case 16000: return 8;
            case 18000: return 9;
            case 20000: return 10;
            case 30000: return 11;
            case 40000: return 12;
            case 50000: return 13;
            case 60000: return 14;
            case 90000: return 15;
            case 120000: return 16;
            case 150000: return 17;
            case 180000: return 18;
            default: return 2;
        }
    }

    public int getSpeakTimeoutMs() {
        return getIntPref(ResourceIds.speakTimeoutKey, 7000);
    }

    public float getPlaybackRate(int index) {
        // Positions 0–17 rise by 0.1 from 0.6 to 2.3, and 18–20 jump to 2.5, 2.75 and 3.0. Any
        // other index gives 1.0; for example, index 9 gives 1.5.
        switch (index) {
            case 0: return 0.6f;
            case 1: return 0.7f;
            case 2: return 0.8f;
            case 3: return 0.9f;
            case 4: return 1.0f;
            case 5: return 1.1f;
            case 6: return 1.2f;
            case 7: return 1.3f;
            case 8: return 1.4f;
            case 9: return 1.5f;
            case 10: return 1.6f;
            case 11: return 1.7f;
            case 12: return 1.8f;
            case 13: return 1.9f;
            case 14: return 2.0f;
            case 15: return 2.1f;
            case 16: return 2.2f;
            case 17: return 2.3f;
            case 18: return 2.5f;
            case 19: return 2.75f;
            case 20: return 3.0f;
        }
        return 1.0f;
    }

    public float getSpeedFactor(int index) {
        // Uses the same index scheme as speedToString. Index 2 and any unlisted index give 1.0.
        if (index == 0) return 0.1f;
        if (index == 1) return 0.5f;
        if (index == 3) return 1.5f;
        if (index == 4) return 2.0f;
        return 1.0f;
    }

    private String speedToString(int index) {
        if (index == 0) return "VERY_SLOW";
        if (index == 1) return "SLOW";
        if (index == 3) return "FAST";
        if (index == 4) return "VERY_FAST";
        return "NORMAL";
    }

    public float[] getRateFactors() {
        // Chooses a pair from the stored level "1" to "5": the first element is level − 1 and the
        // second is 1.0 + level/10, so "3" gives {2.0, 1.3}. Missing prefs or resources, and
        // unknown levels, give the level-1 pair.
        if (prefs == null || resources == null) {
            return new float[]{0f, 1.1f};
        }
        String level = getSpeedLevel();
        switch (level) {
            case "1": return new float[]{0f, 1.1f};
            case "2": return new float[]{1.0f, 1.2f};
            case "3": return new float[]{2.0f, 1.3f};
            case "4": return new float[]{3.0f, 1.4f};
            case "5": return new float[]{4.0f, 1.5f};
        }
        return new float[]{0f, 1.1f};
    }

    private int parseIntOrZero(String value) {
        // Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
        // out-of-int-range text, so all of these become 0. "12" gives 12 and "x" gives 0.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getStartDelay() { return getIntPref(ResourceIds.blockSizeKey, 0); }

    public int getEndDelay() { return getIntPref(ResourceIds.stepSizeKey, 0); }

    private String intToString(int value) {
        try {
            return String.valueOf(value);
        } catch (Exception e) {
            return "4";
        }
    }

    public int getRetryCount() { return getIntPref(ResourceIds.retryCountKey, 0); }

    public int getBitrateValue() {
        // "_Default" and any unrecognised token reach the final return of 705600.
        String key = getBitrateKey();
        switch (key) {
            case keySize8: return 8000;
            case keySize12: return 12000;
            case keySize32: return 32000;
            case keySize64: return 64000;
            case keySize96: return 96000;
            case keySize128: return 128000;
            case keySize160: return 160000;
            case keySize192: return 192000;
            case keySize196: return 196000;
        }
        return 705600;
    }

    public int getBitrateIndex() {
        // The index order matches bitrateIndexToKey, so a value written by setBitrateIndex(i)
        // reads back as i.
        String key = getBitrateKey();
        switch (key) {
            case "_Default": return 0;
            case keySize8: return 1;
            case keySize12: return 2;
            case keySize32: return 3;
            case keySize64: return 4;
            case keySize96: return 5;
            case keySize128: return 6;
            case keySize160: return 7;
            case keySize192: return 8;
            case keySize196: return 9;
        }
        return 0;
    }

    public int getSkipCount() {
        return parseIntOrZero(getStringPref(ResourceIds.skipCountKey, "0"));
    }

    public int getVolumeStep() {
        String value = getVolumeStepText();
        // "25" itself has no case and is returned by the final fallback, like any unlisted value.
        switch (value) {
            case "1": return 1;
            case "5": return 5;
            case "10": return 10;
            case "40": return 40;
            case "50": return 50;
            case "75": return 75;
            case "100": return 100;
        }
        return 25;
    }

    public int getVolumeGain() {
        String value = getStringPref(ResourceIds.volumeGainKey, "25");
        if (value == null) {
            return 25;
        }
        // "-1" is accepted and returned as a negative gain. Anything unlisted gives 25.
        switch (value) {
            case "-1": return -1;
            case "1": return 1;
            case "5": return 5;
            case "10": return 10;
            case "25": return 25;
            case "50": return 50;
            case "75": return 75;
            case "100": return 100;
            case "250": return 250;
            case "500": return 500;
            case "1000": return 1000;
        }
        return 25;
    }

    public int getMaxLines() {
        String value = getStringPref(ResourceIds.maxLinesKey, "0");
        if (value == null) {
            return 0;
        }
        // Only 25, 30, 35 and 48 are recognised; every other stored value, including the default
        // "0", gives 0.
        switch (value) {
            case "25": return 25;
            case "30": return 30;
            case "35": return 35;
            case "48": return 48;
        }
        return 0;
    }

    public float getTextSize() {
        // resetZoom writes "16", which this method reads back as 16. Unlisted sizes also fall back
        // to 16.
        String value = getStringPref(ResourceIds.textSizeKey, "16");
        if (value == null) {
            return 16.0f;
        }
        switch (value) {
            case "12": return 12.0f;
            case "14": return 14.0f;
            case "16": return 16.0f;
            case "18": return 18.0f;
            case "20": return 20.0f;
            case "22": return 22.0f;
        }
        return 16.0f;
    }

    public int getPaddingDp() {
        String value = getStringPref(ResourceIds.paddingKey, "8");
        if (value == null) {
            return 8;
        }
        switch (value) {
            case "0": return 0;
            case "4": return 4;
            case "6": return 6;
            case "12": return 12;
            case "16": return 16;
        }
        return 8;
    }

    public int getBitDepth() {
        // Reads the text written by setBitDepth: "18" gives 18, and unknown text gives 14.
        String value = getStringPref(ResourceIds.bitDepthKey, "14");
        if (value == null) {
            return 14;
        }
        switch (value) {
            case "14": return 14;
            case "16": return 16;
            case "18": return 18;
            case "20": return 20;
        }
        return 14;
    }

    public int getBitDepthIndex() {
        // Kept aligned with toBitDepthString, so index 2 maps to "18" and back to 2.
        String value = getStringPref(ResourceIds.bitDepthKey, "14");
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "14": return 0;
            case "16": return 1;
            case "18": return 2;
            case "20": return 3;
        }
        return 0;
    }

    public int getBitRateInt() {
        // With nothing stored, the rateDefault resource text is parsed. Text that does not parse
        // as an int gives 4.
        String value = getRateKeyOrDefault();
        if (value == null) {
            return 4;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 4;
        }
    }

    public int getFormatId() {
        // Positions match setFormatId's ids, so "M4A" gives 4. A null or unknown name gives 1.
        String format = getFileFormatPrefOrDefault();
        if (format == null) {
            return 1;
        }
        switch (format) {
            case "MP3": return 0;
            case "WAV": return 1;
            case "OGG": return 2;
            case "3GP": return 3;
            case "M4A": return 4;
            case "MP4": return 5;
        }
        return 1;
    }

    public int getMarginDp() {
        // Only 0, 8, 25, 30 and 48 are recognised, and anything else gives 16.
        String value = getStringPref(ResourceIds.marginKey, "16");
        if (value == null) {
            return 16;
        }
        switch (value) {
            case "0": return 0;
            case "8": return 8;
            case "25": return 25;
            case "30": return 30;
            case "48": return 48;
        }
        return 16;
    }

    public String formatTime(long millis) {
        // The stored pitch value is parsed as an index into the timeFormats array, and with the
        // default "0" the first format is used. Non-numeric text makes parseInt throw
        // NumberFormatException, and an index past the array end throws
        // ArrayIndexOutOfBoundsException. formatDateTime is used only when resources or the array
        // is null.
        if (resources != null) {
            String[] formats = resources.getStringArray(ArrayIds.timeFormats);
            if (formats != null) {
                return CommonUtils.formatDate(millis, formats[Integer.parseInt(getPitchValue())]);
            }
        }
        return CommonUtils.formatDateTime(millis);
    }

    public boolean isLoopEnabled() { return getBooleanPref(ResourceIds.loopEnabledKey, false); }

    public boolean isCacheEnabled() { return getBooleanPref(ResourceIds.cacheKey, true); }

    /**
     * Read only by applyOrientation, which uses it to pick landscape or portrait.
     */
    private boolean isLandscapeOrientation() { return getBooleanPref(ResourceIds.landscapeKey, false); }

    public boolean isPrimary() { return getBooleanPref(ResourceIds.primaryKey, true); }

    public boolean isAutoHide() { return getBooleanPref(ResourceIds.autoHideKey, true); }

    public boolean isHeadless() { return getBooleanPref(ResourceIds.headlessKey, false); }

    public boolean isHighlightEnabled() { return getBooleanPref(ResourceIds.autoScrollKey, true); }

    public boolean isSearchEnabled() { return getBooleanPref(ResourceIds.showLabelsKey, true); }

    public boolean isRecordingEnabled() { return getBooleanPref(ResourceIds.recordingKey, true); }

    public boolean isPreview() { return getBooleanPref(ResourceIds.previewKey, false); }

    public boolean isUnderline() { return getBooleanPref(ResourceIds.underlineKey, false); }

    public boolean isDropShadow() { return getBooleanPref(ResourceIds.dropShadowKey, true); }

    public boolean isAntiAlias() { return getBooleanPref(ResourceIds.antiAliasKey, true); }

    public boolean isItalic() { return getBooleanPref(ResourceIds.shadowKey, false); }

    public boolean isOverlay() { return getBooleanPref(ResourceIds.overlayKey, false); }

    public boolean isFade() { return getBooleanPref(ResourceIds.fadeKey, false); }

    public boolean isEditable() { return getBooleanPref(ResourceIds.editableKey, false); }

    public boolean isDimmed() { return getBooleanPref(ResourceIds.dimmedKey, true); }

    public boolean isAutoRotate() { return getBooleanPref(ResourceIds.autoRotateKey, false); }

    public boolean isCompact() { return getBooleanPref(ResourceIds.compactKey, false); }

    public boolean isPrompt() { return getBooleanPref(ResourceIds.promptKey, false); }

    public boolean isSoundEnabled() { return getBooleanPref(ResourceIds.soundKey, true); }

    public boolean isFlash() { return getBooleanPref(ResourceIds.flashKey, true); }

    public boolean isVisible() { return getBooleanPref(ResourceIds.visibleKey, true); }

    public boolean isFlip() { return getBooleanPref(ResourceIds.flipKey, false); }

    public boolean isSticky() { return getBooleanPref(ResourceIds.stickyKey, false); }

    public boolean isClickable() { return getBooleanPref(ResourceIds.clickableKey, true); }

    public boolean isCropped() { return getBooleanPref(ResourceIds.croppedKey, false); }

    public boolean isTransient() { return getBooleanPref(ResourceIds.transientKey, false); }

    public boolean isSelectable() { return getBooleanPref(ResourceIds.selectableKey, true); }

    public boolean isDefaultFocus() { return getBooleanPref(ResourceIds.defaultFocusKey, false); }

    public boolean isAlpha() { return getBooleanPref(ResourceIds.alphaKey, true); }

    public boolean isNotificationEnabled() { return getBooleanPref(ResourceIds.mirrorKey, false); }

    public boolean isHapticEnabled() { return getBooleanPref(ResourceIds.hapticKey, true); }

    public boolean isHidden() { return getBooleanPref(ResourceIds.showGridKey, false); }

    public boolean isStrictEnabled() { return getBooleanPref(ResourceIds.strictKey, true); }

    public boolean isSaveInfo() { return getBooleanPref(ResourceIds.keepAwakeKey, false); }

    public boolean isVerbose() { return getBooleanPref(ResourceIds.verboseKey, false); }

    public boolean isAudioFocus() { return getBooleanPref(ResourceIds.audioFocusKey, true); }

    public boolean isHeader() { return getBooleanPref(ResourceIds.headerKey, true); }

    public boolean isCompressed() { return getBooleanPref(ResourceIds.compressedKey, false); }

    public boolean isDebugMode() { return getBooleanPref(ResourceIds.debugModeKey, true); }

    public boolean isSingleLine() { return getBooleanPref(ResourceIds.singleLineKey, true); }

    public boolean isLoopPlayEnabled() { return getBooleanPref(ResourceIds.loopPlayKey, false); }

    public boolean isOpenOnStart() { return getBooleanPref(ResourceIds.openOnStartKey, true); }

    public boolean isClipped() { return getBooleanPref(ResourceIds.clippedKey, false); }

    // The browser's list modes are kept as index strings, which the callers parse.
    public String getSortMode() { return String.valueOf(DialogHelper.indexOfSortType(getOutputPath())); }

    public String getViewMode() { return getStringPref(ResourceIds.viewModeKey, "0"); }

    /**
     * Derived from the playbackEnabled flag, so it reports "1" exactly when isPlaybackEnabled is
     * true.
     */
    public String getOrderMode() { return isPlaybackEnabled() ? "1" : "0"; }

    public String getPlaylistDir() { return getStringPref(ResourceIds.playlistDirKey, ""); }

    public String getPlaylistSubfolder() { return getStringPref(ResourceIds.matchPatternKey, ""); }

    public String getAudioSubfolder() { return getStringPref(ResourceIds.titlePatternKey, ""); }

    public String getBackupSubfolder() { return getStringPref(ResourceIds.filterTextKey, ""); }

    public boolean isPanelVisible() { return getBooleanPref(ResourceIds.panelVisibleKey, false); }

    public boolean isAdvanced() { return getBooleanPref(ResourceIds.advancedKey, false); }

    public boolean isIgnoreCase() { return getBooleanPref(ResourceIds.ignoreCaseKey, false); }

    public boolean isPlaybackEnabled() { return getBooleanPref(ResourceIds.playbackEnabledKey, false); }

    public boolean isEnabledWb() { return getBooleanPref(ResourceIds.enabledWbKey, false); }

    public boolean isVibrateEnabled() { return getBooleanPref(ResourceIds.vibrateKey, true); }

    public boolean shouldShowNotice() { return getBooleanPref(ResourceIds.showNoticeKey, false); }

    private String sanitizeEncoding(String value) {
        if (value == null || value.equals("UTF-8 (default)") || value.equals("")) {
            return "";
        }
        return value;
    }

    /**
     * Logs the mode, then stores it asynchronously for getEncoding.
     */
    private void setFileStorage(String mode) {
        log("setPrefFileStorage " + mode);
        saveString(ResourceIds.fileStorageKey, mode);
    }

    private String toBitDepthString(int index) {
        // Inverse of getBitDepthIndex. An index outside 1–3 yields "14".
        if (index == 1) return "16";
        if (index == 2) return "18";
        if (index == 3) return "20";
        return "14";
    }

    /**
     * Recognises the SPAN_ names without the TTS_ prefix, and only yellow and blue; every other
     * name returns fallbackColor. keyName must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public int resolveSpanColor(String keyName, int fallbackColor) {
        switch (keyName) {
            case "SPAN_YELLOW": return Color.YELLOW;
            case "SPAN_BLUE": return Color.BLUE;
        }
        return fallbackColor;
    }

    /**
     * Each of the three span getters reads the stored choice afresh, so a change to the preference
     * shows on the next call. Each may return null for the "nothing" choice.
     */
    public ForegroundColorSpan getRightSpanColor() {
        return createSpan(getSpanColorIndexB());
    }

    public ForegroundColorSpan getCenterSpanColor() {
        return createSpan(getSpanColorIndexC());
    }

    public ForegroundColorSpan getLeftSpanColor() {
        return createSpan(getSpanColorIndexA());
    }

    /**
     * Unlike resolveSpanColor, "SPAN_NOTHING" yields null so that no span is applied. "SPAN_GREEN"
     * and unknown names are coloured with fallbackColor.
     */
    public ForegroundColorSpan createSpanColor(String keyName, int fallbackColor) {
        switch (keyName) {
            case "SPAN_GREEN": return new ForegroundColorSpan(fallbackColor);
            case "SPAN_YELLOW": return new ForegroundColorSpan(Color.YELLOW);
            case "SPAN_BLUE": return new ForegroundColorSpan(Color.BLUE);
            case "SPAN_NOTHING": return null;
        }
        return new ForegroundColorSpan(fallbackColor);
    }

    /**
     * When the landscape preference is set, landscape is requested on every call. Otherwise
     * portrait is requested unless portrait is already the requested orientation, and only that
     * case leaves the activity untouched. A change of requested orientation can make the system
     * recreate the activity.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void applyOrientation(Activity activity) {
        // A null activity is ignored, so callers may pass one that is not yet available without
        // checking.
        if (activity == null) {
            return;
        }
        boolean prefsRequestLandScape = isLandscapeOrientation();
        log("prefOrientation: " + prefsRequestLandScape);
        int currentRequestOrientation = activity.getRequestedOrientation();
        log("currentRequestOrientation: " + currentRequestOrientation + " (-1 unspecific 1P 0L)");

        if (prefsRequestLandScape) {
            log("PREF LANDSCAPE requesting orientation landscape...activity may destroy");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (currentRequestOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            log("prefs and device match  in portrait");
        } else {
            log("PREF PORTRAIT, requesting orientation portrait...activity may destroy");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
