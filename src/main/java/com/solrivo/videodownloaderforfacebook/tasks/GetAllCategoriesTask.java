/*
 * Loads the categories from the database on a background thread and stores them through the static
 * Categroy.setAllCategories, so callers read them from there and not from the task's result, which
 * is always null.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.Categroy;

public class GetAllCategoriesTask extends AsyncTask<Void, Void, Void> {
    private Context activity;

    public GetAllCategoriesTask(Context activity) {
        this.activity = activity;
    }

    private void loadCategories() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(activity);
        // A new adapter is built on each run, and createDataBase is called on it before the query.
        dbAdapter.createDataBase();

        // Read data from Database
        Categroy.setAllCategories(dbAdapter.loadAllCategories());
    }

    @Override
    protected Void doInBackground(Void... params) {
        loadCategories();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
