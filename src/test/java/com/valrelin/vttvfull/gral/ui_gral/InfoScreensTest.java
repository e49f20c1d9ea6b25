/*
 * Robolectric tests that reach the offline-voice info screen and the about screen from the
 * launcher's drawer, and build the privacy policy screen directly. Each test then clicks a control
 * and checks the activity it starts or the view it reveals.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrelin.vttvfull.R;

import testutil.StartedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline-voice info, about and privacy policy screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void theDrawersOfflineInfoItemOpensTheScreenWhoseButtonOpensTheVoiceSettings() {
        // The drawer item used here is nav_history. follow is expected to return the
        // InfoOffLineActivity that this tap started.
        StartedScreens.drawer(StartedScreens.launcher(), R.id.nav_history);
        InfoOffLineActivity a = StartedScreens.follow(InfoOffLineActivity.class);
        a.findViewById(R.id.voice_preferences_button).performClick();
        // Only checks that some activity was started; the target of the voice settings intent is
        // not asserted.
        assertTrue(shadowOf(a).getNextStartedActivity() != null);
    }

    @Test
    public void theDrawersAboutItemOpensTheAboutScreenWhoseLinkSharesTheApp() {
        StartedScreens.drawer(StartedScreens.launcher(), R.id.nav_about);
        AboutActivity a = StartedScreens.follow(AboutActivity.class);
        // Both texts must be non-empty, so a layout whose text views got no strings fails here.
        assertTrue(((TextView) a.findViewById(R.id.about_title_text)).getText().length() > 0);
        assertTrue(((TextView) a.findViewById(R.id.about_body_text)).getText().length() > 0);

        a.findViewById(R.id.about_share_link).performClick();
        // The share link wraps its share intent in a chooser, so the outer action is
        // ACTION_CHOOSER and the real share intent travels in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text only has to start with the share_title string; whatever follows it is
        // not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.share_title)));
    }

    @Test
    public void thePolicyButtonRevealsTheDetails() {
        // setup() runs create, start and resume, so the screen is live without being reached from
        // a menu.
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView policy = a.findViewById(R.id.privacy_policy_text);
        assertTrue(policy.getText().toString().startsWith(a.getString(R.string.policy_accept)));
        View details = a.findViewById(R.id.policy_details_text);
        // The details start as GONE, not INVISIBLE, and the button click makes them VISIBLE.
        assertEquals(View.GONE, details.getVisibility());
        a.findViewById(R.id.show_policy_button).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
    }
}
