/*
 * Background task that deletes stale thumbnails from the app cache directory. It builds a cutoff
 * time of now minus the hour count from getCommunityLast. It then removes every cached file with
 * the .tfb extension last modified at or before that cutoff. Those .tfb files are the JPEG frames
 * written by DownloadVideoImage.save.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.io.Files;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class DeleteTempImage extends AsyncTask<Void, Void, Void> {

    Context context;

    public DeleteTempImage(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Date currentTime = Calendar.getInstance().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        // cached thumbnails older than the configured number of hours are removed
        cal.add(Calendar.HOUR, -1*FBViedoDownApplication.getInstance().getLocalDB().getCommunityLast());

        Date deleteTime = cal.getTime();

        File[] dir = context.getCacheDir().listFiles();
        for (File f : dir) {
            String fileExtension = Files.getFileExtension(f.getAbsolutePath());
            // Both tests must pass. For example, with the default of 3 hours and a run at 12:00, a
            // .tfb file modified at 09:00 is deleted, while one modified at 09:01, or any file
            // with another extension, is kept.
            if (fileExtension.equals("tfb") && f.lastModified() <= deleteTime.getTime()) {
                f.delete();
            }
        }
        return null;
    }
}
