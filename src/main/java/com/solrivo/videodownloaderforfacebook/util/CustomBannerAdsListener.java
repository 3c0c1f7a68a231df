package com.solrivo.videodownloaderforfacebook.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class CustomBannerAdsListener implements MoPubView.BannerAdListener {

    /**
     * Creates the single shared listener on first call; later calls return that same object.
     */
    public static CustomBannerAdsListener getInstance() {
        if (instance == null) {
            instance = new CustomBannerAdsListener();
        }
        return instance;
    }
    public CurrentSmallAd currentSmallAd;
    private static CustomBannerAdsListener instance=null;
    protected CustomBannerAdsListener() {

    }
    /**
     * Static, so it holds the fallback unit chosen by the most recent failure across all banners.
     */
    public static String groupBAd = "";




    public FragmentActivity mainFragment;
    public Activity mainActivity;
    public MoPubView curMopUb;
    @Override
    public void onBannerLoaded(MoPubView banner) {
        // Called when an ad has successfully loaded.
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        ViewSubAds();
    }


    @Override
    public void onBannerClicked(MoPubView banner) {
        // Called when an ad has been clicked.
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        // Called when an ad expands the user's screen, such as a
        // full-screen mobile browser for a URL ad.
        // You can use this method to pause certain activities in your
        // application to conserve resources.
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        // Called when a banner ad has collapsed and the user's screen
        // has returned to its original state.
        // You can consider unpausing anything paused when
        // onBannerExpanded() was called.
    }
    private void StartGroupBAd() {
        // An empty value means no fallback unit applies, such as after the groupB banner failed.
        if (!groupBAd.equals("")) {
            SharedPreferences preferences;

            // Only the timeline banner reads preferences through mainFragment; every other kind
            // needs mainActivity set instead.
            if (this.currentSmallAd == CurrentSmallAd.TIMELINESMALLADD) {
                preferences = mainFragment.getSharedPreferences("fbVideoDownloader", Context.MODE_PRIVATE);
            } else {
                preferences = mainActivity.getSharedPreferences("fbVideoDownloader", Context.MODE_PRIVATE);
            }

            // The stored purchase flag is read but the banner is always hidden
            preferences.getBoolean("itemPurchased", false);
            if (true) {
                this.curMopUb.setVisibility(View.GONE);
            } else {
                this.curMopUb.setAdUnitId(groupBAd);
                // Marking the view as groupB makes a second failure end in the groupB case instead
                // of retrying the same unit.
                this.currentSmallAd = CurrentSmallAd.groupB;
                this.curMopUb.loadAd();
            }
        }
    }
    private void ViewSubAds() {
        Log.i("ads", "ad failed");
        // currentSmallAd must be set before any failure arrives, since switching on a null enum
        // throws NullPointerException.
        switch (this.currentSmallAd) {

            case TIMELINESMALLADD:
                groupBAd = "YOUR_TIMELINE_AD_UNIT_ID";
                break;
            case FAVORITESMALLADD:
                groupBAd = "YOUR_FAVORITE_AD_UNIT_ID";
                break;
            case DOWNLOADSMALLADD:
                groupBAd = "YOUR_DOWNLOAD_AD_UNIT_ID";
                break;
            case PLAYERSMALLADD:
                groupBAd = "YOUR_PLAYER_AD_UNIT_ID";
                break;
            case DOWNLOADLATERSMALLADD:
                groupBAd = "YOUR_DOWNLOAD_LATER_AD_UNIT_ID";
                break;
            case CATEGORIESSMALLADD:
                groupBAd = "YOUR_CATEGORIES_AD_UNIT_ID";
                break;
            // A failure of the fallback banner itself clears groupBAd, so StartGroupBAd does
            // nothing and the failure chain stops here.
            case groupB:
                groupBAd = "";
                break;

        }
        StartGroupBAd();
    }
    public enum CurrentSmallAd{
        TIMELINESMALLADD,FAVORITESMALLADD,DOWNLOADSMALLADD,PLAYERSMALLADD,DOWNLOADLATERSMALLADD,CATEGORIESSMALLADD,groupB
    }
}
