/*
 * Turns a stored media location into a DocumentFile, trying it first as a Storage Access Framework
 * tree URI on Lollipop and later, then as a plain file path; it returns null for null input or
 * when both attempts fail.
 */
package com.zenvira.library;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class ExternalMediaResolver {

    public static DocumentFile resolveExternalMedia(Context context, Uri uri) {

        if (context == null || uri == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
                if (tree != null)
                    return tree;
            } catch (Exception ignored) {
            }
        }

        try {
            // This is the fallback when the URI gives no tree; a URI without a path makes new File
            // throw, which is caught and ends in null.
            DocumentFile standardFileDir = DocumentFile.fromFile(new File(uri.getPath()));
            if (standardFileDir != null)
                return standardFileDir;
        } catch (Exception ignored) {
        }

        return null;
    }
}
