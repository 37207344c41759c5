/*
 * Writes bitmaps to a Pictures folder at the external storage root and turns picked Uris into file
 * paths that can be read. save is the shared writer behind both save methods. getphonepath tries
 * the file Uri, then the media store's data column, and last copies the content into the cache
 * directory under a random name, while getpaths only unwraps the Intent. Failures return null
 * instead of throwing.
 */
package com.tx.saleapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Files on the external storage: saved bitmaps (in its Pictures folder, where the poster editor
 * saves too), local paths of picked files, deletion.
 */
public class SDCardUtil {

    /**
     * Saves the card's QR code as a PNG and returns its path (null when it could not be written).
     */
    public static String saveToSdCard(Bitmap bitmap) {
        // The name carries the time in milliseconds, so two saves in the same millisecond share a
        // name and the second overwrites the first.
        return save(bitmap, "qr_" + System.currentTimeMillis() + ".png", Bitmap.CompressFormat.PNG);
    }

    /**
     * Saves the card picture as a PNG and returns its path (null when it could not be written).
     */
    public static String saveToSdCards(Bitmap bitmap) {
        return save(bitmap, "card_" + System.currentTimeMillis() + ".png", Bitmap.CompressFormat.PNG);
    }

    private static String save(Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and null is returned.
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(format, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The local path of a picked file. A file Uri gives its path; a content Uri gives the media
     * store's path of the file when that file can be read, otherwise a copy of its content in the
     * app's cache.
     */
    public static String getphonepath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // Asks only for the DATA column, which holds a file path when the provider fills it in.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            String path = null;
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // index is -1 when the provider has no DATA column, and moveToFirst is false on an
            // empty result; either case leaves path null and falls through to the copy.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
            // A recorded path the app cannot read is not returned, and the content is copied
            // instead.
            if (path != null && new File(path).canRead()) {
                return path;
            }
        }
        // A type the map does not know gives no extension, so the copy has no suffix.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        // Each call makes a new cache file under a random name; nothing here removes it, and its
        // path can be passed to deleteFile.
        File file = new File(context.getCacheDir(), UUID.randomUUID().toString() + (extension == null ? "" : "." + extension));
        try {
            InputStream in = resolver.openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The local path of the file a picker (ACTION_GET_CONTENT) returned.
     */
    public static String getpaths(Context context, Intent data) {
        return getphonepath(context, data.getData());
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system; otherwise the result is that
        // of File.delete, which is false for a missing file.
        return path != null && new File(path).delete();
    }
}
