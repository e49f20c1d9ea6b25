package app.permissions;

import app.resources.ResourceIds;
import app.ui.CommonUtils;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. The answer reaches the activity's onRequestPermissionsResult with
 * REQUEST_PERMISSIONS; the microphone alone is handled by app.ui.MicPermissionHelper.
 */
public class PermissionHelper {

    /**
     * Screens that ask for permissions through this helper.
     */
    public interface PermissionListener {
    }

    public static final int REQUEST_PERMISSIONS = 126;

    private PermissionHelper() {
    }

    /**
     * Asks only for the permissions not granted yet; when all are granted, says so and asks
     * nothing.
     */
    public static void requestPermissions(AppCompatActivity activity, String[] permissions) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            CommonUtils.showToast(activity, ResourceIds.permission_already_granted);
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }
}
