/*
 * Decides on each launch whether to ask the user for an opinion, and leads from that question to a
 * store rating prompt. app_launched counts launches and keeps the first-launch time in the private
 * "apprater1" preferences, then opens the opinion dialog once both thresholds are met. The same
 * SharedPreferences.Editor is handed to both dialogs, so each button adds its change to it and
 * commits again later. Once "dontshow_again1" is true, app_launched returns before counting
 * anything.
 */
package com.solrivo.videodownloaderforfacebook.model;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;

import fynn.app.PromptDialog;

public class AppRater {
	private static String APP_TITLE = "";
	private static String APP_PNAME = "com.solrivo.videodownloaderforfacebook";

	/**
	 * Both thresholds must hold together: at least this many launches and at least this many days
	 * since the stored first launch.
	 */
	private static int DAYS_UNTIL_PROMPT = 3;// Min number of days
	private static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches

	/**
	 * APP_TITLE and APP_PNAME are refreshed here, so the dialogs use the app's real name and
	 * package only after this has run in the current process.
	 */
	public static void app_launched(Context mContext) {

		APP_TITLE = getString(mContext, R.string.app_name);
		APP_PNAME = mContext.getPackageName();

		SharedPreferences prefs = mContext.getSharedPreferences("apprater1",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshow_again1", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count1", 0) + 1;
		editor.putLong("launch_count1", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch1",
				System.currentTimeMillis());
		// The read defaults to now, so the first launch stores the current time and later launches
		// read that stored value back unchanged.
		editor.putLong("date_firstlaunch1", date_firstLaunch);

		// Wait at least n launches and n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Example: with the first launch stored at T, the third or later launch prompts once
			// the clock reaches T + 3 × 86,400,000 = T + 259,200,000 ms; the 1000L keeps the
			// product in long arithmetic.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
				showOpenionDialog(mContext, editor);
			}
		}

		// show() does not block, so this commit saves the new count and date before any button is
		// pressed; the button handlers commit the same editor again.
		editor.commit();
	}

	private static String getString(Context context, int id) {
		return context.getApplicationContext().getResources().getString(id);
	}

	public static void showOpenionDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		FBViedoDownApplication.send("AppRater", "Show Opinion Dialog", "");

		new PromptDialog.Builder(mContext)
				.setTitle(APP_TITLE)
				.setMessage(R.string.like_it)
				.setButton1(R.string.excellent,
						new PromptDialog.OnClickListener() {

							@Override
							public void onClick(Dialog dialog, int which) {
								FBViedoDownApplication.send("AppRater",
										"Excellent", "Click");
								// Excellent leaves the stop flag unset; the rating dialog's
								// buttons decide it.
								showRateDialog(mContext, editor);
								dialog.dismiss();
							}

						}).setButton2(R.string.good, new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						FBViedoDownApplication.send("AppRater", "Not Bad",
								"Click");
						editor.putBoolean("dontshow_again1", true);
						editor.commit();
						dialog.dismiss();
					}
				}).setButton3(R.string.bad, new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						FBViedoDownApplication.send("AppRater", "Bad", "Click");
						editor.putBoolean("dontshow_again1", true);
						editor.commit();
						dialog.dismiss();
					}
				}).show();

	}

	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		FBViedoDownApplication.send("AppRater", "Show Rate Dialog", "");

		new PromptDialog.Builder(mContext)
				.setTitle(APP_TITLE)
				.setMessage(
						getString(mContext, R.string.if_enjoy) + " "
								+ APP_TITLE + ", "
								+ getString(mContext, R.string.please_rate))
				.setCancelable(false)
				.setButton1(R.string.rate, new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						FBViedoDownApplication.send("AppRater",
								"Click Rate", "Rate app");

						// A device with no app store has nothing to open the link.
						try {
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + APP_PNAME)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						editor.putBoolean("dontshow_again1", true);
						editor.commit();
						dialog.dismiss();
					}
				}).setButton2(R.string.remind, new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						FBViedoDownApplication.send("AppRater",
								"Click Later", "");
						// Remind me resets the first-launch time but not the count, which is
						// already at the threshold, so the prompt returns on the first launch
						// three days later.
						editor.putLong("date_firstlaunch1",
								System.currentTimeMillis());
						editor.commit();
						dialog.dismiss();
					}
				}).setButton3(R.string.no_thanks, new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						FBViedoDownApplication.send("AppRater",
								"Click No Thanks", "");
						editor.putBoolean("dontshow_again1", true);
						editor.commit();
						dialog.dismiss();
					}
				}).show();

	}
}
