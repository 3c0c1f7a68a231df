/*
 * A WebView-based browser that starts at a default site, at a typed address, or at a video link
 * passed in the "item" argument. The Callback client checks every navigation. Watch links open a
 * separate player activity, image links show a save panel, and a video link plays on the second
 * tap of the same link. The save panel starts a background image download that reports back
 * through finishDownLoadImage, which posts a notification and asks for a media scan. A floating
 * button reloads the start page, and the low-memory paths clear caches and reload.
 */
package com.solrivo.videodownloaderforfacebook.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.activities.YouTubeBaseActivity;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.tasks.DownTimeLineImageTask;
import com.solrivo.videodownloaderforfacebook.util.ObservableWebView;

public class TimeLineFragment extends Fragment {

    private View rootView;
    /**
     * This field is reassigned in prepareWebView and set to null in the low-memory paths, so it
     * may be null while those paths run.
     */
    public ObservableWebView fb_view = null;
    /**
     * Holds the last video or watch link seen. A video link plays only when it is contained in
     * this string.
     */
    private String prevUrl = "";
    private FragmentActivity mainActivity;
    private VedioItem videoItem;
    /**
     * The pending image link. It is set by the callback and cleared once a save starts and again
     * when it finishes.
     */
    public String downloadImageUrl = "";
    /**
     * Set on the save click and reused by finishDownLoadImage to build the saved file's path. It
     * keeps its leading slash.
     */
    protected String imageName;
    private LinearLayout saveLay;
    private FloatingActionButton fab;
    /**
     * The start address. It may be replaced by the address field's text, and prepareWebView adds a
     * scheme when it has none.
     */
    private String url = "https://www.facebook.com";
    private int displayHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        final Bundle args = getArguments();
        // If there are no arguments, or the flag is missing, no address bar is shown.
        boolean addressBar = args != null ? args.getBoolean("ADDRESS_BAR") : false;
        if (addressBar) {
            rootView.findViewById(R.id.address_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tV1).setVisibility(View.GONE);
            final EditText addressText = rootView.findViewById(R.id.address_text);
            // At creation the start address is whatever the field holds initially.
            url = addressText.getText().toString();
            Button go = rootView.findViewById(R.id.go_button);
            Button hide = rootView.findViewById(R.id.hide_button);
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go runs the whole setup again, so listeners are reattached, the item
                    // argument is reread and the open event is sent again.
                    url = addressText.getText().toString();
                    rootView.findViewById(R.id.tV1).setVisibility(View.VISIBLE);
                    loadTimeLine();
                }
            });
            hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.findViewById(R.id.address_bar).setVisibility(View.GONE);
                }
            });
            loadTimeLine();
        } else {
            loadTimeLine();
        }
        return rootView;
    }

    /**
     * Builds the page in this order: display height, floating button, item argument, scroll
     * callback, first load, then the save panel. The returned view is not used by its callers.
     */
    private View loadTimeLine() {
        initDisplayHeight();
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareWebView(rootView);
            }
        });
        mainActivity = getActivity();
        // Reset on each call, so a missing "item" argument falls back to the address.
        videoItem = null;
        if (getArguments() != null) {
            if (getArguments().getParcelable("item") != null) {
                videoItem = getArguments().getParcelable("item");
            }
        }
        fb_view = rootView.findViewById(R.id.fb_view);

        // Show the floating button only while scrolling back up below the first screen
        fb_view.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            public void onScroll(int l, int t, int oldl, int oldt) {
                // For example, with a height of 1920, scrolling from 2500 up to 2400 shows the
                // button, while anything at 1920 or below hides it.
                if (t < oldt && t > displayHeight) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The first load. The floating button repeats this call and reloads the start address or
        // item link.
        prepareWebView(rootView);
        FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Timeline Screen").setAction("Open Timeline").setLabel("").build());

        saveLay = rootView.findViewById(R.id.saveLay);
        saveLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int queryStart = downloadImageUrl.indexOf("?");
                // The name runs from the last '/' before any query string up to that query and keeps
                // the slash. For example, ".../a/b.jpg?x=1/2" gives "/b.jpg".
                int nameEnd = queryStart != -1 ? queryStart : downloadImageUrl.length();
                imageName = downloadImageUrl.substring(downloadImageUrl.lastIndexOf("/", nameEnd), nameEnd);
                // The download task receives this fragment so it can call back when done. The
                // pending link is cleared and the panel is hidden right away.
                new DownTimeLineImageTask(TimeLineFragment.this, downloadImageUrl, imageName).execute();
                Toast.makeText(mainActivity, R.string.imageWillSaved, Toast.LENGTH_LONG).show();
                downloadImageUrl = "";
                saveLay.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    private void prepareWebView(View rootView) {
        fb_view = rootView.findViewById(R.id.fb_view);
        if (url != null && !url.startsWith("https://") && !url.startsWith("http://")) {
            url = "https://" + url;
        }
        if (videoItem == null) {
            fb_view.loadUrl(url);
        } else {
            fb_view.loadUrl(videoItem.getVideoLink());
        }
        fb_view.setWebViewClient(new Callback());
        fb_view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        WebSettings settings = fb_view.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // A fixed mobile user-agent string replaces the WebView's default on requests.
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        settings.setDomStorageEnabled(true);
    }

    public void backPressed() {
        // Only hides the save panel. The pending image link is kept until the next save or
        // callback.
        saveLay.setVisibility(View.GONE);
    }

    public void finishDownLoadImage() {
        downloadImageUrl = "";
        Toast.makeText(mainActivity, R.string.imageSaved, Toast.LENGTH_LONG).show();
        // imageName starts with a slash, so the path is the photo folder followed by, for example,
        // "/b.jpg".
        String imagePath = StringsData.DownLoadPathPhotos + imageName;
        Log.d("path", imagePath);
        VideoPlayerActivity.generateNotification(mainActivity, getString(R.string.imageSaved) + StringsData.DownLoadPathPhotos, imagePath, true);
        // A media broadcast lets the gallery see the new file. From KitKat on, a single-file scan
        // is requested; older versions broadcast media-mounted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + imagePath);
            mediaScanIntent.setData(contentUri);
            mainActivity.sendBroadcast(mediaScanIntent);
        } else {
            mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + imagePath)));
        }
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            boolean videoWasDetectedFromPageClick = false;
            if (url.contains("youtube.com/watch?v=")) {
                prevUrl = url;
                Toast.makeText(mainActivity, mainActivity.getString(R.string.noyoutube), Toast.LENGTH_SHORT).show();
                // 20 is the length of "youtube.com/watch?v=", and the id ends at the first '&'.
                // For example, "...watch?v=abc&t=5" gives "abc".
                String tempYoutubeId = url.substring(url.indexOf("youtube.com/watch?v=") + 20);
                String youtubeVideoId = "";
                if (tempYoutubeId.indexOf('&') != -1) {
                    youtubeVideoId = tempYoutubeId.substring(0, tempYoutubeId.indexOf('&'));
                } else {
                    youtubeVideoId = tempYoutubeId;
                }
                Intent i = new Intent(mainActivity, YouTubeBaseActivity.class);
                i.putExtra("videoId", youtubeVideoId);
                startActivity(i);

                videoWasDetectedFromPageClick = true;
            } else if ((url.contains(".jpg") || url.contains(".png"))) {
                // An image link is not loaded; it only arms the save panel.
                downloadImageUrl = url;
                saveLay.setVisibility(View.VISIBLE);
                videoWasDetectedFromPageClick = true;
            } else if ((url.contains("video") || url.contains("mp4")) && !prevUrl.contains(url)) {
                // First click on a video link only remembers it; the second one plays it. The link
                // is kept as given, and the next matching tap is checked with prevUrl.contains(url).
                prevUrl = url;
            } else if ((url.contains("video") || url.contains("mp4")) && prevUrl.contains(url)) {
                // On the second tap of the same link, an item is built with the same name in both
                // languages. The source tag depends on whether the fragment was opened with an
                // item.
                FBViedoDownApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("My timeLine").setAction("Video item click").setLabel("").build());
                VedioItem item = new VedioItem();
                int queryStart = url.lastIndexOf('?');
                // The name is the last path segment without any query. For example,
                // ".../v/abc.mp4?x=1/2" gives "abc.mp4", which is then shown as "abc".
                int nameEnd = queryStart != -1 ? queryStart : url.length();
                String tempName = url.substring(url.lastIndexOf('/', nameEnd) + 1, nameEnd);
                item.setVideoLink(url);
                item.setNameEnglish(tempName.replace(".mp4", ""));
                item.setNameArabic(tempName.replace(".mp4", ""));
                if (videoItem == null) {
                    VideoPlayerActivity.StartPLayerActivity(mainActivity, item, url, null, StringsData.FromTimeLine, 0);
                } else {
                    VideoPlayerActivity.StartPLayerActivity(mainActivity, item, url, null, StringsData.FromSelectedVideos, 0);
                }
                // The cache is cleared after the player has been started.
                fb_view.clearCache(true);
                fb_view.destroyDrawingCache();
                videoWasDetectedFromPageClick = true;
            }
            return videoWasDetectedFromPageClick;
        }
    }

    public void initDisplayHeight(){
        // Needs an attached activity. The pixel height of the default display becomes the scroll
        // threshold.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayHeight = size.y;
    }


    @Override
    public void onLowMemory() {
        // Clears the cache. prepareWebView then finds the same view again in rootView and reloads
        // the start address, replacing the current page.
        fb_view.clearCache(true);
        fb_view.destroyDrawingCache();
        fb_view = null;
        prepareWebView(rootView);
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The reload happens only when the system reports low memory, but a collection is
        // requested on every pause.
        if (mi.lowMemory) {
            fb_view.clearCache(true);
            fb_view.destroyDrawingCache();
            fb_view = null;
            prepareWebView(rootView);
        }
        System.gc();

    }

    @Override
    public void onDetach() {
        // Steps back one page in the WebView's history, if it has one, before detaching.
        if (fb_view != null) {
            if (fb_view.canGoBack()) {
                fb_view.goBack();
            }
        }
        super.onDetach();
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
