package app.speech;

import app.resources.ResourceIds;
import app.ui.CommonUtils;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Calls on one TextToSpeech engine, shared by AndroidTts and the settings helper. Every call takes
 * a null engine and logs an engine exception instead of throwing it.
 */
public final class TtsUtils {

    // Utterance ids of the file syntheses; AndroidTts routes their done events by these ids.
    private static final String UTTERANCE_SHARE = "utterance_id_share_voz";
    private static final String UTTERANCE_SAVE_LAST = "utterance_id_save_voz_last";
    private static final String UTTERANCE_SAVE_ONE_MORE = "utterance_id_save_voz_one_more";

    private static final String TAG = "TtsUtils";

    private TtsUtils() {
    }

    /**
     * True when at least one TTS engine is installed on the device.
     */
    public static boolean isAvailable(TextToSpeech tts) {
        try {
            return tts != null && !tts.getEngines().isEmpty();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
            return false;
        }
    }

    /**
     * True when the engine has a voice to speak with, which it has once it is bound and set up.
     */
    public static boolean isEngineReady(TextToSpeech tts) {
        return getVoice(tts) != null;
    }

    public static String getEngineName(TextToSpeech tts) {
        String name = null;
        try {
            if (tts != null) name = tts.getDefaultEngine();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
        return name != null ? name : "";
    }

    public static String getVoiceName(TextToSpeech tts) {
        Voice voice = getVoice(tts);
        return voice != null ? voice.getName() : "";
    }

    /**
     * Display name of the current voice's language, "" when there is no voice.
     */
    public static String getLanguage(TextToSpeech tts) {
        Voice voice = getVoice(tts);
        Locale locale = voice != null ? voice.getLocale() : null;
        return locale != null ? locale.getDisplayName() : "";
    }

    /**
     * The engine's languages by display name, sorted, one a line. null when the engine gives no
     * list, "" when the list is empty.
     */
    public static String getAvailableLanguages(TextToSpeech tts) {
        Set<Locale> locales = null;
        try {
            if (tts != null) locales = tts.getAvailableLanguages();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
        if (locales == null) return null;
        List<String> names = new ArrayList<>();
        for (Locale locale : locales) {
            if (locale != null) names.add(locale.getDisplayName());
        }
        Collections.sort(names);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) builder.append("\n");
            builder.append(name);
        }
        return builder.toString();
    }

    /**
     * Tells the user that the engine did not start.
     */
    public static void onInitError(Activity activity) {
        if (activity != null) {
            CommonUtils.showToastOnUiThread(activity, activity.getString(ResourceIds.open_settigns_init_issue));
        }
    }

    public static String errorMessage(int errorCode) {
        switch (errorCode) {
            case TextToSpeech.ERROR_SYNTHESIS: return "Synthesis error";
            case TextToSpeech.ERROR_SERVICE: return "TTS service error";
            case TextToSpeech.ERROR_OUTPUT: return "Output error";
            case TextToSpeech.ERROR_NETWORK: return "Network error";
            case TextToSpeech.ERROR_NETWORK_TIMEOUT: return "Network timeout";
            case TextToSpeech.ERROR_INVALID_REQUEST: return "Invalid request";
            case TextToSpeech.ERROR_NOT_INSTALLED_YET: return "Voice data not installed yet";
            default: return "TTS error " + errorCode;
        }
    }

    /**
     * Synthesizes text to file for sharing: AndroidTts reports the file once it is written.
     */
    public static void speakTo(TextToSpeech tts, String text, File file) {
        synthesize(tts, text, file, UTTERANCE_SHARE);
    }

    /**
     * Synthesizes the last (or only) part of a text to file.
     */
    public static void synthesizeTo(TextToSpeech tts, String text, File file) {
        synthesize(tts, text, file, UTTERANCE_SAVE_LAST);
    }

    /**
     * Synthesizes one more part of a text that is split into numbered files.
     */
    public static void saveTo(TextToSpeech tts, String text, File file) {
        synthesize(tts, text, file, UTTERANCE_SAVE_ONE_MORE);
    }

    public static void setSpeechRateAndPitch(TextToSpeech tts, float speechRate, float pitch) {
        try {
            if (tts != null) {
                tts.setSpeechRate(speechRate);
                tts.setPitch(pitch);
            }
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
    }

    public static void stop(TextToSpeech tts) {
        try {
            if (tts != null) tts.stop();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
    }

    public static void shutdown(TextToSpeech tts) {
        try {
            if (tts != null) tts.shutdown();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
    }

    private static Voice getVoice(TextToSpeech tts) {
        try {
            return tts != null ? tts.getVoice() : null;
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
            return null;
        }
    }

    private static void synthesize(TextToSpeech tts, String text, File file, String utteranceId) {
        try {
            if (tts != null && text != null && file != null) {
                tts.synthesizeToFile(text, new Bundle(), file, utteranceId);
            }
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko " + e);
        }
    }
}
