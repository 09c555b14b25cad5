package com.daldario.gms.mobile.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.URLConnection;

/**
 * Stand-in for the device's media provider, which Robolectric does not have. A content URI
 * content://AUTHORITY/absolute/path names the file at that path: the provider answers its MIME
 * type (guessed from the name) and its DATA column, as the media provider does for a picked file.
 */
public class MediaProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.daldario.gms.mobile.stubs.media";

    /**
     * Registers the provider with the running Robolectric application.
     */
    public static void register() {
        Robolectric.setupContentProvider(MediaProviderStub.class, AUTHORITY);
    }

    public static Uri uriFor(File file) {
        return Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getPath());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
