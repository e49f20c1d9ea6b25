/*
 * Works over MessageDialogFragment directly: after the base onCreate has filled the message
 * fields, it derives the application context, the fragment's resources and a TtsPreferences from
 * them, provided an activity was found.
 */
package dialog;

import app.ui.TtsPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public abstract class ResourcesDialogFragment
        extends MessageDialogFragment {
    /**
     * Set in onCreate only when an activity exists; otherwise these stay null.
     */
    protected TtsPreferences resourceHelper;
    protected Context appContext;
    protected Resources resources;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity != null) {
            this.appContext = this.activity.getApplicationContext();
            this.resources = this.getResources();
            this.resourceHelper = new TtsPreferences(this.appContext, this.resources);
        }
    }
}
