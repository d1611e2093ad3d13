// Stand-in for AndroidX DocumentFile: one view over a plain File or a document of a DocumentsContract tree.
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only reading is imitated here: unlike AndroidX DocumentFile, there is no fromSingleUri,
 * getParentFile, createFile, createDirectory, delete, renameTo, exists or length.
 */
public abstract class DocumentFile {

    public static DocumentFile fromFile(File file) {
        return new RawDocumentFile(file);
    }

    /** The top document of a tree URI (as the folder picker returns it); IllegalArgumentException for other URIs. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        return new TreeDocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract boolean isDirectory();

    public abstract boolean canRead();

    public abstract DocumentFile[] listFiles();

    /** The first child with this display name, or null. */
    public DocumentFile findFile(String displayName) {
        for (DocumentFile child : listFiles()) {
            if (displayName.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    private static class RawDocumentFile extends DocumentFile {
        private final File file;

        RawDocumentFile(File file) {
            this.file = file;
        }

        @Override
        public Uri getUri() {
            return Uri.fromFile(file);
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean canRead() {
            return file.canRead();
        }

        @Override
        public DocumentFile[] listFiles() {
            File[] files = file.listFiles();
            if (files == null) {
                return new DocumentFile[0];
            }
            DocumentFile[] result = new DocumentFile[files.length];
            for (int i = 0; i < files.length; i++) {
                result[i] = new RawDocumentFile(files[i]);
            }
            return result;
        }
    }

    private static class TreeDocumentFile extends DocumentFile {
        private final Context context;
        private final Uri uri;

        TreeDocumentFile(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        /** One column of this document as the documents provider answers it, or null. */
        private String queryColumn(String column) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                // an unreachable provider or a missing document reads as no value
            }
            return null;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getName() {
            return queryColumn(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryColumn(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        /** Readable when the provider answers the document with a type. */
        @Override
        public boolean canRead() {
            // Unlike AndroidX, which also returns false when the caller lacks read permission on
            // the URI, this stub decides by the type column alone.
            String type = queryColumn(DocumentsContract.Document.COLUMN_MIME_TYPE);
            return type != null && type.length() > 0;
        }

        @Override
        public DocumentFile[] listFiles() {
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
            List<DocumentFile> result = new ArrayList<>();
            String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID};
            try (Cursor c = context.getContentResolver().query(children, projection, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    result.add(new TreeDocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
                }
            } catch (Exception e) {
                // an unreachable provider lists nothing
            }
            return result.toArray(new DocumentFile[0]);
        }
    }
}
