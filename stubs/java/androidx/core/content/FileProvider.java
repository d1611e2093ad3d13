// Stand-in for AndroidX Core's FileProvider: content URIs for files under the roots of its paths xml, and serving them.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * AndroidX's FileProvider checks in attachInfo that the provider is not exported and that it
 * grants URI permissions, and throws SecurityException otherwise; this stub overrides no
 * attachInfo and makes no such check.
 */
public class FileProvider extends ContentProvider {

    private static final String PATHS_META_DATA = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /** content://authority/name/path-below-root, from the configured root that holds the file most closely. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        String bestName = null;
        String bestRoot = null;
        // Roots are parsed from the paths xml again on every call here, while AndroidX caches them
        // per authority.
        for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (isUnder(path, rootPath) && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = root.getKey();
                bestRoot = rootPath;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rest;
        if (path.length() == bestRoot.length()) {
            rest = "";
        } else if (bestRoot.endsWith("/")) {
            rest = path.substring(bestRoot.length());
        } else {
            rest = path.substring(bestRoot.length() + 1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(rest, "/")).build();
    }

    /** The named roots of the paths xml that the provider of this authority names in its meta-data. */
    private static Map<String, File> readRoots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        int xmlId = info.metaData == null ? 0 : info.metaData.getInt(PATHS_META_DATA);
        if (xmlId == 0) {
            throw new IllegalArgumentException("Missing " + PATHS_META_DATA + " meta-data");
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser in = context.getResources().getXml(xmlId)) {
            for (int type = in.next(); type != XmlResourceParser.END_DOCUMENT; type = in.next()) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, in.getName());
                String name = in.getAttributeValue(null, "name");
                String path = in.getAttributeValue(null, "path");
                // An entry with a missing or empty name is skipped here, where AndroidX throws
                // IllegalArgumentException. An unknown tag is skipped too, including
                // external-media-path, which AndroidX maps to the first external media dir.
                if (base != null && name != null && name.length() > 0) {
                    roots.put(name, canonical(path == null ? base : new File(base, path)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + PATHS_META_DATA + " meta-data", e);
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    private static boolean isUnder(String path, String root) {
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + '/');
    }

    /** The file that a URI of getUriForFile names; never a file outside its root. */
    private File fileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path == null ? -1 : path.indexOf('/', 1);
        if (split < 0) {
            throw new FileNotFoundException("No root in " + uri);
        }
        File root = readRoots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = canonical(new File(root, Uri.decode(path.substring(split + 1))));
        if (!isUnder(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (projection == null) {
            projection = DEFAULT_COLUMNS;
        }
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = column;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = column;
                values[count++] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(columns, count), 1);
        cursor.addRow(Arrays.copyOf(values, count));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
