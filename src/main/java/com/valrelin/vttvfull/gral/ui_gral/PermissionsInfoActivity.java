/*
 * Shows whether audio recording and notifications are allowed and lets the user request them. Two
 * launchers registered at construction receive permission results, then update the stored flags
 * and the status rows. onStart recomputes the flags from the system each time the screen becomes
 * visible, so changes made in settings show up. Request buttons first reveal a green hint, then
 * check whether the permission is already granted, show a rationale dialog when the system asks
 * for one, or else launch the request. Before API 33 the notifications button opens app settings
 * and the state comes from NotificationManager.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.DialogWindowHelper;
import app.ui.MicPermissionHelper;
import app.ui.ShareIntents;
import base.VttvFeatureActivity;

import android.app.Activity;

/**
 * Permission info screen (Audio + Notifications).
 * <p>
 * Shows current status for Audio + Notifications and allows launching system permission dialogs.
 */
public class PermissionsInfoActivity extends VttvFeatureActivity {

    /**
     * Cached states from refreshPermissionStates or the launcher callbacks; onStart reads them to
     * paint the status rows.
     */
    private boolean audioGranted;
    private boolean notificationsGranted;

    /**
     * Bound in bindViews and possibly null if the layout lacks them, which setStatus and
     * showButtonIfDenied both allow.
     */
    private TextView audioStatusText;
    private TextView notificationStatusText;

    private Button audioSettingsButton;
    private Button notificationSettingsButton;

    /**
     * Result launchers must be registered before the activity starts, and a field initializer
     * meets that rule. The callback stores the result, reports it and repaints the audio row.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> audioPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                PermissionsInfoActivity self = PermissionsInfoActivity.this;
                self.audioGranted = granted;
                self.showResultToast(granted, self.resources.getString(ResourceIds.audio_permission));
                self.updateAudioStatus(granted);
            });

    /**
     * Same flow as the audio launcher, applied to POST_NOTIFICATIONS and the notifications row.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                PermissionsInfoActivity self = PermissionsInfoActivity.this;
                self.notificationsGranted = granted;
                self.showResultToast(granted, self.resources.getString(ResourceIds.notifications_permission));
                self.updateNotificationStatus(granted);
            });

    @Override
    protected int getTitleResId() {
        return ResourceIds.permissions_title;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_permissions_info;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing before the updates makes the rows show the current system state, for example
        // after the user granted a permission in app settings and came back.
        refreshPermissionStates();
        updateAudioStatus(audioGranted);
        updateNotificationStatus(notificationsGranted);
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        Button micButton = findViewById(ViewIds.app_settings_button);
        if (micButton != null) {
            // This button always opens the app's settings page rather than a runtime prompt.
            micButton.setOnClickListener(v -> MicPermissionHelper.openAppSettings(activity));
        }

        audioStatusText = findViewById(ViewIds.audio_status_text);
        audioSettingsButton = findViewById(ViewIds.audio_request_button);
        if (audioSettingsButton != null) {
            audioSettingsButton.setOnClickListener(v -> {
                showGrantedHint();
                PermissionsInfoActivity.this.requestAudioPermission();
            });
        }
        bindNotificationViews();
    }

    private void bindNotificationViews() {
        LinearLayout notificationLayout = findViewById(ViewIds.notifications_layout);
        notificationStatusText = findViewById(ViewIds.notifications_status_text);
        notificationSettingsButton = findViewById(ViewIds.notifications_request_button);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so only there
        // can it be requested in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (notificationLayout != null) {
                notificationLayout.setVisibility(View.VISIBLE);
            }
            if (notificationSettingsButton != null) {
                notificationSettingsButton.setOnClickListener(v -> {
                    showGrantedHint();
                    PermissionsInfoActivity.this.requestNotificationPermission();
                });
            }
        } else {
            // Before API 33 the row is shown too, but the button opens the app settings.
            if (notificationLayout != null) {
                notificationLayout.setVisibility(View.VISIBLE);
            }
            if (notificationSettingsButton != null) {
                notificationSettingsButton.setOnClickListener(v -> {
                    showGrantedHint();
                    MicPermissionHelper.openAppSettings(activity);
                });
            }
        }
    }

    private void requestAudioPermission() {
        // When the permission is already granted, a message is shown and no request is made, so
        // the launcher callback does not fire.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            showError(resources.getString(ResourceIds.permission_already_granted));
            return;
        }

        // The system returns true after an earlier denial that was not permanent. Then a dialog
        // explains first, and its positive button launches the same request.
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            showAudioRationale();
        } else {
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    private void requestNotificationPermission() {
        // Below API 33 this does nothing; on those versions the button opens app settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                showError(resources.getString(ResourceIds.permission_already_granted));
                return;
            }

            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationRationale();
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Joins the label and the outcome string with a space, for example "Audio" and "granted" give
     * "Audio granted".
     */
    private void showResultToast(Boolean granted, String label) {
        if (granted) {
            showError(label + " " + resources.getString(ResourceIds.granted));
        } else {
            showError(label + " " + resources.getString(ResourceIds.not_granted));
        }
    }

