/*
 * Saves one image from a URL into the photos folder off the UI thread, copying the stream in 8 KB
 * chunks. On success it calls back the TimeLineFragment on the UI thread. Any IOException is
 * logged and yields false, and in that case the fragment is not told.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.solrivo.videodownloaderforfacebook.fragments.TimeLineFragment;
import com.solrivo.videodownloaderforfacebook.model.StringsData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an image from the timeline into the photos folder; imageName starts with "/". Once the
 * file is written, the fragment is told on the UI thread.
 */
public class DownTimeLineImageTask extends AsyncTask<Void, Void, Boolean> {

    private final TimeLineFragment fragment;
    private final String url;
    private final String imageName;

    public DownTimeLineImageTask(TimeLineFragment fragment, String url, String imageName) {
        this.fragment = fragment;
        this.url = url;
        this.imageName = imageName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The mkdirs result is not checked; if the folder can't be made, the FileOutputStream
        // below throws and the task returns false.
        File folder = new File(StringsData.DownLoadPathPhotos);
        folder.mkdirs();
        // try-with-resources closes both streams even when a read or write fails.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(StringsData.DownLoadPathPhotos + imageName)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Log.e("DownTimeLineImageTask", "Can't save " + url, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // doInBackground returns only true or false, so the unboxing never meets null.
        if (saved) {
            fragment.finishDownLoadImage();
        }
    }
}
