/*
 * Requests at runtime, in a single system request, every permission in the manifest that is
 * dangerous and not yet granted. The manifest list comes from PackageInfo, each entry is filtered
 * by its grant state and its protection level, and the results arrive in the activity's permission
 * callback under request code 1000.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：清单中声明的危险权限，尚未授予的一次申请
 */
public class PermissionTool {

    private static final int REQUEST_CODE_PERMISSIONS = 1000;

    public static void checkAndRequestPermissions(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        List<String> permissions = new ArrayList<>();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app with no uses-permission entries has a null array here, so there is nothing to
            // request.
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                // The grant check runs first, so permissions that are already granted never reach
                // the PermissionInfo lookup.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        && isDangerous(manager, permission)) {
                    permissions.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!permissions.isEmpty()) {
            // The activity's onRequestPermissionsResult receives the answers with
            // REQUEST_CODE_PERMISSIONS.
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    // 系统不认识的权限不申请
    private static boolean isDangerous(PackageManager manager, String permission) {
        try {
            PermissionInfo info = manager.getPermissionInfo(permission, 0);
            // The mask keeps only the base protection level, so flag bits above it do not stop a
            // dangerous permission from matching.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
