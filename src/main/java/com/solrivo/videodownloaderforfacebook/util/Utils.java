package com.solrivo.videodownloaderforfacebook.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods
 */
public class Utils {
    /**
     * Feedback form URLs
     */
    public static final String REMOTE_URL_AR = "http://forms.example/feedback-ar";
    public static final String REMOTE_URL_EN = "http://forms.example/feedback-en";
    public static final String REMOTE_URL_NONE_EN = "http://forms.example/feedback-other";

    /**
     * Told when a video's frame is shown, or that it could not be.
     */
    public interface CallBackImage {
        void onFinish();

        void onError();
    }

    /**
     * Handed the current time, in milliseconds.
     */
    public interface CallBackTime {
        void onTime(Long time);
    }

    public static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static void getTime(CallBackTime callBack) {
        callBack.onTime(System.currentTimeMillis());
    }

    /**
     * Deletes a file from the media store after it was removed from the filesystem
     *
     * @param contentResolver app's {@link ContentResolver}
     * @param file            file that was deleted
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        // Media store rows are matched by path, and the stored form may be canonical or absolute.
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when it cannot be resolved.
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        // A second delete is tried only when nothing matched and the absolute path differs, as
        // with a symbolic link.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    public static File getAvailableStorage() {
        // The shared public Movies directory on external storage, not an app-private one.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Returns user's feedback url based on system language
     *
     * @return Arabic Url for Arabic language, English Url for English, a generic Url otherwise
     */
    public static String getFeedbackUrl() {
        String remoteUrl;

        // The first comparison is exact, the English one ignores case; any other language gets the
        // generic form.
        String language = Locale.getDefault().getDisplayLanguage();
        if ("\u0627\u0644\u0639\u0631\u0628\u064a\u0629".equals(language)) {
            remoteUrl = REMOTE_URL_AR;
        } else if ("English".equalsIgnoreCase(language)) {
            remoteUrl = REMOTE_URL_EN;
        } else {
            remoteUrl = REMOTE_URL_NONE_EN;
        }
        return remoteUrl;
    }

    /**
     * Gets the app's private shared preferences
     *
     * @param context App's context
     * @return shared preferences named after the package
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // The file is named after the package, so every caller shares one preferences store.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static Bitmap getThumb(String url) {
        // Returns null when no thumbnail can be made from the file.
        return ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
    }


    /**
     * Formats as mm:ss without wrapping at an hour, e.g. 125000 ms gives "02:05" and 3725000 ms
     * gives "62:05". A file that the media player can't open gives "00:00".
     */
    public static String getVideoDuration(Context context, String path) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        int duration = mp != null ? mp.getDuration() : 0;
        if (mp != null)
            mp.release();

        return String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }


}
