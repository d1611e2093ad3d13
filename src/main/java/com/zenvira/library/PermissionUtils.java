package com.zenvira.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Returns false when either argument is null instead of throwing.
     */
    public static boolean hasPermission(Context context, String permission){
        if ((context == null) || (permission == null)){
            return false;
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The ids are the rationale dialog's title and body. An id of 0 leaves that text empty.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode, int titleResId, int messageResId){

        if ( activity == null ){
            return false;
        }

        String message = "";
        String title = "";
        if ( titleResId != 0 ){
            title = activity.getString(titleResId);
        }
        if ( messageResId != 0 ){
            message = activity.getString(messageResId);
        }

        return requestPermissionWithMessage(activity, permission, requestCode, title, message);
    }

    /**
     * Returns true only when the permission is already granted. In every other case it returns
     * false, and the real result arrives later through the Activity's permission callback.
     */
    public static boolean requestPermissionWithMessage(final Activity activity, final String permission, final int requestCode, String title, String message){

        if ( activity == null ){
            return false;
        }

        // Nothing to request without a permission name.
        if ( (permission == null) || (permission.length() <= 0) ){
            return false;
        }

        // Already granted?
        if ( hasPermission(activity, permission) ){
            return true;
        }

        Logger.logDebug("PermissionUtils", "Requesting permission: " + permission);

        // If Android is recommending we show a rationale, then show them one before
        // asking for permission.

        boolean needRationale = ((message != null) && (message.length() > 0));

        // A rationale dialog is shown only when the system suggests one and a non-empty message
        // was given; otherwise the request is made straight away.
        if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && needRationale ){

            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Try again.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            });

            // The dialog cannot be cancelled, so its only exit is the OK button, which makes the
            // permission request.
            alertBuilder.setCancelable(false);

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

        } else {

            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

        }

        return false;
    }

}
