/*
 * Holds one video's metadata and moves it between Android components as a Parcelable.
 * writeToParcel packs nine strings in a fixed order and the Parcel constructor unpacks them by the
 * same indexes, so the two must change together. The icon Bitmap is not parceled; it can instead
 * be turned into a Base64 PNG string and back with the two conversion helpers.
 */
package com.solrivo.videodownloaderforfacebook.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class VedioItem implements Parcelable {

	public static final Parcelable.Creator<VedioItem> CREATOR = new Parcelable.Creator<VedioItem>() {
		@Override
		public VedioItem createFromParcel(Parcel in) {
			return new VedioItem(in);
		}

		@Override
		public VedioItem[] newArray(int size) {
			return new VedioItem[size];
		}
	};

	/**
	 * Returns an empty string for a null bitmap. PNG is lossless, so the quality argument of 100
	 * has no effect on the output.
	 */
	public String BitMapToString(Bitmap bitmap) {
		String temp = "";
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] b = baos.toByteArray();

			temp = Base64.encodeToString(b, Base64.DEFAULT);
		}
		return temp;
	}

	/**
	 * An empty string gives null without decoding; any exception, including one from a null
	 * argument, is caught and also gives null, as does data BitmapFactory cannot read.
	 */
	public Bitmap StringToBitMap(String encodedString) {
		try {
			Bitmap bitmap = null;
			if (!encodedString.equals("")) {
				byte[] decodedString = Base64.decode(encodedString,
						Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
						decodedString.length);
			}
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}


	@Override
	public int describeContents() {

		return 0;
	}

	private String id = "";

	private String videoIconLink = "";
	private Bitmap icon = null;

	private String VideoLink = "";
	private String nameEnglish = "";
	private String nameArabic = "";
	private String categoryEnglish = "";

	private String categoryArabic = "";
	private Boolean isfavorite = false;

	/**
	 * Kept as text; the tasks write "false", "True" and "Later" into it.
	 */
	private String downloadStatus = "false";

	public VedioItem() {
	}

	/**
	 * Indexes match the order in writeToParcel; any value at index 7 other than "true" in any
	 * case, including null, leaves the item not favorite. The icon is never read back, so it stays
	 * null.
	 */
	public VedioItem(Parcel parcel) {
		String[] data = new String[9];
		parcel.readStringArray(data);
		this.id = data[0];
		this.nameEnglish = data[1];
		this.VideoLink = data[2];
		this.videoIconLink = data[3];
		this.nameArabic = data[4];
		this.categoryEnglish = data[5];
		this.categoryArabic = data[6];
		if (data[7] != null && data[7].equalsIgnoreCase("true"))
			this.isfavorite = true;
		else
			this.isfavorite = false;
		this.downloadStatus = data[8];

	}

	public String getCategoryArabic() {
		return categoryArabic;
	}

	public String getCategoryEnglish() {
		return categoryEnglish;
	}

	public String getDownloaded() {
		return downloadStatus;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getNameArabic() {
		return nameArabic;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public String getVideoIconLink() {
		return videoIconLink;
	}

	public String getVideoLink() {
		return VideoLink;
	}

	public Boolean isfavorite() {
		return isfavorite;
	}

	public void setCategoryArabic(String categoryArabic) {
		this.categoryArabic = categoryArabic;
	}

	public void setCategoryEnglish(String categoryEnglish) {
		this.categoryEnglish = categoryEnglish;
	}

	public void setDownloaded(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsfavorite(Boolean isfavorite) {
		this.isfavorite = isfavorite;
	}

	public void setNameArabic(String nameArabic) {
		this.nameArabic = nameArabic;
	}

	public void setNameEnglish(String nameEnglish) {
		this.nameEnglish = nameEnglish;
	}

	public void setVideoIconLink(String iconLink) {
		this.videoIconLink = iconLink;
	}

	public void setVideoLink(String videoLink) {
		VideoLink = videoLink;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// This order fixes the indexes the Parcel constructor reads; isfavorite goes out as "true"
		// or "false" via Boolean.toString.
		parcel.writeStringArray(new String[] { this.id, this.nameEnglish,
				this.VideoLink, this.videoIconLink, this.nameArabic,
				this.categoryEnglish, this.categoryArabic,
				this.isfavorite.toString(), this.downloadStatus });
	}
}
