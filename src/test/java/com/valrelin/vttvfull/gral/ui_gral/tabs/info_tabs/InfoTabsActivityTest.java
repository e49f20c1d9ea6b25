/*
 * Robolectric tests of the info tabs screen. They cover the recognizer language on the first tab,
 * the TTS engine's language and status, the voice data check results, and the buttons that start
 * system settings or install activities. Robolectric's TextToSpeech shadow never calls its init
 * listener, so tests call finishTtsInit after the screen is built and set any voice they need on
 * the shadow beforehand. Intents whose start is checked by action get a ResolveInfo through
 * installHandler before the click. Toasts and dialogs are read as the latest ones shown, so each
 * assertion follows the step that should have produced it.
 */
package com.valrelin.vttvfull.gral.ui_gral.tabs.info_tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.vttvfull.R;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;

import testutil.StartedScreens;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The info tabs report the recognizer's language and the TTS engine state, and open the
 * system's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTabsActivityTest {

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted callbacks, dialogs and toasts exist
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's engine never reports its init by itself. */
    private static TextToSpeech finishTtsInit() {
        // Takes the most recently created engine, which is the screen's as long as nothing built
        // another after it. It then hands SUCCESS to the listener the screen registered.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    /** Lets the package manager resolve an intent with this action to some app's activity. */
    private static void installHandler(String action) {
        // The ResolveInfo needs an ActivityInfo with package and class names to describe an
        // activity. It is registered against a bare intent that carries only this action.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Screen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action), info);
    }

    private static String text(InfoTabsActivity screen, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass in the screen's layout.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void fromTheLauncherTheFirstTabShowsRecognizerAndEngineLanguageAndOpensSettings() {
        // A recognizer that answers the language details broadcast.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Answers the ordered broadcast by putting en-US in the result extras as the
                // language preference. The first tab then shows that string as the recognizer
                // language.
                Bundle extras = new Bundle();
                extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
                setResultExtras(extras);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));

        StartedScreens.drawer(StartedScreens.launcher(), R.id.nav_categories);
        InfoTabsActivity screen = StartedScreens.follow(InfoTabsActivity.class);

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Reached from the launcher's nav_categories item, the screen has four tabs, the first
        // labelled Status, and the pager opens on index 0.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Status", tabs.getTabAt(0).getText().toString());
        assertEquals(0, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());
        // Shows exactly the language preference string the receiver returned.
        assertEquals("en-US", text(screen, R.id.textview_information1));

        // The voice is set before init is reported, so when SUCCESS arrives the screen reads
        // Locale.US as the engine language. The expected text is a leading space followed by the
        // display name of Locale.US.
        ShadowTextToSpeech.getLastTextToSpeechInstance()
                .setVoice(new Voice("en-us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        finishTtsInit();
        assertEquals(" " + Locale.US.getDisplayName(), text(screen, R.id.textview_information2));

        // Registered just before the click, so the ACTION_SETTINGS intent the button starts can be
        // resolved.
        installHandler(Settings.ACTION_SETTINGS);
        screen.findViewById(R.id.button_open_details).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theReaderOpensTheInfoTabsOnTheLastTab() {
        StartedScreens.drawer(StartedScreens.launcher(), R.id.nav_pages);
        // This time the screen is reached from the TvPlusActivity drawer. It opens on index 3, the
        // last of the four tabs, rather than 0.
        StartedScreens.drawer(StartedScreens.follow(TvPlusActivity.class), R.id.nav_categories);
        InfoTabsActivity screen = StartedScreens.follow(InfoTabsActivity.class);
        assertEquals(3, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());

        // The help tab's "switch and cancel" button shows its explanation.
        screen.findViewById(R.id.button_inverse).performClick();
        // Drained so a dialog posted by the click is showing before the latest dialog is read.
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message only has to contain the inverse string, not equal it.
        assertTrue(message.getText().toString().contains(screen.getString(R.string.inverse)));
    }

    @Test
    public void withoutAnEngineTheStatusSaysSoAndATapOffersTheInstall() {
        // Only the install action is given a handler, so the tap on the status text further down
        // can start it.
        installHandler(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        InfoTabsActivity screen = Robolectric.buildActivity(InfoTabsActivity.class).setup().get();
        // Runs the work queued by setup before the init result is delivered.
        idle();
        finishTtsInit();

        // The host has no TTS engine installed and no voice: both are reported.
        String notInstalled = text(screen, R.id.generalNoTtsAvailableTxv);
        // The assertion message is the text itself, so a failure shows what the screen printed.
        // Only the opening sentence is fixed.
        assertTrue(notInstalled, notInstalled.startsWith("No text to speech engine is installed."));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_status).getVisibility());
        // Although SUCCESS was delivered to the listener, on this host with no engine the screen
        // still toasts that the engine did not start.
        assertEquals("The text to speech engine did not start", ShadowToast.getTextOfLatestToast());

        // The status text itself is clickable and starts the install data action.
        screen.findViewById(R.id.generalNoTtsAvailableTxv).performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void voiceDataCheckReportsAPassAndOffersTheInstallOnAFailure() {
        // Both actions resolve: the check is started for a result, and the install is started
        // later from the failure dialog.
        installHandler(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        installHandler(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        InfoTabsActivity screen = Robolectric.buildActivity(InfoTabsActivity.class).setup().get();
        idle();

        screen.findViewById(R.id.button_show_megaphone_online).performClick();
        // The check is started for a result, so receiveResult feeds results back with the same
        // intent, which the shadow maps to the original request code.
        ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // CHECK_VOICE_DATA_PASS gives the installed toast, and RESULT_OK on the next result gives
        // Done. Neither opens a dialog.
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals("The voice data is installed", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown in this test up to here.
        assertNull(ShadowDialog.getLatestDialog());

        // The failure result toasts that the voice could not be set and shows a dialog whose
        // positive button starts the install data action.
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        idle();

        assertEquals("The voice could not be set", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drained so the intent started from the button click is queued before it is read.
        idle();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void engineLanguageChangedWhileAwayIsHighlighted() {
        ActivityController<InfoTabsActivity> controller = Robolectric.buildActivity(InfoTabsActivity.class).setup();
        InfoTabsActivity screen = controller.get();
        idle();
        // The engine is initialised with no voice set, so the language the screen reads at this
        // point differs from the one set next.
        TextToSpeech tts = finishTtsInit();

        // In the system settings the user picks a voice of another language.
        tts.setVoice(new Voice("en-us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        // The voice changes while the screen is stopped. The cycle runs through restart, so the
        // screen's return callbacks run with the engine now reporting Locale.US.
        controller.pause().stop().restart().start().resume();
        idle();

        // On return the screen toasts that the language is not available and paints
        // llProcessingMsgCtv with button_click_pressed. The cast needs that background to be a
        // ColorDrawable.
        assertEquals("The language is not available", ShadowToast.getTextOfLatestToast());
        ColorDrawable background = (ColorDrawable) screen.findViewById(R.id.llProcessingMsgCtv).getBackground();
        assertEquals(ContextCompat.getColor(screen, R.color.button_click_pressed), background.getColor());
    }

    @Test
    public void languageListWithoutAnAnswerFromTheEngineShowsAnError() {
        InfoTabsActivity screen = Robolectric.buildActivity(InfoTabsActivity.class).setup().get();
        idle();
        finishTtsInit();

        // The engine was initialised but given no languages, so the language list button ends in
        // the error toast.
        screen.findViewById(R.id.button_show_megaphone_languagelist).performClick();

        assertEquals("Error getting languages available", ShadowToast.getTextOfLatestToast());
    }
}
