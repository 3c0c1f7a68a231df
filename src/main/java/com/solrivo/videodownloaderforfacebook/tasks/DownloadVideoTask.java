/*
 * Downloads one video's link to DownLoadPath under its English name plus ".mp4", reporting
 * progress when the host is a VideoPlayerActivity. The volatile running flag is shared between the
 * background loop and UI-side calls: setRunning(false) or cancellation stops the copy loop and
 * deletes the partial file. If running is still true afterwards, the item is stored with status
 * "True" and a notification is raised; onPostExecute then reads running to choose hideProgress or
 * downloadFailed. An existing file is not fetched again.
 */
package com.solrivo.videodownloaderforfacebook.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadVideoTask extends AsyncTask<String, int[], String> {
	private Activity videoPlayerActivity;
	private VedioItem vedioItem;

	private volatile boolean running = true;

	public DownloadVideoTask(Activity mActivity, VedioItem vedioItem) {
		this.videoPlayerActivity = mActivity;
		this.vedioItem = vedioItem;

	}

	/**
	 * Creates the folder if needed and deletes this video's file, which discards a partial
	 * download after a stop.
	 */
	private void cancle() {
		File file = new File(StringsData.DownLoadPath);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(file, vedioItem.getNameEnglish() + ".mp4");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The array is sized from available(), so only that many bytes are read; a stream reporting 0
	 * yields an empty array, and one that ends before filling the array throws IOException. The
	 * stream is closed only on success.
	 */
	public static byte[] getBytesFromInputStream(InputStream is)
			throws IOException {
		long length = is.available();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file ");
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	private void saveToDB() {
		DatabaseAdapter db = new DatabaseAdapter(videoPlayerActivity);
		db.createDataBase();
		vedioItem.setDownloaded("True");
		db.insertNewVideo(vedioItem);
	}

	@Override
	protected String doInBackground(String... params) {
		downloadFromUrl(vedioItem.getVideoLink(), "");
		return null;
	}

	public void downloadFromUrl(String videoUrl, String urlImage) {
		try {
			if (running) {
				URL url = new URL(videoUrl);
				File file = new File(StringsData.DownLoadPath);
				if (!file.exists()) {
					file.mkdir();
				}
				file = new File(file, vedioItem.getNameEnglish() + ".mp4");
				// When the file already exists, nothing is downloaded, yet the steps below still
				// save the item and notify while running stays true.
				if (!file.exists()) {
					long startTime = System.currentTimeMillis();
					Log.d("ImageManager", "download begining");
					Log.d("ImageManager", "download url:" + url);
					Log.d("ImageManager", "tostring:" + file.toString());
					/* Open a connection to that URL. */
					URLConnection ucon = url.openConnection();

					/*
					 * Define InputStreams to read from the URLConnection.
					 */
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count;
					// Progress total is the length in KB plus 2; for example 5,000 bytes give 4 +
					// 2 = 6, and an unknown length of -1 gives 0 + 2 = 2. Each buffer read then
					// publishes that total with a step of 1.
					int total = (ucon.getContentLength() / 1024) + 2;
					/* Read bytes to the buffer until there is nothing more to read(-1) or the download stops. */
					try {
						while (running && (count = bis.read(buffer)) >= 0) {
							fos.write(buffer, 0, count);
							publishProgress(new int[] { total, 1 });
						}
					} catch (IOException e) {
						// A failed download leaves no partial file.
						file.delete();
						throw e;
					} finally {
						fos.close();
						bis.close();
						is.close();
					}
					Log.d("ImageManager", "download ready in"
							+ ((System.currentTimeMillis() - startTime) / 1000)
							+ " sec");

					System.gc();
				} else if (videoPlayerActivity instanceof VideoPlayerActivity) {
					((VideoPlayerActivity) videoPlayerActivity).showFileAlreadyExsist();
				}

			}

			// A stop during the copy leaves running false, so a partial download is neither
			// recorded as downloaded nor announced.
			if (running) {
				saveToDB();
			}

			if (running) {
				VideoPlayerActivity.generateNotification(videoPlayerActivity,
						videoPlayerActivity.getString(R.string.downloadFinished)+StringsData.DownLoadPath);
			}

		} catch (IOException e) {
			Log.d("ImageManager", "Error: " + e);
			// Not running any more: the player says the download failed.
			running = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancel, so the screen gets neither
	 * hideProgress nor downloadFailed from this path.
	 */
	@Override
	protected void onCancelled() {
		running = false;
		cancle();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (videoPlayerActivity instanceof VideoPlayerActivity) {
			if (running)
				((VideoPlayerActivity) videoPlayerActivity).hideProgress();
			else
				((VideoPlayerActivity) videoPlayerActivity).downloadFailed();
		}
	}

	@Override
	protected void onPreExecute() {
		if (videoPlayerActivity instanceof VideoPlayerActivity)
			((VideoPlayerActivity) videoPlayerActivity).showProgress();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(int[]... values) {
		super.onProgressUpdate(values);
		int[] progressValues = values[0];
		if (videoPlayerActivity instanceof VideoPlayerActivity)
			((VideoPlayerActivity) videoPlayerActivity).updateProgressValue(
					progressValues[0], progressValues[1]);
	}

	public void setRunning(boolean running) {
		this.running = running;
		if (!running) {
			cancle();
		}
	}

}
