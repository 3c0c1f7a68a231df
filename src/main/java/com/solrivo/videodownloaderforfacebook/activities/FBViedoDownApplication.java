/*
 * Sets up process-wide services once when the app starts: one LocalDB reached through the static
 * instance, an analytics tracker used by the static send, and the Picasso singleton with a handler
 * for video thumbnails. Both statics are null until onCreate runs, so getInstance and send depend
 * on the Application having been created first.
 */
package com.solrivo.videodownloaderforfacebook.activities;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrivo.videodownloaderforfacebook.util.LocalDB;
import com.solrivo.videodownloaderforfacebook.util.VideoRequestHandler;
import com.squareup.picasso.Picasso;

/**
 * The application: the analytics tracker, the one LocalDB, and Picasso with "video:" thumbnails.
 */
public class FBViedoDownApplication extends Application {

	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	public static Tracker tracker;
	private static FBViedoDownApplication instance;
	private LocalDB localDB;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		localDB = new LocalDB(this);
		tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		// setSingletonInstance throws if a Picasso singleton already exists, which is why the
		// tests clear it between runs.
		Picasso.setSingletonInstance(new Picasso.Builder(this)
				.addRequestHandler(new VideoRequestHandler()).build());
	}

	public static FBViedoDownApplication getInstance() {
		return instance;
	}

	public LocalDB getLocalDB() {
		return localDB;
	}

	/**
	 * Each call sends one event hit, and the tracker must already exist.
	 */
	public static void send(String category, String action, String label) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
	}
}
