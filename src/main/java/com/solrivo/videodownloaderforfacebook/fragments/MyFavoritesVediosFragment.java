/*
 * Shows the saved favourite videos in a list and lets the user play or delete them. A background
 * reader task fills the list by handing batches to publishUpdates, which appends them and starts
 * thumbnail loading. Tapping an item opens the player, a long press deletes one item, and
 * deleteItems runs a two-tap selection mode whose progress is kept in fristDeleteClick. Whenever
 * the count changes, updateVisabilty switches between the empty message and the list. The banner
 * ad loads unless a purchase flag is set in shared preferences.
 */
package com.solrivo.videodownloaderforfacebook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;
import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.adapters.VideoItemsAdapter;
import com.solrivo.videodownloaderforfacebook.model.MyListFragment;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.tasks.FetchImageTask;
import com.solrivo.videodownloaderforfacebook.tasks.ReadDownloadsVideoTask;

import java.util.ArrayList;

public class MyFavoritesVediosFragment extends Fragment implements MyListFragment {

	private Activity mainActivity;
	private VideoItemsAdapter adapter;
	private TextView noFavorites;
	private ListView myFavoritesList;
	/**
	 * Delete-mode state: 0 means idle and 2 means checkboxes are shown and the next tap confirms.
	 * The value 1 only exists for a moment inside deleteItems.
	 */
	private int fristDeleteClick = 0;

	@Override
	public void deleteItems() {
		// With an empty adapter the state is left as it is and only a toast is shown.
		if (adapter.getCount() > 0) {
			// From 0 the state becomes 1, and the next check runs in the same call. So the first
			// tap both shows the checkboxes and moves the state to 2.
			if (fristDeleteClick == 0) {
				fristDeleteClick = 1;
			}
			if (fristDeleteClick == 1) {
				adapter.setAllCheckBoxesVisability(true);
				fristDeleteClick = 2;
				Toast.makeText(mainActivity, getString(R.string.deletefavoritesagin), Toast.LENGTH_LONG).show();
			} else if (fristDeleteClick == 2) {
				// Google Analytics
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("My Favorites Screen").setAction("Delete Items").setLabel("").build());
				// A confirm dialog appears only if something is checked. Otherwise the state stays
				// at 2, so the user can tick items and tap again.
				if (adapter.getVideosToDelete().size() > 0) {
					MainActivity.showDeleteDialog(mainActivity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							adapter.deleteCheckedItems();
							Toast.makeText(mainActivity, getString(R.string.deletefavorites), Toast.LENGTH_LONG).show();
							adapter.setAllCheckBoxesVisability(false);
							fristDeleteClick = 0;
							// Both dialog buttons hide the checkboxes and reset the state to 0.
							// They then use the adapter's remaining total, so deleting everything
							// shows the empty message.
							updateVisabilty(adapter.getAllVideos().size());
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							adapter.setAllCheckBoxesVisability(false);
							fristDeleteClick = 0;
							updateVisabilty(adapter.getAllVideos().size());
						}
					}, R.string.deleteAllMsg);
				} else {
					Toast.makeText(mainActivity, getString(R.string.noitemsTodelete), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(mainActivity, getString(R.string.nofavoritesToDelete), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.myfavorites_fragment, container, false);
		mainActivity = getActivity();

		noFavorites = rootView.findViewById(R.id.noFavorites);
		myFavoritesList = rootView.findViewById(R.id.myFavoritesListView);
		// The adapter is created in favourites mode and starts empty. The task is given this
		// fragment as its listener and fills the adapter later through publishUpdates.
		adapter = new VideoItemsAdapter(mainActivity, StringsData.FromFavorites);
		myFavoritesList.setAdapter(adapter);
		new ReadDownloadsVideoTask(mainActivity, this, true).execute();
		
		
		myFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The player gets the adapter and position along with the item and the source tag.
				VideoPlayerActivity.StartPLayerActivity(mainActivity, adapter.getItem(position), null, adapter, StringsData.FromFavorites, position);
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("My Favorites Screen").setAction("List Item Click").setLabel("").build());
			}
		});
		myFavoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("My Favorites Screen").setAction("List Item Long Click").setLabel("").build());
				MainActivity.showDeleteDialog(mainActivity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the pressed item and removes it through the same delete path as
						// batch mode. The cancel button does nothing.
						adapter.setVideoToDelete((VedioItem) parent.getItemAtPosition(position));
						adapter.deleteCheckedItems();
						updateVisabilty(adapter.getAllVideos().size());
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, R.string.deleteMsg);

				// The long press is consumed, so no item click follows it.
				return true;
			}
		});

		
		((AppCompatActivity) mainActivity).getSupportActionBar().show();
		SharedPreferences prefs = mainActivity.getSharedPreferences("fbVideoDownloader", Context.MODE_PRIVATE);
		// The flag defaults to false, so ads load unless a purchase has been recorded in the
		// private "fbVideoDownloader" preferences.
		boolean itemPurchased = prefs.getBoolean("itemPurchased", false);
		AdView mAdView = rootView.findViewById(R.id.adView);
		if (itemPurchased) {
			mAdView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void publishUpdates(ArrayList<VedioItem> updates) {
		// Visibility follows the size of this batch, not the adapter's total. The items are then
		// appended, and thumbnails are fetched in the background for this batch only.
		updateVisabilty(updates.size());
		for (int i = 0; i < updates.size(); i++) {
			adapter.add(updates.get(i));
		}
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		new FetchImageTask(adapter, updates).execute();
	}

	@Override
	public void updateVisabilty(int length) {
		// A length of 0 shows the no-favourites text and hides the list. Otherwise the list shows,
		// and so does the action bar when an activity is attached.
		if (length == 0) {
			noFavorites.setVisibility(View.VISIBLE);
			myFavoritesList.setVisibility(View.GONE);
		} else {
			noFavorites.setVisibility(View.GONE);
			myFavoritesList.setVisibility(View.VISIBLE);
			if (mainActivity != null) {
				((AppCompatActivity) mainActivity).getSupportActionBar().show();
			}
		}
	}

	

}
