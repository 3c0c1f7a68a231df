/*
 * A player screen that streams a remote video link or plays a saved file, and offers download,
 * download-later, favorite and share actions for the same video item. onCreate reads the "url",
 * "item" and "fromWhere" extras, starts playback, and picks which buttons to show from where the
 * screen was opened and the item's downloaded state. Download clicks go through a storage
 * permission check, then a rename dialog or straight to a background task, which reports back
 * through showProgress, updateProgressValue, hideProgress or downloadFailed. The static adapter
 * and itemPostion fields carry the calling list's adapter and row, so progress and favorite
 * changes can be mirrored back into that list.
 */
package com.solrivo.videodownloaderforfacebook.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.adapters.VideoItemsAdapter;
import com.solrivo.videodownloaderforfacebook.model.MyExceptionHandler;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.tasks.AddOrRemoveFavoriateTask;
import com.solrivo.videodownloaderforfacebook.tasks.DownLoadLaterTask;
import com.solrivo.videodownloaderforfacebook.tasks.DownloadVideoTask;
import com.solrivo.videodownloaderforfacebook.tasks.FetchImageTask;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

@SuppressLint("NewApi")
public class VideoPlayerActivity extends Activity {
	/**
	 * Plays vidUri. The same view is also the source of the frame grabbed after the first layout.
	 */
	private VideoView videoView;
	/**
	 * Comes from the "item" extra, or is built from the "url" extra alone when no item was passed.
	 */
	private VedioItem item;
	/**
	 * Which screen opened the player; it picks the visible buttons and the download path. It is -1
	 * when the extra is absent.
	 */
	private int fromWhere;
	/**
	 * Non-null only while a download started here is running; back press and the stop button both
	 * test it.
	 */
	private DownloadVideoTask downloadVideoTask;
	private ProgressBar downloadProgress;
	private ImageView download;
	private ImageView stopDownloadBtn;
	private ImageView downloadLater;
	private ImageView share;
	private ImageView addToFavorite;
	private TextView textProgress;
	/**
	 * Set by startIntent, since an adapter is not put in the intent. onCreate resets it to null
	 * for the timeline, selected-videos and later sources, so only other callers' lists get
	 * updates.
	 */
	public static VideoItemsAdapter adapter = null;
	/**
	 * Row of the item in adapter. -1 means no row, and publishUpdates then skips the list update.
	 */
	public static int itemPostion = -1;
	/**
	 * Frame taken from the start of the video after layout. It is saved as the item's icon when a
	 * download finishes or is queued from the timeline.
	 */
	protected Bitmap frame;
	private Uri vidUri;
	InterstitialAd interstitialAd;
	/**
	 * Read from preferences in onCreate. When true, neither the banner nor the interstitial is
	 * shown.
	 */
	private boolean itemPurchased;
	private long currenttime;
	/**
	 * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;
	private MediaScannerConnection connection;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView adds content. setFeatureInt then
		// fills it with the title layout once the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_video_player);

		// The interstitial is loaded now, so it may be ready when showInterstitial runs on
		// leaving.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle);
		videoView = this.findViewById(R.id.videoView1);
		downloadProgress = this
				.findViewById(R.id.downloadProgress);
		item = getIntent().getParcelableExtra("item");
		// Callers that pass only a link get an empty item holding that link, so later code can use
		// item freely.
		if (item == null) {
			item = new VedioItem();
			String link = getIntent().getStringExtra("url");
			item.setVideoLink(link);
		}
		download = this.findViewById(R.id.downloadBtn);
		downloadLater = this.findViewById(R.id.downLaterBtn);
		addToFavorite = this.findViewById(R.id.addToFavorite);
		if (item != null) {
			if (item.isfavorite()) {
				addToFavorite.setImageResource(R.drawable.fav_on_btn);
			}
		}
		stopDownloadBtn = this.findViewById(R.id.stopBtn);
		share = this.findViewById(R.id.shareBtn);
		textProgress = this.findViewById(R.id.textProgress);

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FBViedoDownApplication.tracker
						.send(new HitBuilders.EventBuilder()
								.setCategory("Video Player Screen")
								.setAction("share video").setLabel("").build());
				shareTextUrl();
			}
		});
		// Button rules: from the timeline everything but share shows; from selected videos,
		// download buttons show only if not yet downloaded; from the later list, download-later is
		// hidden. Any other source uses the item's state: "later" shows download only, "false"
		// shows both download buttons, and anything else counts as downloaded and shows share.
		fromWhere = getIntent().getIntExtra("fromWhere", -1);
		if (fromWhere == StringsData.FromTimeLine) {
			adapter = null;
			itemPostion = -1;
			download.setVisibility(View.VISIBLE);
			downloadLater.setVisibility(View.VISIBLE);
			addToFavorite.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		} else if (fromWhere == StringsData.FromSelectedVideos) {
			adapter = null;
			itemPostion = -1;
			if (item != null && item.getDownloaded().equalsIgnoreCase("false")) {
				download.setVisibility(View.VISIBLE);
				downloadLater.setVisibility(View.VISIBLE);
			} else {
				download.setVisibility(View.GONE);
				downloadLater.setVisibility(View.GONE);
			}
			addToFavorite.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
		} else if (fromWhere == StringsData.FromLater) {
			adapter = null;
			itemPostion = -1;
			download.setVisibility(View.VISIBLE);
			downloadLater.setVisibility(View.GONE);
			addToFavorite.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		} else if (item != null
				&& item.getDownloaded().equalsIgnoreCase("later")) {
			download.setVisibility(View.VISIBLE);
			downloadLater.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
		} else if (item != null
				&& item.getDownloaded().equalsIgnoreCase("false")) {
			download.setVisibility(View.VISIBLE);
			downloadLater.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		} else {
			download.setVisibility(View.GONE);
			downloadLater.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		}

		try {

			MediaController mediaController = new MediaController(this);
			String link = getIntent().getStringExtra("url");
			// If the "url" extra is missing, this line throws and the catch below skips all player
			// setup, including the prepared and error listeners. Only a remote link is decoded; a
			// file's path is its name as saved.
			String videoLink = link.startsWith("http") ? URLDecoder.decode(link, "ASCII") : link;
			mediaController.setAnchorView(videoView);

			vidUri = Uri.parse(videoLink);
			videoView.setVideoURI(vidUri);

			Log.d("vidUri:", vidUri.getPath());
			videoView.setMediaController(mediaController);

			// Playback starts again once the source is prepared, since the start in
			// playVideoFromPos may come before preparation ends.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});

			// Returning true marks the error as handled, so the player's own error dialog does not
			// appear. Choosing OK hides the view.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VideoPlayerActivity.this);
					builder.setMessage(R.string.cant_play)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											videoView.setVisibility(View.GONE);
											dialog.dismiss();
										}
									}).setIcon(R.drawable.sunglasses_smile)
							.setTitle(" ");
					builder.show();
					return true;
				}
			});

			// Resumes at the position saved in onSaveInstanceState, in milliseconds, or at 0 on a
			// fresh start.
			int pos = (savedInstanceState != null) ? savedInstanceState
					.getInt("VideoPos") : 0;
			playVideoFromPos(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences settings = getSharedPreferences(
				"fbVideoDownloader", 0);
		itemPurchased = settings.getBoolean("itemPurchased", false);

		if (!itemPurchased) {
			AdView adView = findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
		}

		OnClickListener downloadListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// If the permission is missing, the prompt is shown and this click does nothing.
				// The user must tap download again after granting.
				if (isStoragePermissionGranted()) {
					FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Player Screen")
							.setAction("download").setLabel("").build());

					// Items from selected videos or the later list already have a name, so the
					// download starts without the rename dialog. The icon link is set to the same
					// name.
					if (fromWhere == StringsData.FromSelectedVideos
							|| fromWhere == StringsData.FromLater) {
						if (item != null)
							item.setVideoIconLink(item.getNameEnglish());
						downloadVideoTask = new DownloadVideoTask(
								VideoPlayerActivity.this, item);
						downloadVideoTask.execute();
					} else {
						StartDownloadProcess(true);
					}
				}
			}
		};
		download.setOnClickListener(downloadListener);

		OnClickListener downloadLaterListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Video Player Screen")
						.setAction("download later").setLabel("").build());
				// Only selected videos skip the rename dialog. Other sources ask for a name first,
				// with downloadNow false.
				if (fromWhere == StringsData.FromSelectedVideos) {
					if (item != null)
						item.setVideoIconLink(item.getNameEnglish());
					DownLoadLaterTask task = new DownLoadLaterTask(
							VideoPlayerActivity.this, item, fromWhere);
					task.execute();
				} else {
					StartDownloadProcess(false);
				}
			}
		};
		downloadLater.setOnClickListener(downloadLaterListener);

		OnClickListener favoriteListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Video Player Screen")
						.setAction("add to favorites").setLabel("").build());
				AddOrRemoveFavoriateTask task = new AddOrRemoveFavoriateTask(
						VideoPlayerActivity.this, item);
				task.execute();
			}
		};
		addToFavorite.setOnClickListener(favoriteListener);

		OnClickListener stopListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Video Player Screen")
						.setAction("stop download").setLabel("").build());
				if (downloadVideoTask != null) {
					cancleDownLoad();
				}
			}
		};
		stopDownloadBtn.setOnClickListener(stopListener);

		videoView.setDrawingCacheEnabled(true);
		videoView.buildDrawingCache(true);

		ViewTreeObserver vto = videoView.getViewTreeObserver();
		// This runs once, after the first layout, and then removes itself. By then vidUri has been
		// set by the code above.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				videoView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// getFrameAtTime takes microseconds, so 100 is a frame from the very start of the
				// video. A remote video is read over the network, so off the UI thread.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						return videoFrame(vidUri.toString(), 100);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						frame = result;
						if (item != null)
							item.setIcon(frame);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// Replaces the process-wide default handler for uncaught exceptions on any thread, not
		// just this screen's.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				VideoPlayerActivity.class));
		FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Video Player Screen").setAction("play Video")
				.setLabel("").build());
	}

	/**
	 * cancel(true) may interrupt the task's thread, and setRunning(false) tells the task to stop
	 * its own loop. Clearing the field afterwards means back press no longer asks about a running
	 * download.
	 */
	private void cancleDownLoad() {
		if (downloadVideoTask != null) {
			downloadVideoTask.cancel(true);
			downloadVideoTask.setRunning(false);
			Toast.makeText(this, R.string.downloadCancled, Toast.LENGTH_LONG)
					.show();
		}
		downloadProgress.setVisibility(View.GONE);
		textProgress.setVisibility(View.GONE);
		stopDownloadBtn.setVisibility(View.GONE);

		downloadVideoTask = null;
	}

