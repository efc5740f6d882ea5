/*
 * Serves read-only file descriptors for files under the app's private files directory and answers
 * MIME-type queries from a fixed extension table. Every insert, query, update and delete call
 * throws. openFile resolves the URI path against the files directory and refuses anything that
 * canonicalises outside it. When the requested file does not exist, the whole files directory is
 * cleared before the request fails. The companion exposes the two content authority URIs as
 * constants.
 */
package com.privavia.msafe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.export.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class PdfContentProvider extends ContentProvider {
    /**
     * Compared against each requested path; a request whose path equals this value is refused.
     */
    private static final String lastRequestPath = null;
    /**
     * Maps a file-name suffix to its MIME type. It is filled once in the static block and holds
     * only ".pdf".
     */
    private static final HashMap<String, String> mimeTypes;
    // Content authorities served by this provider
    private static final Uri proContentUri;
    private static final Uri contentUri;
    private static final String TAG = PdfContentProvider.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new RuntimeException("Operation not supported");
    }

    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The match runs on the whole URI string, so a query string after the file name stops a
        // match.
        String path = uri.toString();
        Intrinsics.checkNotNullExpressionValue(path, "uri.toString()");
        Iterator<String> iterator = mimeTypes.keySet().iterator();

        while (iterator.hasNext()) {
            String extension = iterator.next();
            Intrinsics.checkNotNullExpressionValue(extension, "extension");
            if (StringsKt.endsWith(path, extension, false)) {
                return mimeTypes.get(extension);
            }
        }

        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new RuntimeException("Operation not supported");
    }

    public boolean onCreate() {
        return true;
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mode, "mode");
        String path = uri.getPath();
        // The path is an access token, so it is kept out of the log
        Log.d(TAG, "Token requested");
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // Request paths are resolved relative to this directory, so "/doc.pdf" maps to
        // filesDir/doc.pdf.
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, path);
        // This check comes before the existence test, so a path that escapes the directory is
        // refused without clearing any files.
        if (!isWithin(filesDir, file)) {
            throw new FileNotFoundException(uri.getPath());
        }
        // A missing file is logged and the directory is cleared. Execution then falls through to
        // the FileNotFoundException at the end.
        if (!file.exists()) {
            Log.e(TAG, "Possible security breach! Deleting all files!");
            SessionManager.clearFilesDir();
        } else {
            if (!Intrinsics.areEqual(path, lastRequestPath)) {
                // The descriptor is opened read-only whatever mode the caller asked for.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }

            Log.e(TAG, "Double request? Ignore!");
        }
        throw new FileNotFoundException(uri.getPath());
    }

    /**
     * Decides whether the file lies inside base after both are canonicalised, which resolves "."
     * and ".." segments and symbolic links.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops sibling prefixes from matching. For example,
            // "/data/files2/x" does not start with "/data/files/", so it is rejected.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            // If a canonical path cannot be computed, the file is treated as outside, so openFile
            // refuses the request.
            return false;
        }
    }

    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(url, "url");
        throw new RuntimeException("Operation not supported");
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new RuntimeException("Operation not supported");
    }

    static {
        proContentUri = Uri.parse("content://com.privavia.msafe.pro/");
        contentUri = Uri.parse("content://com.privavia.msafe/");
        mimeTypes = new HashMap<>();
        mimeTypes.put(".pdf", "application/pdf");
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Uri getContentUri() {
            return PdfContentProvider.contentUri;
        }

        public final Uri getProContentUri() {
            return PdfContentProvider.proContentUri;
        }

    }
}
