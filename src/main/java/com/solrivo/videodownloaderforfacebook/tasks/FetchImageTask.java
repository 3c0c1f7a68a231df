package com.solrivo.videodownloaderforfacebook.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.adapters.VideoItemsAdapter;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Has two modes, chosen by the constructor: save one given bitmap under a name, or fill in icons
 * for every item of an adapter.
 */
public class FetchImageTask extends AsyncTask<String, Void, Bitmap> {

    Bitmap bitmap;
    private boolean write;
    ArrayAdapter<?> adapter;
    private String name;

    /**
     * Save mode; the bitmap is written as PNG in the background under a cleaned form of name.
     */
    public FetchImageTask(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
        write = true;
    }

    /**
     * List mode; icons are looked up for the items the adapter holds.
     */
    public FetchImageTask(VideoItemsAdapter adapter, ArrayList<VedioItem> list) {
        this.adapter = adapter;
        write = false;
    }

    private Bitmap downloadImage(String url) {
        Bitmap bm = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            InputStream input = connection.getInputStream();
            bm = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap bm = null;
        if (write) {
            saveImageToExternalStorage(bitmap, name);
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                bm = null;
                VedioItem item = (VedioItem) adapter.getItem(i);
                if (item.getVideoIconLink() != null) {
                    // An empty or remote link means the thumbnail is looked up by video name, e.g.
                    // "clip.mp4" becomes "clip".
                    // Otherwise the video is already downloaded, and its link is the thumbnail's name.
                    String thumbName = item.getVideoIconLink();
                    if (thumbName.length() == 0 || thumbName.startsWith("http")) {
                        // no local icon link, look up the thumbnail by video name
                        if (item.getNameEnglish().endsWith(".mp4")) {
                            thumbName = item.getNameEnglish().replace(".mp4", "").trim();
                        } else {
                            thumbName = item.getNameEnglish().trim();
                        }
                    }
                    bm = getThumbnail(thumbName);

                    // A download is tried only for remote links, only when no local thumbnail
                    // decoded, and only with a connection. A downloaded image is stored under the
                    // name it was looked up by.
                    if (bm == null && item.getVideoIconLink().startsWith("http") && MainActivity.hasConnection()) {
                        bm = downloadImage(item.getVideoIconLink());
                        if (bm != null)
                            saveImageToExternalStorage(bm, thumbName);
                    }

                    if (bm != null) {

                        item.setIcon(bm);
                        // Each found icon triggers a list refresh on the UI thread through
                        // onProgressUpdate.
                        publishProgress();
                    }

                }

            }
        }
        // In list mode this is the last item's result and may be null; save mode always returns
        // null.
        return bm;
    }

    /**
     * The thumbnail file's name: only letters, digits, underscore and space are kept, e.g. "My
     * clip!.mp4" becomes "My clipmp4".
     */
    public static String thumbnailName(String name) {
        return name.replaceAll("[^a-zA-Z0-9_ ]+", "");
    }

    /**
     * Returns null when the file is missing or cannot be decoded. The name is cleaned as
     * saveImageToExternalStorage cleans it.
     */
    public Bitmap getThumbnail(String name) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(StringsData.DownLoadPathThumb + thumbnailName(name.trim()));
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

        // The adapter is null in save mode, so no refresh happens there.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }

    }

    public boolean saveImageToExternalStorage(Bitmap finalBitmap, String name) {
        boolean saved = false;
        String path = StringsData.DownLoadPathThumb;

        name = thumbnailName(name);


        try {
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(path, name);
            // An existing file is never overwritten, and the method still returns true.
            if (!file.exists()) {
                file.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }
            }

            saved = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return saved;
    }

}
