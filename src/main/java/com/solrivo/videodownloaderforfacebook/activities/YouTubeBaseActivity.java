package com.solrivo.videodownloaderforfacebook.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "videoId" extra, in YouTube's embedded player page.
 */
public class YouTubeBaseActivity extends Activity {

	private static final String EMBED_URL = "https://www.youtube.com/embed/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView player = new WebView(this);
		player.getSettings().setJavaScriptEnabled(true);
		setContentView(player);
		player.loadUrl(EMBED_URL + getIntent().getStringExtra("videoId"));
	}
}
