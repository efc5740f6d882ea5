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
     * This is always null here.
     */
    private static final String lastRequestPath = null;
    private static final HashMap mimeTypes;
    // Content authorities served by this provider
    private static final Uri proContentUri;
    private static final Uri contentUri;
    private static final String TAG = PdfContentProvider.class.getSimpleName();
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new RuntimeException("Operation not supported");
    }

    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        String path = uri.toString();
        Intrinsics.checkNotNullExpressionValue(path, "uri.toString()");
        // Returns the type for the first extension key matched against the full URI string, or
        // null if none matches.
        Iterator iterator = mimeTypes.keySet().iterator();

        while (iterator.hasNext()) {
            String extension = (String) iterator.next();
            Intrinsics.checkNotNullExpressionValue(extension, "extension");
            if (StringsKt.endsWith(path, extension, false)) {
                Object mimeType = mimeTypes.get(extension);
                return (String) mimeType;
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

    /**
     * Serves read-only descriptors only; every other mode value is ignored.
     */
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mode, "mode");
        String path = uri.getPath();
        String logTag = TAG;
        // The path is an access token, so it is kept out of the log
        String message = "Token requested";
        Log.d(logTag, message);
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        File filesDir = context.getFilesDir();
        // The URI path is resolved relative to the app's files directory.
        File file = new File(filesDir, path);
        // The containment check runs before existence, so paths that escape filesDir never reach
        // the wipe or the open.
        if (!isWithin(filesDir, file)) {
            throw new FileNotFoundException(uri.getPath());
        }
        // A request for a missing file inside filesDir wipes every file before failing.
        if (!file.exists()) {
            String breachTag = TAG;
            String breachMessage = "Possible security breach! Deleting all files!";
            Log.e(breachTag, breachMessage);
            SessionManager.clearFilesDir();
        } else {
            if (!Intrinsics.areEqual(path, lastRequestPath)) {
                // The descriptor is always read-only, whatever mode was requested.
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                return descriptor;
            }

            String duplicateTag = TAG;
            String duplicateMessage = "Double request? Ignore!";
            Log.e(duplicateTag, duplicateMessage);
        }
        // All non-returning paths end here with the URI path as the message.
        String missingPath = uri.getPath();
        throw new FileNotFoundException(missingPath);
    }

    private static boolean isWithin(File base, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing. An IOException
            // counts as outside.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops sibling names from matching. For example, base /a/files
            // does not admit /a/files2/x.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Query, insert, update and delete always throw; only getType and openFile serve requests.
     */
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
        mimeTypes = new HashMap();
        // .pdf is the only mapped extension, so getType returns either this type or null.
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
