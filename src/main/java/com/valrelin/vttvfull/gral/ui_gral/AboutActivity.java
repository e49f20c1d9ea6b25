/*
 * Shows an about screen where three text views are filled in and a share link is underlined and
 * wired to this activity as its click listener. Tapping the link builds a share message from a
 * title string and the welcome text, then sends it through the share helper.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.ShareIntents;
import app.ui.base.VttvBaseActivity;

/**
 * Simple information screen with a link to share the app.
 */
public class AboutActivity extends VttvBaseActivity implements View.OnClickListener {

    public static void launch(Activity activity) {
        ShareIntents.startActivity(activity, AboutActivity.class);
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.about_title;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_about;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // Only the share link is given this activity as its listener, so clicks with any other id
        // are ignored.
        if (v.getId() == ViewIds.about_share_link) {
            shareApp();
        }
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        TextView titleView = findViewById(ViewIds.about_title_text);
        // Each view is looked up and set only if the layout contains it; a missing view is skipped
        // without error.
        if (titleView != null) {
            titleView.setText(getShortInfo());
        }

        TextView bodyView = findViewById(ViewIds.about_body_text);
        if (bodyView != null) {
            bodyView.setText(getInstructionsText());
        }

        TextView linkView = findViewById(ViewIds.about_share_link);
        if (linkView != null) {
            linkView.setOnClickListener(this);
            // OR-ing the underline flag into the current paint flags keeps any flags already set
            // while making the text look like a link.
            linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

    }

    private void shareApp() {
        Resources resources = this.resources;
        // A missing resources object or message builder leaves that part empty. For example, title
        // "Share" with no builder sends "Share\n".
        String title = resources != null ? resources.getString(ResourceIds.share_title) : "";
        String text = messageBuilder != null ? messageBuilder.getWelcomeText() : "";
        ShareIntents.shareText(activity, title + "\n" + text);
    }

}
