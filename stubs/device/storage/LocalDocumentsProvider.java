// Stand-in for the device's document storage (on a phone, the system's documents provider), which
// Robolectric lacks: a plain ContentProvider that speaks the DocumentsContract protocol over a
// local folder, so that DocumentFile and the content resolver's streams work on real files.
// Document ids are "root" for the folder itself and "root/<relative path>" for what lies in it.
package device.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalDocumentsProvider extends ContentProvider {

    public static final String AUTHORITY = "device.storage.documents";
    public static final String ROOT_ID = "root";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS};

    private File folder;

    public void setFolder(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File toFile(String documentId) {
        return documentId.equals(ROOT_ID) ? folder
                : new File(folder, documentId.substring(ROOT_ID.length() + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        File file = toFile(documentId);
        if (uri.getPath().endsWith("/children")) {
            for (File child : file.listFiles()) {
                addRow(cursor, documentId + "/" + child.getName(), child);
            }
        } else if (file.exists()) {
            addRow(cursor, documentId, file);
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String documentId, File file) {
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_MIME_TYPE, getMimeType(file))
                .add(Document.COLUMN_FLAGS, file.isDirectory()
                        ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
    }

    private static String getMimeType(File file) {
        // Every file reports application/octet-stream here, unlike the platform's providers, which
        // derive the type from the file extension.
        return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    /**
     * DocumentsContract.createDocument: makes an empty file of the given name in the parent
     * folder and answers its URI under the same tree.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:createDocument".equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri parentUri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(parentUri) + "/"
                + extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            // The requested MIME type is ignored, so even a folder type makes an empty file. An
            // existing name is reused, since createNewFile then just returns false, whereas the
            // platform's provider picks a unique name.
            toFile(documentId).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putParcelable(DocumentsContract.EXTRA_URI,
                DocumentsContract.buildDocumentUriUsingTree(parentUri, documentId));
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(toFile(DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return getMimeType(toFile(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
