/*
 * Marks the given video with status "Later" and writes it to the database on a background thread,
 * then tells VideoPlayerActivity through downloadLaterFinished. The work always returns null, so
 * the result passed to onPostExecute carries no information.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

public class DownLoadLaterTask extends AsyncTask<Boolean, Integer, Boolean> {

	private Context activity;

	private VedioItem item;

	private int fromWhere;

	/**
	 * Only a VideoPlayerActivity is accepted, which onPostExecute relies on when it casts the
	 * context back.
	 */
	public DownLoadLaterTask(VideoPlayerActivity activity, VedioItem item,
			int fromWhere) {
		this.activity = activity;
		this.item = item;
		this.fromWhere = fromWhere;
	}

	private Boolean saveForLaterDwonLoad() {
		DatabaseAdapter databaseAdapter = new DatabaseAdapter(activity);
		databaseAdapter.createDataBase();
		// The status must be set before insertNewVideo so the stored row carries "Later".
		item.setDownloaded("Later");
		databaseAdapter.insertNewVideo(item);
		return null;

	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		return saveForLaterDwonLoad();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		((VideoPlayerActivity) activity).downloadLaterFinished();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

}
