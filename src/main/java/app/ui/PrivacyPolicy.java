/*
 * Opens the privacy policy page in a browser and formats the policy notice shown in a TextView.
 * openPrivacyPolicy builds a view intent for a fixed address; when no app can handle it, a toast
 * is posted to the UI thread. setPolicyText builds the notice lines, with an optional click hint,
 * and underlines one of them.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.TextView;

import app.resources.ResourceIds;

public class PrivacyPolicy {
    
    private static final String TAG = "j";
    private static void openUrl(String url, Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the browser activity in its own task.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showNoBrowserMessage(activity);
        }
    }

    public static void openPrivacyPolicy(Activity activity) {
        openUrl("https://policy.example/privacy-policy.html" , activity);
    }

    public static void setPolicyText(TextView textView, Resources r , boolean addPrivacyPolicyClick) {
        if(textView == null) return;
        String policyText;
        textView.setGravity(Gravity.CENTER);
        if(r !=null) {
            String privacyTextRef = r.getString(ResourceIds.policy_accept);
            policyText =
                    privacyTextRef + '\n' +
                            r.getString(ResourceIds.policy_always_available)+ '\n'+
                            '\n';
            if(addPrivacyPolicyClick)
                policyText= policyText+
                        r.getString(ResourceIds.policy_click_hint);
        }else{
            policyText =
                    "By using the app you accept the Private Policy" + '\n' +
                    "(Always available inside the app)";
        }
        try {
            SpannableString ss = new SpannableString(policyText);
            // With resources the text is A, newline, B, newline, newline, then the optional hint.
            // The span runs from the first newline up to, but not including, the second, so line B
            // is underlined and the hint after the last newline stays plain. The fallback text has
            // one newline, so end falls before start, setSpan throws and the catch sets unstyled
            // text.
            int idxPrivacyPolicyInit = policyText.indexOf("\n");
            int idxPrivacyPolicyEnd = policyText.lastIndexOf("\n") -1;
            ss.setSpan(new UnderlineSpan(), idxPrivacyPolicyInit, idxPrivacyPolicyEnd, 0);
            textView.setText(ss);
        }catch (Exception e) {
            CommonUtils.logDebug(TAG, "ko , EXCEPTION:" + e);
            textView.setText(policyText);
        }
    }

    private static void showNoBrowserMessage(Activity activity) {
        // Posted to the UI thread so the toast can appear whatever thread openUrl ran on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast(activity , ResourceIds.no_browser_found);
            }
        });
    }
}
