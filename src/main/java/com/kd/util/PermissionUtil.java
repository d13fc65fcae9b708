/*
 * Maps app-level permission kinds to the Android permission names that apply on the running API
 * level, checks which are still missing, and asks the system for them. In
 * checkPermissionAndRequest, each PERMISSION_TYPE becomes a string through getPermissionString,
 * null or granted ones are dropped, and the rest go into one requestPermissions call.
 * showRequestRationale handles a single type and first shows an explanation dialog when the system
 * says one is due. RequestPermissionDialog sends the user to the system settings screen, and
 * checkPermissions runs the startup request.
 */
package com.kd.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.main.kdtesla.R;
import com.ixvivik.kd.MainActivity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil {
    /**
     * Request codes handed to requestPermissions; the system returns the same code to the
     * activity's result callback, so the action that triggered a request can be told apart.
     */
    static public final int PERMISSION_CODE_APP_INIT                        = 0x1300;
    static public final int PERMISSION_CODE_PROJECT_SAVE                    = 0x1301;
    static public final int PERMISSION_CODE_PROJECT_OPEN                    = 0x1302;
    static public final int PERMISSION_CODE_PROJECT_SAVE_CSV                = 0x1303;
    static public final int PERMISSION_CODE_BLUETOOTH_SEARCH                = 0x1304;
    static public final int PERMISSION_CODE_REPORT_SAVE                     = 0x1305;
    static public final int PERMISSION_CODE_REPORT_OPEN                     = 0x1306;
    static public final int PERMISSION_CODE_REPORT_SHARE                    = 0x1307;
    static public final int PERMISSION_CODE_PROJECT_SAVE_CSV_ZIP            = 0x1308;

    /**
     * Permission kinds used by the app regardless of API level; a kind with no meaning on the
     * running device maps to no permission string.
     */
    public enum PERMISSION_TYPE {
        PERMISSION_REQUEST_READ_MEDIA_AUDIO, //TIRAMISU
        PERMISSION_REQUEST_READ_MEDIA_IMAGES, //TIRAMISU
        PERMISSION_REQUEST_READ_MEDIA_VIDEO, //TIRAMISU
        PERMISSION_REQUEST_ACCESS_COARSE_LOCATION,
        PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE,
        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE,
        PERMISSION_REQUEST_BLUETOOTH,
        PERMISSION_REQUEST_BLUETOOTH_CONNECT,
        PERMISSION_REQUEST_BLUETOOTH_SCAN,
        PERMISSION_REQUEST_ACCESS_FINE_LOCATION;

        /**
         * Returns the manifest permission for this kind on the running API level, or null when it
         * does not apply. The media-read kinds exist only from TIRAMISU (API 33) on, and the
         * external-storage kinds only below it. Plain BLUETOOTH exists only below S (API 31), and
         * BLUETOOTH_CONNECT and BLUETOOTH_SCAN only from S on. Both location kinds are returned on
         * every level.
         */
        public String getPermissionString() {
            switch (this) {
                case PERMISSION_REQUEST_READ_MEDIA_AUDIO:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return Manifest.permission.READ_MEDIA_AUDIO;
                    }
                    return null;
                case PERMISSION_REQUEST_READ_MEDIA_IMAGES:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return Manifest.permission.READ_MEDIA_IMAGES;
                    }
                    return null;
                case PERMISSION_REQUEST_READ_MEDIA_VIDEO:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return Manifest.permission.READ_MEDIA_VIDEO;
                    }
                    return null;

                case PERMISSION_REQUEST_ACCESS_COARSE_LOCATION:
                    return Manifest.permission.ACCESS_COARSE_LOCATION;

                case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        return Manifest.permission.READ_EXTERNAL_STORAGE;
                    }
                    return null;

                case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    return null;
                case PERMISSION_REQUEST_BLUETOOTH:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        return Manifest.permission.BLUETOOTH;
                    }
                    return null;
                case PERMISSION_REQUEST_BLUETOOTH_CONNECT:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        return Manifest.permission.BLUETOOTH_CONNECT;
                    }
                    return null;
                case PERMISSION_REQUEST_BLUETOOTH_SCAN:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        return Manifest.permission.BLUETOOTH_SCAN;
                    }
                    return null;
                case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                    return Manifest.permission.ACCESS_FINE_LOCATION;
                default:
                    return null;
            }
        }
    }

    /**
     * Shows a dialog that lets the user open this app's page in system settings, where permissions
     * can be changed by hand; Cancel only closes the dialog.
     */
    public static void RequestPermissionDialog(Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.alert_permission_settings))
                .setMessage(activity.getString(R.string.alert_permission_negative))
                .setPositiveButton(activity.getString(R.string.alert_permission_setting_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The "package:" URI points the details screen at this app; if no
                            // activity handles it, the general application list is opened instead
                            // so the user still lands in settings.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Requests all permissions in permissionTypes that are not yet granted, in one system call
     * with requestCode. Returns true when nothing needs asking, and false when a request was
     * started whose answer arrives later in the activity's result callback. The set is changed in
     * place: types that map to null or are already granted are removed, so it must be mutable and
     * afterwards holds only the requested types. Example: on API 33 with location granted,
     * {READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION} becomes empty and true is returned.
     */
    public static boolean checkPermissionAndRequest(Activity activity, Set<PERMISSION_TYPE> permissionTypes, int requestCode) {
        List<String> requestPermissions = new ArrayList<>();
        List<PERMISSION_TYPE> removePermissionTypes = new ArrayList<>();
        for (PERMISSION_TYPE type : permissionTypes) {
            String permissionString = type.getPermissionString();
            if (permissionString == null) {
                Log.d("kbm","checkPermissionAndRequest permission is null for type: " + type);
                removePermissionTypes.add(type);
            } else if (ContextCompat.checkSelfPermission(activity, permissionString) != PackageManager.PERMISSION_GRANTED) {
                Log.d("kbm","checkPermissionAndRequest NOT granted: " + permissionString);
                requestPermissions.add(permissionString);
            } else {
                removePermissionTypes.add(type);
                Log.d("kbm","checkPermissionAndRequest already granted: " + permissionString);
            }
        }
        // Removal waits until after the loop because removing from the set while iterating it
        // would throw ConcurrentModificationException.
        for (PERMISSION_TYPE type : removePermissionTypes) {
            permissionTypes.remove(type);
        }


        if (requestPermissions.size() > 0) {
            activity.requestPermissions(requestPermissions.toArray(new String[0]), requestCode);
            return false;
        }
        return true;
    }

    /**
     * Requests one permission. When the system reports that a rationale should be shown, which it
     * does after an earlier denial, a dialog with the given title and message comes first; Allow
     * then sends the request with requestCode and Deny drops it. Otherwise the request goes
     * straight to the system.
     */
    public static void showRequestRationale(Activity activity, PERMISSION_TYPE permissionType, int requestCode, int titleResId, int messageResId) {
        // A type with no permission on this API level has nothing to ask for.
        if (permissionType.getPermissionString() == null)
            return;
        if (activity.shouldShowRequestPermissionRationale(permissionType.getPermissionString())) {
            final AlertDialog.Builder alertDialog= new AlertDialog.Builder(activity);
            alertDialog.setTitle(titleResId);
            alertDialog.setMessage(messageResId);
            alertDialog.setPositiveButton(R.string.allow, (dialog, which) -> activity.requestPermissions(new String[]{permissionType.getPermissionString()}, requestCode));
            alertDialog.setNegativeButton(R.string.deny, (dialog, which) -> {
                /* Do nothing */
            });
            // Not cancelable, so the dialog ends only through Allow or Deny.
            alertDialog.setCancelable(false);
            alertDialog.create().show();
        } else {
            activity.requestPermissions(new String[]{permissionType.getPermissionString()}, requestCode);
        }
    }

    /**
     * Startup request under PERMISSION_CODE_APP_INIT; the returned flag is ignored, so the outcome
     * is seen only in the result callback. Kinds that do not apply, such as storage on API 33 and
     * up or BLUETOOTH_CONNECT below S, drop out inside checkPermissionAndRequest.
     */
    public static void checkPermissions(MainActivity activity) {

        checkPermissionAndRequest(activity, EnumSet.of(
                PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_CONNECT,
                PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION,
                PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE,
                PERMISSION_TYPE.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE,
                PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_CODE_APP_INIT);
    }
}
