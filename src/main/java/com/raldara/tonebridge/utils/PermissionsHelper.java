/*
 * Asks for a set of runtime permissions and reports the outcome through
 * RequestPermissionsCallback. If every permission is already granted it calls onSuccess at once.
 * Otherwise it shows a rationale dialog when the system says one is due. If no rationale is due
 * but one was accepted before for the same permission array, it shows a dialog that leads to the
 * app's settings screen; in any other case it fires the system request directly. A flag kept in
 * application preferences links the rationale step to the later settings step, and both overloads
 * follow the same steps.
 */
package com.raldara.tonebridge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raldara.tonebridge.R;

import java.util.Arrays;

public class PermissionsHelper {
    /**
     * Expects the fragment to be attached, since its context and activity are read directly. A
     * system request's result goes to the fragment's onRequestPermissionsResult with requestCode;
     * the callback hears only about the already-granted, Skip and Open settings outcomes. An empty
     * array counts as all granted and calls onSuccess.
     */
    public static void requestPermissions(String[] permissions, Fragment fragment, int requestRationaleText, int requestSettingsText, int requestCode, RequestPermissionsCallback callback) {
        // check if all permissions granted
        boolean isAllGranted = true;
        // Stops at the first missing permission; one is enough to take the request path.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        // permission not granted
        if (!isAllGranted) {
            boolean shouldShowRequestPermissionRationale = false;
            // One permission needing a rationale is enough to show the dialog for the whole array.
            for (String permission : permissions)
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
                    // should show requestRationale
                    shouldShowRequestPermissionRationale = true;
                    break;
                }
            if (shouldShowRequestPermissionRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle(R.string.permission_required);
                builder.setMessage(requestRationaleText);
                builder.setPositiveButton(R.string.allow, (dialog, id) -> {
                    // Records the accepted rationale before requesting, so a later call that finds
                    // no rationale due shows the settings dialog instead of asking again.
                    PermissionsHelper.setRecordSecondDialogShown(permissions);
                    fragment.requestPermissions(permissions, requestCode);
                });
                builder.setNegativeButton(R.string.skip, (dialog, id) -> {
                    callback.onDismiss();
                    dialog.dismiss();
                });
                builder.create().show();
            } else {
                // Reached when no rationale is due: either the permissions were never asked, or a
                // rationale was accepted earlier and the system no longer offers one, which this
                // branch sends to settings.
                if (wasRecordSecondDialogShown(permissions)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle(R.string.permission_required);
                    builder.setMessage(requestSettingsText);
                    builder.setPositiveButton(R.string.open_settings, (dialog, id) -> {
                        dialog.dismiss();
                        // The callback is told before settings opens and hears nothing about
                        // changes made there.
                        callback.onDismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a package: URI for this app, which makes the settings intent open
                        // this app's details page.
                        Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                        intent.setData(uri);
                        fragment.startActivity(intent);
                    });
                    builder.setNegativeButton(R.string.skip, (dialog, id) -> {
                        callback.onDismiss();
                        dialog.dismiss();
                    });
                    builder.create().show();
                } else
                    fragment.requestPermissions(permissions, requestCode);
            }
        } else
            callback.onSuccess();
    }

    /**
     * Same steps as the Fragment overload; the system's grant result goes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(String[] permissions, Activity activity, int requestRationaleText, int requestSettingsText, int requestCode, RequestPermissionsCallback callback) {
        // check if all permissions granted
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        // permission not granted
        if (!isAllGranted) {
            boolean shouldShowRequestPermissionRationale = false;
            for (String permission : permissions)
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // should show requestRationale
                    shouldShowRequestPermissionRationale = true;
                    break;
                }
            if (shouldShowRequestPermissionRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.permission_required);
                builder.setMessage(requestRationaleText);
                builder.setPositiveButton(R.string.allow, (dialog, id) -> {
                    PermissionsHelper.setRecordSecondDialogShown(permissions);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                });
                builder.setNegativeButton(R.string.skip, (dialog, id) -> {
                    callback.onDismiss();
                    dialog.dismiss();
                });
                builder.create().show();
            } else {
                if (wasRecordSecondDialogShown(permissions)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.permission_required);
                    builder.setMessage(requestSettingsText);
                    builder.setPositiveButton(R.string.open_settings, (dialog, id) -> {
                        dialog.dismiss();
                        callback.onDismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    });
                    builder.setNegativeButton(R.string.skip, (dialog, id) -> {
                        callback.onDismiss();
                        dialog.dismiss();
                    });
                    builder.create().show();
                } else
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else
            callback.onSuccess();
    }

    /**
     * Returns true only when every listed permission is granted, and true for an empty array;
     * shows no dialog and reads no stored flag.
     */
    public static boolean hasPermissions(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * One key for each set of permissions, so a rationale accepted for one set does not count for
     * another. Nothing here ever resets it to false.
     */
    private static boolean wasRecordSecondDialogShown(String[] permissions) {
        // The key joins the prefix with the array's text, such as
        // [android.permission.RECORD_AUDIO]; the same permissions in another order form a
        // different key.
        return AppUtils.getApplicationPreferences().getBoolean("wasRecordDialogShown" + Arrays.toString(permissions), false);
    }

    private static void setRecordSecondDialogShown(String[] permissions) {
        AppUtils.getApplicationPreferences().edit().putBoolean("wasRecordDialogShown" + Arrays.toString(permissions), true).apply();
    }

    /**
     * onDismiss fires on Skip in either dialog and on Open settings; onSuccess fires only when
     * everything was already granted on entry.
     */
    public interface RequestPermissionsCallback {
        void onDismiss();

        void onSuccess();
    }
}
