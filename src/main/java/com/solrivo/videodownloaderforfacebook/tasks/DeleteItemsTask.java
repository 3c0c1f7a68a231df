/*
 * Removes the videos the adapter has marked for deletion, in a way that depends on which screen
 * the list came from. Favorites only lose the favorite flag, the download-later list writes each
 * item back with status "false", and any other source deletes the database rows and the video and
 * thumbnail files. The marked list is cleared on the UI thread once the work ends.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.solrivo.videodownloaderforfacebook.adapters.VideoItemsAdapter;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.io.File;
import java.util.ArrayList;

public class DeleteItemsTask extends AsyncTask<Boolean, Integer, String> {

	private Context activity;

	private VideoItemsAdapter itemsAdpter;
	private ArrayList<VedioItem> items;
	private int fromWhere;

	public DeleteItemsTask(Context activity, VideoItemsAdapter itemsAdpter,
			int fromWhere) {
		this.activity = activity;
		this.itemsAdpter = itemsAdpter;
		items = this.itemsAdpter.getVideosToDelete();
		this.fromWhere = fromWhere;

	}

	@Override
	protected String doInBackground(Boolean... params) {
		DatabaseAdapter databaseAdapter = new DatabaseAdapter(activity);
		databaseAdapter.createDataBase();
		if (fromWhere == StringsData.FromFavorites)
			databaseAdapter.removeOrAddVideoFavorites(items, false);
		else if (fromWhere == StringsData.FromLater) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setDownloaded("false");
				databaseAdapter.insertNewVideo(items.get(i));
			}

		} else {
			databaseAdapter.deletelistOfVideos(items);
			for (int i = 0; i < items.size(); i++) {
				File file = new File(StringsData.DownLoadPath);
				// Files are found by the English name plus ".mp4", the same name DownloadVideoTask
				// saves under; delete() on a missing file just returns false.
				file = new File(file, items.get(i).getNameEnglish() + ".mp4");
				file.delete();

				file = new File(StringsData.DownLoadPathThumb);
				file = new File(file, FetchImageTask.thumbnailName(items.get(i).getNameEnglish()));
				file.delete();
			}

		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		itemsAdpter.getVideosToDelete().clear();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

}
