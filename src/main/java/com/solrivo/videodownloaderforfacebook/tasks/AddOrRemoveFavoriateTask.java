/*
 * Flips a video's favorite flag in the database off the UI thread and reports back to whichever
 * screen started it. The adapter constructor ties the task to a list row; the player constructor
 * leaves itemsAdapter null, and that null is what routes the result to
 * VideoPlayerActivity.publishUpdates instead of the list.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.adapters.VideoItemsAdapter;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.util.ArrayList;

public class AddOrRemoveFavoriateTask extends
		AsyncTask<Boolean, Integer, Boolean> {

	private Context activity;
	private VedioItem item;
	private VideoItemsAdapter itemsAdapter = null;
	private int position;
	private Boolean isfavorite;

	public AddOrRemoveFavoriateTask(Context activity,
			VideoItemsAdapter itemsAdapter, int position) {
		this.activity = activity;
		this.item = itemsAdapter.getItem(position);
		this.itemsAdapter = itemsAdapter;
		this.position = position;
	}

	public AddOrRemoveFavoriateTask(VideoPlayerActivity activity, VedioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Only a video already stored in the database can change; otherwise false comes back and
	 * nothing is written. The old flag is saved in isfavorite so onPostExecute can set the row to
	 * its opposite.
	 */
	private boolean setIsFavoriate() {
		DatabaseAdapter databaseAdapter = new DatabaseAdapter(activity);
		databaseAdapter.createDataBase();

		isfavorite = item.isfavorite();
		if (databaseAdapter.checkIfVideoExsist(item)) {
			ArrayList<VedioItem> items = new ArrayList<VedioItem>(1);
			items.add(item);
			databaseAdapter.removeOrAddVideoFavorites(items, !isfavorite);
			item.setIsfavorite(!isfavorite);
			return true;
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		return setIsFavoriate();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (itemsAdapter != null) {

			// A false result means the video was not in the database, so the user is told to
			// download it first.
			if (!result)
				Toast.makeText(activity,
						activity.getString(R.string.downloadFrist),
						Toast.LENGTH_LONG).show();

			// The row's flag turns only when the database took the change.
			if (result) {
				itemsAdapter.getItem(position).setIsfavorite(!isfavorite);
				itemsAdapter.notifyDataSetChanged();
				itemsAdapter.notifyDataSetInvalidated();
			}
		} else {
			((VideoPlayerActivity) activity).publishUpdates(
					item.isfavorite(), result);
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
