/*
 * Checks the RECORD_AUDIO runtime permission for an activity, asks for it when it is missing and
 * reacts to the answer. needsMicPermission or needsMicPermissionAsk starts a request with request
 * code 125. The activity must then pass its permission result to onPermissionResult, which ignores
 * other codes. On denial it shows a toast and a dialog whose buttons ask again, open the app's
 * system settings or dismiss, so the cycle can repeat until access is granted.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resources.ResourceIds;

/**
 * Gestiona la solicitud y verificación de permisos RECORD_AUDIO desde Actividades.
 */
public class MicPermissionHelper {

    /**
     * Ties the request sent by requestMicPermission to the result checked in onPermissionResult;
     * both use this same value.
     */
    private static final int REQUEST_RECORD_AUDIO = 125;

    private final String tag = this.getClass().getSimpleName();
    private final Activity activity;
    private final Resources resources;
    private boolean askForIt;

    public MicPermissionHelper(Activity activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    public boolean needsMicPermission() {
        return needsMicPermissionAsk(false);
    }

    /** @return false si ya tiene el permiso (no habrá nada pendiente). */
    public boolean needsMicPermissionAsk(boolean askPrivacyPolicy) {
        logDebug("needsPermissionMicAskForIt " + askPrivacyPolicy);
        // The flag is stored before the check runs; needsMicPermission always passes false.
        askForIt = askPrivacyPolicy;
        return checkOrRequestMic();
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        logDebug("onRequestPermissionsResult");
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // A grant needs no message; a denial is reported and the rationale offers to ask again.
            if (!isGranted(grantResults)) {
                showDeniedMessage();
                showRationaleDialog();
            }
        }
    }

    private void cancelDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void showDialogWithButtons(AlertDialog.Builder builder, String message) {
        builder.setMessage(message);
        builder.setNegativeButton(ResourceIds.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(dialog);
            }
        });
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog; only one of its buttons does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        DialogWindowHelper.applyFullWidth(alertDialog);
    }

    /** @return true si el permiso aún no estaba concedido (se solicita). false si ya estaba concedido. */
    private boolean checkOrRequestMic() {
        // Checks through the application context; if already granted it returns false at once and
        // no request is made.
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            logDebug("doLogicGetPermissionMic FALSE, PERMISSION GRANTED");
            return false;
        }
        // Both branches send the request, and returning true tells the caller the answer will come
        // later through onPermissionResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            requestMicPermission();
        } else {
            requestMicPermission();
        }
        return true;
    }

    private int getGrantResult(int[] grantResults, int index) {
        try {
            return grantResults[index];
        } catch (Exception e) {
            logError("ko getGrantResultIndex, EXCEPTION: " + e);
            // -1 equals PackageManager.PERMISSION_DENIED, so a missing entry reads as a denial.
            return -1;
        }
    }

    private String getPermissionRationale() {
        // Produces "<label>:" followed by a newline and the microphone permission name; it opens
        // the rationale dialog text.
        return (resources.getString(ResourceIds.permission_rationale_label)) + ":" + '\n' +
                (resources.getString(ResourceIds.mic_permission_name));
    }

    private void logDebug(String message) {
        CommonUtils.logVerbose(tag, message);
    }

    private void logError(String message) {
        CommonUtils.logDebug(tag, message);
    }

    public static void openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a package: URI with this app's package name so Settings opens this app's
            // details page; any failure, including a missing settings screen, shows a toast
            // instead.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, ResourceIds.settings_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestMicPermission() {
        logDebug("requestPermissionMic");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
    }

    private void showRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setPositiveButton(ResourceIds.request_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asking again uses the same request code, so the answer returns to
                        // onPermissionResult and a second denial shows this dialog again.
                        requestMicPermission();
                    }
                })
                .setNeutralButton(ResourceIds.app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                });
        // The message is the rationale, a blank line, then the settings hint and the settings
        // button label.
        showDialogWithButtons(builder,
                getPermissionRationale() + "\n\n" +
                        resources.getString(ResourceIds.settings_hint_label) + ":\n" +
                        resources.getString(ResourceIds.app_settings));
    }

    private boolean isGranted(int[] grantResults) {
        // Only the first result is checked, matching the single permission requested; null or
        // empty results count as denied.
        return grantResults != null && grantResults.length > 0 && getGrantResult(grantResults, 0) == PackageManager.PERMISSION_GRANTED;
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void showDeniedMessage() {
        showToast(resources.getString(ResourceIds.permission_result_label) + ":\n" + resources.getString(ResourceIds.mic_permission_name));
    }
}
