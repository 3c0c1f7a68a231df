/*
 * Grabs one frame from the video URL passed to execute, shows it in the given ImageView and caches
 * it as a JPEG in the app cache directory. doInBackground keeps the URL in a field and returns the
 * frame, or null on any failure. On the UI thread, onPostExecute then sets the bitmap and calls
 * save, which needs that stored URL to name the file, before signalling onFinish. A cancelled task
 * signals onError instead. DeleteTempImage later prunes the cached .tfb files.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.solrivo.videodownloaderforfacebook.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class DownloadVideoImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView bmImage;
    private Utils.CallBackImage callBack;
    private Context context;
    private String url;

    public DownloadVideoImage(Context context, ImageView bmImage, Utils.CallBackImage callBack) {
        this.callBack = callBack;
        this.bmImage = bmImage;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap mBitmap = null;
        MediaMetadataRetriever mRetriever = null;
        try {
            url = urls[0];
            mRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // On API 14 and later the overload taking a headers map is used, here with an
                // empty map.
                mRetriever.setDataSource(urls[0], new HashMap<String, String>());
            } else {
                mRetriever.setDataSource(urls[0]);
            }
            mBitmap = mRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (mRetriever != null) {
                try { mRetriever.release(); } catch (IOException ignored) { }
            }
        }
        return mBitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.callBack.onError();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // This also runs when result is null. The image is then cleared, save returns early, and
        // onFinish is still called.
        this.bmImage.setImageBitmap(result);
        save(result);
        this.callBack.onFinish();
    }

    private void save(Bitmap result) {
        if (result == null) {
            return;
        }
        String[] parts = url.split("/");
        // The file name is the URL's last path segment plus .tfb, so a URL ending in /clip.mp4
        // gives clip.mp4.tfb. Two URLs with the same last segment therefore overwrite each other's
        // thumbnail.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir().getAbsoluteFile() + "/" + parts[parts.length - 1] + ".tfb"))) {
            result.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
