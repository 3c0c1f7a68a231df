/*
 * Holds app-wide constants: storage folders, ad unit and key strings, and integer codes that tell
 * shared tasks which list they came from.
 */
package com.solrivo.videodownloaderforfacebook.model;

import android.os.Environment;

public class StringsData {

	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

	/**
	 * Paths are built once when the class loads, from the external storage root; the download and
	 * delete tasks use this folder for videos and the thumb folder for thumbnails.
	 */
	public static final String DownLoadPath = Environment
			.getExternalStorageDirectory() + "/FbVideoDownloader/";

	public static final String DownLoadPathThumb = Environment
			.getExternalStorageDirectory() + "/FbVideoDownloader/thumb/";

	public static final String DownLoadPathPhotos = Environment
			.getExternalStorageDirectory() + "/FbVideoDownloader/FBook photos/";

	public static final String CATEGORIESSMALLADD = "YOUR_CATEGORIES_AD_UNIT_ID";
	public static final String DOWNLOADSMALLADD = "YOUR_DOWNLOAD_AD_UNIT_ID";
	public static final String PLAYERSMALLADD = "YOUR_PLAYER_AD_UNIT_ID";
	public static final String FAVORITESMALLADD = "YOUR_FAVORITE_AD_UNIT_ID";
	public static final String DOWNLOADLATERSMALLADD = "YOUR_DOWNLOAD_LATER_AD_UNIT_ID";

	/**
	 * Passed as fromWhere; DeleteItemsTask checks FromFavorites and FromLater and treats every
	 * other code as a full delete.
	 */
	public static int FromTimeLine = -1;
	public static int FromMYDownloads = -2;
	public static int FromFavorites = -3;
	public static int FromSelectedVideos = -4;
	public static int FromLater = -5;

	public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

}
