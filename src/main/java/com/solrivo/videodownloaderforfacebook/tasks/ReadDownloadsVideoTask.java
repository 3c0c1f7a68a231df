/*
 * Queries the database for video records off the main thread and delivers the list to a list
 * fragment once the work is done. readMyDwnloads, called from doInBackground, stores the result in
 * videosDataList, and onPostExecute forwards it to publishUpdates on the main thread. The
 * constructors only choose the filters. Without them, isFavorite stays null and category stays
 * empty.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.MyListFragment;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.util.ArrayList;

public class ReadDownloadsVideoTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private MyListFragment downloadedImagesFragment;
    /**
     * Null unless a constructor supplies it, and passed unchanged to loadAllVediosData along with
     * category.
     */
    private Boolean isFavorite = null;
    private String category = "";
    private ArrayList<VedioItem> videosDataList;

    public ReadDownloadsVideoTask(Activity activity, MyListFragment downloadedImagesFragment) {
        this.activity = activity;
        this.downloadedImagesFragment = downloadedImagesFragment;
    }

    public ReadDownloadsVideoTask(Activity activity, MyListFragment downloadedImagesFragment, Boolean isFavorite) {
        this.activity = activity;
        this.downloadedImagesFragment = downloadedImagesFragment;
        this.isFavorite = isFavorite;
    }

    public ReadDownloadsVideoTask(Activity activity, MyListFragment downloadedImagesFragment, Boolean isFavorite, String category) {
        this.activity = activity;
        this.downloadedImagesFragment = downloadedImagesFragment;
        this.isFavorite = isFavorite;
        this.category = category;
    }

    private void readMyDwnloads() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(activity);
        // A fresh adapter is built each time, and createDataBase is called on it before any
        // records are loaded.
        dbAdapter.createDataBase();

        videosDataList = dbAdapter.loadAllVediosData(isFavorite, category, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        readMyDwnloads();

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs after doInBackground on the main thread, so videosDataList already holds the query
        // result here.
        downloadedImagesFragment.publishUpdates(videosDataList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Reads only progress[0], so an empty array would throw ArrayIndexOutOfBoundsException.
        int next = progress[0];
        if (next == 0) {
            downloadedImagesFragment.updateVisabilty(0);
        } else {
            downloadedImagesFragment.updateVisabilty(next);

        }
    }

}
