/*
 * Derives, in onCreate once the activity is known, the application context, the fragment's
 * resources and a TtsPreferences built from both; with no activity all three stay null.
 */
package dialog;

import app.ui.TtsPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public abstract class ContextDialogFragment
        extends CheckableDialogFragment {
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
