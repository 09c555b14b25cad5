package com.daldario.gms.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldario.gms.mobile.client.StorageHandler;
import com.daldario.gms.mobile.data.exception.MessageException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * File helpers for the storage uploads and downloads.
 */
public class FileUtils {

    /**
     * A file: URI gives its path, a content: URI the DATA column its provider answers; else null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }

    /**
     * Writes the body, on the io scheduler, to a file named fileName in the public Downloads
     * directory and hands it to the handler on the main thread; no body or an I/O failure goes to
     * the handler's error instead.
     */
    public static void writeResponseBodyToDisk(ResponseBody body, Headers headers, StorageHandler storageHandler, String fileName) {
        if (body == null) {
            storageHandler.error(new MessageException("No content for " + fileName));
            return;
        }
        Single.fromCallable(() -> {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(directory, fileName);
            directory.mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            } finally {
                body.close();
            }
            return file;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        storageHandler::queryBinaryResponse,
                        throwable -> {
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }
}
