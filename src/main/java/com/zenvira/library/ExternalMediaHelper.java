/*
 * Lets the user pick a readable external media folder through the Storage Access Framework, stores
 * it and returns it to callers. showExternalMediaDialog shows the stored location and starts
 * launchDocumentPicker with request code 10004. The host activity must pass its onActivityResult
 * arguments to handleActivityResult, which sends a matching successful result to
 * onExternalMediaPicked. That method keeps read permission on the chosen tree and stores its URI
 * string under the "external_media_location" preference. getExternalMediaDir reads that same
 * preference and resolves it through ExternalMediaResolver, so the dialog's Reset button, which
 * removes the key, makes it return null.
 */
package com.zenvira.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import preferences.Preferences;

public class ExternalMediaHelper {

    /**
     * Gets the currently selected external media directory, or null if none
     * is set or it can't be opened or read.
     */
    public static DocumentFile getExternalMediaDir(Context context) {

        // The empty default means a key that was never set and a key that was reset both take the
        // early null return below.
        String mediaDirPath = Preferences.getInstance(context).getString("external_media_location", "");

        if (mediaDirPath == null || mediaDirPath.length() == 0) {
            Logger.info("ExternalMediaHelper", "No external media path specified, trying local path.");
            return null;
        }

        // The stored value is a tree URI string written by onExternalMediaPicked; the resolver
        // falls back to treating it as a plain file path.
        DocumentFile externalDir = ExternalMediaResolver.resolveExternalMedia(context, Uri.parse(mediaDirPath));

        if (externalDir == null) {
            Logger.error("ExternalMediaHelper", "Failed to open external media directory.");
            return null;
        }

        // A resolved directory can still be unreadable, for example if the persisted permission
        // was revoked, so readability is checked before the directory is returned.
        if (!externalDir.canRead()) {
            Logger.error("ExternalMediaHelper", "External media directory is not readable.");
            return null;
        }

        return externalDir;
    }

    /**
     * Handles the result of the external media picker.
     * Returns true if the result was consumed.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Cancelled pickers and results for other request codes return false so the caller can
        // route them elsewhere.
        if (resultCode == Activity.RESULT_OK) {

            // External media picker request.
            if (requestCode == 10004) {
                // The code 10004 must match the one showExternalMediaDialog passes to
                // launchDocumentPicker, or picked folders are never stored.
                ExternalMediaHelper.onExternalMediaPicked(activity, data);
                return true;
            }
        }

        return false;
    }

    private static void onExternalMediaPicked(Activity activity, Intent data) {

        // Below Lollipop the picked result is ignored, which matches launchDocumentPicker, since
        // it never opens a picker there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (activity == null || data == null) {
                Logger.error("ExternalMediaHelper", "Failed to switch external media locations: activity is null!");
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                Logger.debug("ExternalMediaHelper", "User has chosen an invalid external media location.");
                Utils.showErrorDialog(activity, activity.getString(StringResources.externalMediaTitle), activity.getString(StringResources.externalMediaInvalid));
                return;
            }

            ContentResolver contentResolver = activity.getContentResolver();
            if (contentResolver == null) {
                Logger.error("ExternalMediaHelper", "Failed to switch download locations: content resolver is null!");
                Utils.showErrorDialog(activity, activity.getString(StringResources.externalMediaTitle), activity.getString(StringResources.externalMediaError));
                return;
            }

            // Masking keeps only the read grant from the result intent: if the picker granted read
            // and write, takeFlags ends up as just FLAG_GRANT_READ_URI_PERMISSION, and if read was
            // not granted it becomes 0.
            int takeFlags = data.getFlags();
            takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION;

            // Taking the persistable permission lets the stored URI stay readable after the app
            // restarts, which getExternalMediaDir depends on; it runs before the readability
            // check, so a rejected tree keeps its grant.
            contentResolver.takePersistableUriPermission(uri, takeFlags);

            DocumentFile tree = DocumentFile.fromTreeUri(activity, uri);

            if (tree == null || !tree.canRead()) {
                Logger.debug("ExternalMediaHelper", "User has chosen unreadable external media location: " + uri);
                Utils.showErrorDialog(activity, activity.getString(StringResources.externalMediaTitle), activity.getString(StringResources.externalMediaInvalid));
                return;
            }

            Logger.debug("ExternalMediaHelper", "User has chosen readable external location: " + uri);

            // The URI is saved only after the tree proved readable, so an invalid pick leaves the
            // previous location in place.
            Preferences.getInstance(activity).putString("external_media_location", uri.toString());

            Utils.showShortToast(activity, activity.getString(StringResources.externalMediaChanged));
        }
    }

    /**
     * Returns true only when the picker activity was started; any exception from building or
     * starting the intent, such as no app handling the tree picker, is logged and yields false.
     */
    public static boolean launchDocumentPicker(Activity activity, int requestCode) {

        try {
            // Make sure SAF is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // These flags ask the picker to return persistable, prefix-wide read and write
                // access to the chosen tree.
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
                return true;

            } else {
                Logger.warn("ExternalMediaHelper", "SAF Not supported on this device running SDK " + Build.VERSION.SDK_INT);
            }

        } catch (Exception e) {
            Logger.error("ExternalMediaHelper", "Failed to open SAF document picker: " + e.getMessage());
        }

        return false;
    }

    public static void showExternalMediaDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.externalMediaTitle);

        Preferences prefs = Preferences.getInstance(activity);
        String externalMedia = prefs.getString("external_media_location", "");

        // "None" only fills the message; the stored preference is not changed.
        if (externalMedia == null || externalMedia.length() == 0) externalMedia = "None";
        // Stored values are tree URI strings with percent-encoded path parts, so decoding makes
        // the shown location readable.
        externalMedia = Utils.urlDecode(externalMedia);

        builder.setMessage(String.format(activity.getString(StringResources.externalMediaMessage), externalMedia));

        builder.setPositiveButton(StringResources.selectButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection arrives later through handleActivityResult; nothing is saved here.
                launchDocumentPicker(activity, 10004);
            }
        });

        builder.setNegativeButton(StringResources.resetButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the key returns the helper to the no-location state, so
                // getExternalMediaDir returns null afterwards.
                prefs.remove("external_media_location");
            }
        });

        // A null listener just dismisses the dialog.
        builder.setNeutralButton(StringResources.cancelButton, null);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
