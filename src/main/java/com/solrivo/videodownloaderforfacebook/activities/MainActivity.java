/*
 * Hosts one screen at a time in R.id.container: the timeline at first start, then whichever
 * fragment the options menu picks, each created fresh. Back presses are offered to the timeline's
 * web view history first. The delete item is handed to the shown fragment when it is a
 * MyListFragment. Creation also starts deleting temporary images and fills in the stored country
 * code from the device locale when none is saved. Two static helpers give other screens a
 * connectivity check and a yes/no deletion dialog.
 */
package com.solrivo.videodownloaderforfacebook.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.solrivo.videodownloaderforfacebook.Community.fragments.GlobalFragment;
import com.solrivo.videodownloaderforfacebook.Community.fragments.LocalFragment;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.fragments.MyFavoritesVediosFragment;
import com.solrivo.videodownloaderforfacebook.fragments.TimeLineFragment;
import com.solrivo.videodownloaderforfacebook.model.MyListFragment;
import com.solrivo.videodownloaderforfacebook.tasks.DeleteTempImage;
import com.solrivo.videodownloaderforfacebook.util.LocalDB;

import java.util.Locale;

/**
 * The start: shows the timeline, and the action bar's menu switches between the screens.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only on a fresh start: after recreation the fragment manager restores the shown
		// fragment, and adding the timeline here would replace it.
		if (savedInstanceState == null) {
			show(new TimeLineFragment());
		}
		new DeleteTempImage(this).execute();
		// The community's "my country" screen filters by this code.
		LocalDB localDB = FBViedoDownApplication.getInstance().getLocalDB();
		// Only an empty stored code is replaced, so a code already saved is kept; if the locale
		// itself has no country, the code stays empty and is tried again on the next start.
		if (localDB.getCountryCode().isEmpty()) {
			localDB.setCountryCode(Locale.getDefault().getCountry());
		}
	}

	/**
	 * replace, not add, removes the previous screen, so findFragmentById returns only the new one.
	 */
	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	private Fragment shown() {
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_timeline) {
			show(new TimeLineFragment());
		} else if (id == R.id.menu_favorites) {
			show(new MyFavoritesVediosFragment());
		} else if (id == R.id.menu_community_all) {
			show(new GlobalFragment());
		} else if (id == R.id.menu_community_country) {
			show(new LocalFragment());
		} else if (id == R.id.menu_delete) {
			// On screens that are not lists, delete does nothing but still counts as handled.
			if (shown() instanceof MyListFragment) {
				((MyListFragment) shown()).deleteItems();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (shown() instanceof TimeLineFragment) {
			TimeLineFragment timeLine = (TimeLineFragment) shown();
			// backPressed runs on every back press, before the history check and whether or not
			// the web view then goes back.
			timeLine.backPressed();
			// A web view with history steps back and the activity stays; otherwise the default
			// handling runs.
			if (timeLine.fb_view != null && timeLine.fb_view.canGoBack()) {
				timeLine.fb_view.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	/** True when a network is connected. */
	public static boolean hasConnection() {
		// Uses the application context so it works without an Activity; getActiveNetworkInfo
		// returns null when there is no network, hence the null check.
		ConnectivityManager manager = (ConnectivityManager) FBViedoDownApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** Asks to confirm a deletion with the given message. */
	public static void showDeleteDialog(Context context,
			DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no, int messageId) {
		new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.yes, yes)
				.setNegativeButton(android.R.string.no, no).show();
	}
}
