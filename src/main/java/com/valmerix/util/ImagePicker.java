/*
 * start launches the system content picker for any image type. The host activity must forward its
 * onActivityResult here, where the picked URI is copied to a cache file and reported through
 * ImagePickerCallback. Each accepted result ends in exactly one of onFilesSelected or onError.
 * Other request codes and cancelled picks get no callback.
 */
package com.valmerix.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks one image with the system picker and hands it on as a file in the app's cache.
 */
public class ImagePicker {
    /**
     * Tells this picker's result apart from other requests the host activity makes.
     */
    private static final int REQUEST_PICK_IMAGE = 4301;
    private final Activity activity;
    private final ImagePickerCallback callback;

    public interface ImagePickerCallback {
        void onFilesSelected(ArrayList<File> files);

        void onError(String message);
    }

    public ImagePicker(Activity activity, ImagePickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
    }

    /**
     * Copies the picked content into the cache under its own file name.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            Uri uri = data.getData();
            String name = uri.getLastPathSegment();
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A provider that returns no cursor or no rows leaves the fallback name in place.
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            File file = new File(activity.getCacheDir(), name);
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                // REPLACE_EXISTING lets a later pick of a same-named file overwrite the earlier
                // copy.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            callback.onFilesSelected(new ArrayList<>(Collections.singletonList(file)));
        } catch (Exception e) {
            // Any failure, such as a null result intent or an unreadable stream, is passed on as
            // the exception's message, which may be null.
            callback.onError(e.getMessage());
        }
    }
}