    private void refreshPermissionStates() {
        audioGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsGranted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Without a runtime permission, the app-wide notification switch serves as the status.
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationsGranted = manager.areNotificationsEnabled();
        }
    }

    private void updateAudioStatus(boolean audioOn) {
        // Paints the row from the boolean passed in, which is either the cached flag or a fresh
        // launcher result.
        setStatus(audioStatusText, statusText(audioOn), colorFor(audioOn));
        showButtonIfDenied(audioSettingsButton, audioOn);
    }

    private void updateNotificationStatus(boolean notificationsOn) {
        setStatus(notificationStatusText, statusText(notificationsOn), colorFor(notificationsOn));
        showButtonIfDenied(notificationSettingsButton, notificationsOn);
    }

    private void setStatus(TextView target, String statusText, int color) {
        if (target != null) {
            target.setText(statusText);
            target.setTextColor(color);
        }
    }

    /**
     * Only ever makes the button visible, never hides it. Its starting visibility comes from the
     * layout, and once shown it stays shown while the activity lives.
     */
    private void showButtonIfDenied(Button button, boolean enabled) {
        if (!enabled && button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    private void showGrantedHint() {
        // Looked up on each tap, then made visible and green before the request starts.
        TextView grantedHint = findViewById(ViewIds.granted_hint_text);
        if (grantedHint != null) {
            grantedHint.setVisibility(View.VISIBLE);
            grantedHint.setTextColor(Color.GREEN);
        }
    }

    private String statusText(boolean granted) {
        return granted ? resources.getString(ResourceIds.granted) : resources.getString(ResourceIds.not_granted);
    }

    private int colorFor(boolean granted) {
        // Green for granted and red otherwise; both rows use the same colours.
        return granted ? Color.GREEN : Color.RED;
    }

    private void showAudioRationale() {
        // The first listener launches the permission request directly. The second listener opens
        // app settings.
        showDialog(new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setPositiveButton(ResourceIds.request_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                    }
                })
                .setNeutralButton(ResourceIds.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MicPermissionHelper.openAppSettings(activity);
                    }
                }), audioRationaleMessage());
    }

    private void showNotificationRationale() {
        showDialog(new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setPositiveButton(ResourceIds.request_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                })
                .setNeutralButton(ResourceIds.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MicPermissionHelper.openAppSettings(activity);
                    }
                }), notificationRationaleMessage());
    }

    /**
     * Adds the message and a shared Cancel button to a builder the caller has prepared. Taps
     * outside the dialog do not dismiss it.
     */
    private void showDialog(androidx.appcompat.app.AlertDialog.Builder builder, String message) {
        builder.setMessage(message);
        builder.setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        DialogWindowHelper.applyFullWidth(alert);
    }

    private String audioRationaleMessage() {
        // The message is the reason, a colon and newline, the permission label, a blank line, the
        // how-to text, a colon and newline, then the open-settings label, for example
        // "Reason:\nAudio\n\nHow:\nOpen settings".
        return resources.getString(ResourceIds.rationale_reason) + ":\n"
                + resources.getString(ResourceIds.audio_permission) + "\n\n"
                + resources.getString(ResourceIds.rationale_how_to) + ":\n"
                + resources.getString(ResourceIds.open_settings);
    }

    /**
     * Same layout as the audio message, with the notifications label in its place.
     */
    private String notificationRationaleMessage() {
        return resources.getString(ResourceIds.rationale_reason) + ":\n"
                + resources.getString(ResourceIds.notifications_permission) + "\n\n"
                + resources.getString(ResourceIds.rationale_how_to) + ":\n"
                + resources.getString(ResourceIds.open_settings);
    }

    public static void launch(Activity activity) {
        ShareIntents.startActivity(activity, PermissionsInfoActivity.class);
    }
}