	/**
	 * The position is in milliseconds and is applied before start, so a restored screen resumes
	 * where it left off.
	 */
	private void playVideoFromPos(int position) {
		videoView.seekTo(position);
		videoView.start();
	}

	/**
	 * A remote link is mapped to the path a downloaded copy would have: download folder, item name
	 * and ".mp4". That path is turned into a media content URI, which is null if the file is
	 * neither indexed nor on disk.
	 */
	private void shareTextUrl() {
		ContentValues values = new ContentValues(4);
		values.put(MediaStore.Video.Media.DATE_ADDED,
				System.currentTimeMillis() / 1000);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
		values.put(MediaStore.Video.Media.DATA, vidUri.toString());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
		share.setType("video/*");
		String url = vidUri.toString();
		if (url.startsWith("http")) {
			url = StringsData.DownLoadPath + item.getNameEnglish() + ".mp4";
		}
		Uri uri = getVideoContentUriFromFilePath(VideoPlayerActivity.this, url);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Via:"));

	}

	/**
	 * The time is in microseconds. The empty header map selects the setDataSource overload that
	 * accepts network URLs. Any failure to open or decode gives null, and the retriever is always
	 * released.
	 */
	public Bitmap videoFrame(String url, long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new Hashtable<String, String>());
			return retriever.getFrameAtTime(time);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			return null;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
	}

	/**
	 * Tapping the notification opens the download folder. Notification id 0 and request code 0
	 * mean each call replaces the last notification and cancels its pending intent.
	 */
	public static void generateNotification(Context context, String path) {
		String appName = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String downloadFinishedTitle = context
				.getString(R.string.downloadFinishedTitle);
		NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.icon).setContentTitle(appName)
				.setContentText(downloadFinishedTitle).setWhen(when);
		Uri folderUri = Uri.parse(StringsData.DownLoadPath);
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setDataAndType(folderUri, "resource/folder");
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notificationBuilder.setContentIntent(intent);

		Notification notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(0, notification);
	}

	/**
	 * After queueing for later, the later button is hidden so the same item is not queued twice.
	 */
	public void downloadLaterFinished() {
		Toast.makeText(this, getString(R.string.savedForLaterDownload),Toast.LENGTH_LONG).show();
		downloadLater.setVisibility(View.GONE);
		addToFavorite.setVisibility(View.VISIBLE);
	}

	/**
	 * A null link means a local copy at download folder + name + ".mp4". From favorites, any item
	 * whose downloaded flag is not "true" streams its remote link instead. Remote links need a
	 * connection, otherwise only a dialog is shown and the player does not open.
	 */
	public static void StartPLayerActivity(Context context, VedioItem item,
			String link, VideoItemsAdapter adapter, int fromWhere, int position) {
		if (link == null) {
			link = StringsData.DownLoadPath + item.getNameEnglish() + ".mp4";
		}
		if (fromWhere == StringsData.FromFavorites) {
			if (!item.getDownloaded().equalsIgnoreCase("true")) {
				link = item.getVideoLink();
			}
		}

		if (link.startsWith("http")) {
			if (MainActivity.hasConnection()) {
				startIntent(context, item, adapter, fromWhere, position, link);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.noconnection);
				builder.setIcon(R.drawable.no_wifi_btn);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		} else {
			startIntent(context, item, adapter, fromWhere, position, link);
		}

	}

	/**
	 * The link, item and source travel in the intent. The adapter and row go through static fields
	 * that the new screen reads.
	 */
	private static void startIntent(Context context, VedioItem item,
			VideoItemsAdapter adapter, int fromWhere, int position, String link) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("url", link);
		intent.putExtra("item", item);
		intent.putExtra("fromWhere", fromWhere);
		VideoPlayerActivity.adapter = adapter;
		VideoPlayerActivity.itemPostion = position;
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * While a download runs, leaving asks first. Stop cancels it; continue leaves it running and
	 * turns on the progress display for the row in the calling list. Both choices then show the
	 * interstitial and finish the screen.
	 */
	@Override
	public void onBackPressed() {
		if (downloadVideoTask != null && !downloadVideoTask.isCancelled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.stopDownload);
			builder.setMessage(R.string.downloadINProgress);
			builder.setPositiveButton(R.string.stopDownload,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancleDownLoad();
							showInterstitial();
							VideoPlayerActivity.super.onBackPressed();
						}
					});
			builder.setNegativeButton(R.string.continuDownload,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (adapter != null) {
								adapter.viewDownLoadProgress(itemPostion);
							}
							showInterstitial();
							VideoPlayerActivity.super.onBackPressed();
						}
					});
			builder.show();
		} else {
			showInterstitial();
			super.onBackPressed();
		}
	}

	/**
	 * The ad is shown only once it has loaded and only if nothing was purchased. Otherwise leaving
	 * goes ahead with no ad.
	 */
	private void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			if (!itemPurchased) {
				interstitialAd.show();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Looks up the media store row whose data column equals the path exactly and builds its
	 * content URI from the id. If no row matches but the file exists, a new row is inserted and
	 * its URI returned. A missing file gives null. The cursor is closed on both paths.
	 */
	public static Uri getVideoContentUriFromFilePath(final Context context,
			final String filePath) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID },
				MediaStore.Video.Media.DATA + "=? ", new String[] { filePath },
				null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id + "");
		}
		if (cursor != null)
			cursor.close();
		if (new File(filePath).exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

	/**
	 * This can be called off the UI thread, so the dialog is posted to it.
	 */
	public void showFileAlreadyExsist() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						VideoPlayerActivity.this);
				builder.setTitle(R.string.fileExsistsTitle);
				builder.setMessage(R.string.fileExsists);
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		});
	}

	/**
	 * progressValues is added to the bar, not set. For example, with max 200, a bar at 30 and an
	 * increment of 20, the bar reaches 50. The rate is 0.25, and the "%" in the resource becomes
	 * "25 % ".
	 */
	public void updateProgressValue(int max, int progressValues) {
		downloadProgress.setMax(max);
		downloadProgress.incrementProgressBy(progressValues);
		float rateLoading = ((float) downloadProgress.getProgress() / max);
		String rateText = "" + (int) (rateLoading * 100);
		textProgress
				.setText(getString(R.string.loadingProgress).replace("%",
						rateText + " % "));
	}

	public void showProgress() {
		downloadProgress.setVisibility(View.VISIBLE);
		stopDownloadBtn.setVisibility(View.VISIBLE);
		textProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the screen to the downloaded state: share and favorite show, and the download
	 * controls go. Clearing downloadVideoTask stops back press from asking about a download.
	 */
	public void hideProgress() {
		downloadProgress.setVisibility(View.GONE);
		textProgress.setVisibility(View.GONE);
		stopDownloadBtn.setVisibility(View.GONE);
		downloadLater.setVisibility(View.GONE);
		download.setVisibility(View.GONE);
		share.setVisibility(View.VISIBLE);
		addToFavorite.setVisibility(View.VISIBLE);
		downloadVideoTask = null;
		// The captured frame is saved under the item's icon link, when both exist.
		if (frame != null && item.getVideoIconLink() != null)
			new FetchImageTask(frame, item.getVideoIconLink()).execute();

		if (adapter != null) {
			adapter.removeDownLoadProgress(itemPostion);
		}

		// Asks the media scanner to scan the new file so it appears in galleries.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Assumes the file was saved at download folder + current name + ".mp4", the same path
		// shareTextUrl uses.
		intent.setData(Uri.parse("file://" + StringsData.DownLoadPath + item.getNameEnglish() + ".mp4"));
		sendBroadcast(intent);
	}

	/** A failed download: the progress goes, and the download button stays for another try. */
	public void downloadFailed() {
		Toast.makeText(this, R.string.downloadFailed, Toast.LENGTH_LONG).show();
		downloadProgress.setVisibility(View.GONE);
		textProgress.setVisibility(View.GONE);
		stopDownloadBtn.setVisibility(View.GONE);
		downloadVideoTask = null;
		if (adapter != null) {
			adapter.removeDownLoadProgress(itemPostion);
		}
	}

	/**
	 * With std set, tapping opens the file at mfilePath as an image. Otherwise mfilePath is opened
	 * as a folder. It shares id 0 with the other overload, so each replaces the other.
	 */
	public static void generateNotification(Context context, String newName,
			String mfilePath, boolean std) {
		String downloadFinishedTitle = context
				.getString(R.string.downloadFinishedTitle);
		long when = System.currentTimeMillis();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.icon)
				.setContentTitle(downloadFinishedTitle).setContentText(newName)
				.setWhen(when);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (std) {
			intent.setDataAndType(Uri.parse("file://" + mfilePath), "image/*");
		} else {
			intent.setDataAndType(Uri.parse(mfilePath), "resource/folder");
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(pIntent);

		Notification notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(0, notification);
	}

	/**
	 * The dialog proposes the current name. A non-empty name of up to 50 characters is kept, with
	 * single quotes removed. Any other entry shows a warning, but the old name is kept and the
	 * download or queueing still goes ahead.
	 */
	protected void StartDownloadProcess(final boolean downloadNow) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.saveAs));
		alert.setMessage(getResources().getString(R.string.saveAsMessage));
		final EditText input = new EditText(this);
		input.setText(item.getNameEnglish());
		final String oldVideoName = item.getNameEnglish();
		alert.setView(input);
		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (value != null && !value.equals("")
								&& value.length() <= 50) {
							value = value.replaceAll("'", "");
							item.setNameEnglish(value);
							item.setNameArabic(value);
						} else {
							Toast.makeText(VideoPlayerActivity.this,
									R.string.saveAsMessageInvalid,
									Toast.LENGTH_LONG).show();
						}
						// The icon link always equals the final name, so the saved frame and the
						// file share one name.
						item.setVideoIconLink(item.getNameEnglish());
						if (downloadNow) {
							downloadVideoTask = new DownloadVideoTask(
									VideoPlayerActivity.this, item);
							downloadVideoTask.execute();
						} else {
							DownLoadLaterTask task = new DownLoadLaterTask(
									VideoPlayerActivity.this, item, fromWhere);
							task.execute();

							if (fromWhere == StringsData.FromTimeLine
									&& frame != null
									&& item.getVideoIconLink() != null) {
								new FetchImageTask(frame,
										item.getVideoIconLink()).execute();
							}

						}
						// Only a real change of name is reported. Cancelling the dialog reaches
						// none of this, because only OK has a listener.
						if (oldVideoName != null
								&& !oldVideoName.equals(item.getNameEnglish())) {
							FBViedoDownApplication.send("Input Text",
									"video name changed", "");
						}
					}
				});
		alert.show();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoView != null) {
			// Saves the playback position in milliseconds, which onCreate reads back under
			// "VideoPos".
			outState.putInt("VideoPos", videoView.getCurrentPosition());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reports the favorite task's result. A false downloaded value gives a "download first" note.
	 * The favorite icon follows the favorite value, and the change is copied to the list row. If
	 * that list shows favorites, the item is removed from it.
	 */
	public void publishUpdates(Boolean favorite, Boolean downloaded) {
		if (!downloaded) {
			Toast.makeText(this, getString(R.string.downloadFrist),
					Toast.LENGTH_LONG).show();
		}
		if (favorite) {
			addToFavorite.setImageDrawable(getResources().getDrawable(
					R.drawable.fav_on_btn));
		} else {
			addToFavorite.setImageDrawable(getResources().getDrawable(
					R.drawable.fav_off_btn));
		}
		if (adapter != null && itemPostion != -1) {
			adapter.getItem(itemPostion).setIsfavorite(favorite);
			adapter.getItem(itemPostion).setIcon(item.getIcon());
			if (adapter.getFromWhere() == StringsData.FromFavorites) {
				adapter.remove(item);
			}
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}
	/**
	 * Before Android M, the permission is granted at install, so this always returns true. From M
	 * on, a missing permission starts the request and returns false right away.
	 */
	public  boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				Log.v("FB DLD","Permission is revoked");
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
				return false;
			}
		}
		else {
            Log.v("FB DLD","Permission is granted");
			return true;
		}
	}
	/**
	 * Only a denial gets a reply, a note to the user. A grant does not restart the download.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				if (!(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(this, R.string.storage_permission_note , Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
