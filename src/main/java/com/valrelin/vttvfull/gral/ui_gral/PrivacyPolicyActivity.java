/*
 * Shows the privacy policy screen. After content is set, the policy text view becomes a click
 * target that opens the policy, and the shared helper fills its text. A second button, labelled
 * from two strings, reveals a hidden details view when tapped.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.PrivacyPolicy;
import app.ui.ShareIntents;
import app.ui.base.VttvBaseActivity;

/**
 * Simple privacy policy information screen.
 */
public class PrivacyPolicyActivity extends VttvBaseActivity implements View.OnClickListener {

    public static void launch(Activity activity) {
        ShareIntents.startActivity(activity, PrivacyPolicyActivity.class);
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.privacy_policy;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_privacy_policy;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // The policy text is the only view given this listener, so other ids do nothing here.
        if (v.getId() == ViewIds.privacy_policy_text) {
            PrivacyPolicy.openPrivacyPolicy(this);
        }
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        TextView policyText = findViewById(ViewIds.privacy_policy_text);
        if (policyText != null) {
            policyText.setOnClickListener(this);
        }
        // Called even when the view was not found, so the helper may receive null here.
        PrivacyPolicy.setPolicyText(policyText, resources, false);

        setupRevealButton();
    }

    private void setupRevealButton() {
        Button button = findViewById(ViewIds.show_policy_button);
        if (button != null) {
            // The label is "show" plus the policy title, for example "Show" and "Privacy policy"
            // give "Show Privacy policy".
            button.setText(resources.getString(ResourceIds.show) + " " + resources.getString(ResourceIds.privacy_policy));
            button.setOnClickListener(v -> {
                // Looked up on each tap and only set to VISIBLE; nothing on this screen hides it
                // again.
                TextView policyOnScreen = findViewById(ViewIds.policy_details_text);
                if (policyOnScreen != null) {
                    policyOnScreen.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
