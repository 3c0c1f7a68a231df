/*
 * Reads video records from the database on a background thread and hands them to a list fragment
 * on the main thread. doInBackground fills videosData through readMyDwnloads, and onPostExecute
 * then passes that list to publishUpdates, so the fragment gets it only after the read has
 * finished. The three constructors differ only in which filters they set. A filter that is not set
 * stays null for isFavorite and empty for category.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.MyListFragment;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.util.ArrayList;

public class ReadDownloadedImageTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private MyListFragment myDownloadedVediosFragment;
    /**
     * Null unless a constructor supplies it, and passed as-is to loadAllVediosData together with
     * category.
     */
    private Boolean isFavorite = null;
    private String category = "";
    private ArrayList<VedioItem> videosData;

    public ReadDownloadedImageTask(Activity activity, MyListFragment downloadedVediosFragment) {
        this.activity = activity;
        this.myDownloadedVediosFragment = downloadedVediosFragment;
    }

    public ReadDownloadedImageTask(Activity activity, MyListFragment downloadedVediosFragment, Boolean isFavorite) {
        this.activity = activity;
        this.myDownloadedVediosFragment = downloadedVediosFragment;
        this.isFavorite = isFavorite;
    }

    public ReadDownloadedImageTask(Activity activity, MyListFragment downloadedVediosFragment, Boolean isFavorite, String category) {
        this.activity = activity;
        this.myDownloadedVediosFragment = downloadedVediosFragment;
        this.isFavorite = isFavorite;
        this.category = category;
    }

    private void readMyDwnloads() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(activity);
        // Each run builds a new adapter and calls createDataBase before the query.
        dbAdapter.createDataBase();

        videosData = dbAdapter.loadAllVediosData(isFavorite, category, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        readMyDwnloads();
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground returns, so videosData is already assigned
        // by this point.
        myDownloadedVediosFragment.publishUpdates(videosData);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Only the first progress value is read, so an empty array would throw
        // ArrayIndexOutOfBoundsException.
        int next = progress[0];

        if (next == 0) {
            myDownloadedVediosFragment.updateVisabilty(0);
        } else {
            myDownloadedVediosFragment.updateVisabilty(next);
        }
    }

}
