/*
 * Each check compares the Uri's authority with one fixed provider authority; equals on a null
 * authority gives false, so a Uri without an authority matches none of the four checks.
 */
package com.evvaza.mano.e_gotjob;

import android.net.Uri;

/**
 * Which provider a picked document's Uri comes from.
 */
public class FilePathx {

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
