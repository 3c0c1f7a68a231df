package com.solrivo.videodownloaderforfacebook.model;

import java.util.ArrayList;

/**
 * A video category, in English and Arabic; the loaded categories are kept in a static list.
 */
public class Categroy {

	private static ArrayList<Categroy> allCategories = new ArrayList<Categroy>();

	private String englishName;
	private String arabicName;

	public Categroy(String englishName) {
		this.englishName = englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setArabicName(String arabicName) {
		this.arabicName = arabicName;
	}

	public static void setAllCategories(ArrayList<Categroy> categories) {
		allCategories = categories;
	}
}
