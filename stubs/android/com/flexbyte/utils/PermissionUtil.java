/*
 * Stand-in for the flexbyte utils PermissionUtil (outside code that no registry serves): checks and
 * asks for a runtime permission through AndroidX.
 */
package com.flexbyte.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * True when the permission is already granted; otherwise asks for it and gives false, and the
     * answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean request(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean verify(int[] grantResults) {
        if (grantResults.length < 1) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
