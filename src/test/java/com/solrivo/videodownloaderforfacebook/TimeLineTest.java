/*
 * Robolectric tests of TimeLineFragment inside a started MainActivity. Each test takes the
 * fragment from R.id.container and the WebViewClient it installed on fb_view. Taps are simulated
 * by calling shouldOverrideUrlLoading directly with a link. Tests then check what that tap led to:
 * scrolling and the round button, the video player intent, saving an image, and the YouTube
 * player.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.activities.YouTubeBaseActivity;
import com.solrivo.videodownloaderforfacebook.fragments.TimeLineFragment;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The timeline as MainActivity shows it; a tap on a link reaches its WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {

    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;
    private TimeLineFragment timeLine;
    private WebViewClient client;

    @Before
    public void startApp() {
        activity = app.start();
        timeLine = (TimeLineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        client = shadowOf(timeLine.fb_view).getWebViewClient();
    }

    private View view(int id) {
        return timeLine.getView().findViewById(id);
    }

    @Test
    public void browsesAndTheRoundButtonShowsOnScrollingUpAndReloads() {
        assertEquals("https://www.facebook.com", shadowOf(timeLine.fb_view).getLastLoadedUrl());
        assertTrue(timeLine.fb_view.getSettings().getUserAgentString().contains("Mobile Safari"));
        // The scroll positions below are multiples of one display height, taken from this call.
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Moving up from 3 to 2 screens shows the button, and moving back down to 3 hides it.
        // Ending at half a screen from the top keeps it hidden.
        timeLine.fb_view.scrollTo(0, 3 * screen);
        timeLine.fb_view.scrollTo(0, 2 * screen);
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        timeLine.fb_view.scrollTo(0, 3 * screen);
        assertEquals(View.INVISIBLE, view(R.id.fab).getVisibility());
        timeLine.fb_view.scrollTo(0, screen / 2);
        assertEquals(View.INVISIBLE, view(R.id.fab).getVisibility());

        // After browsing elsewhere, the button reloads the home page.
        timeLine.fb_view.loadUrl("https://www.facebook.com/elsewhere");
        view(R.id.fab).performClick();
        assertEquals("https://www.facebook.com", shadowOf(timeLine.fb_view).getLastLoadedUrl());
    }

    @Test
    public void lowMemoryLoadsThePageAgainInTheSameWebView() {
        timeLine.fb_view.loadUrl("about:blank");
        timeLine.onLowMemory();
        // onLowMemory must reload into the WebView already in the layout, not a new one.
        assertEquals(view(R.id.fb_view), timeLine.fb_view);
        assertEquals("https://www.facebook.com", shadowOf(timeLine.fb_view).getLastLoadedUrl());
    }

    @Test
    public void secondTapOnAVideoLinkOpensThePlayer() {
        String link = "http://127.0.0.1:9/v/clip.mp4?s=a%2Fb/c";
        // The first tap on a video link returns false and starts nothing; the same link a second
        // time is taken over and opens the player.
        assertFalse(client.shouldOverrideUrlLoading(timeLine.fb_view, link));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(timeLine.fb_view, link));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(link, player.getStringExtra("url"));
        assertEquals(StringsData.FromTimeLine, player.getIntExtra("fromWhere", 0));
        // The name "clip" comes from the link's last path segment without ".mp4" or the query,
        // even though the query holds an encoded slash.
        assertEquals("clip", ((VedioItem) player.getParcelableExtra("item")).getNameEnglish());
    }

    @Test
    public void tapOnAnImageShowsTheSaveBarThatSavesIt() throws Exception {
        byte[] image = {1, 2, 3, 4, 5, 6};
        // The appended query holds a slash, yet the image is saved as b.jpg, so the name comes
        // from the path and not the query.
        String link = app.serve("/a/b.jpg", image, null, false) + "?x=a/b";
        assertTrue(client.shouldOverrideUrlLoading(timeLine.fb_view, link));
        assertEquals(View.VISIBLE, view(R.id.saveLay).getVisibility());

        view(R.id.saveLay).performClick();
        // Tapping the save bar hides it at once, and the download then ends with the imageSaved
        // toast.
        assertEquals(View.GONE, view(R.id.saveLay).getVisibility());
        File saved = new File(StringsData.DownLoadPathPhotos, "b.jpg");
        String savedToast = activity.getString(R.string.imageSaved);
        AppRule.await(() -> savedToast.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the media-scanner request for the saved file's path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved, new File(scan.getData().getPath()));
    }

    @Test
    public void youTubeLinkOpensTheEmbeddedPlayer() {
        assertTrue(client.shouldOverrideUrlLoading(timeLine.fb_view, "https://www.youtube.com/watch?v=ID&t=5"));
        // The noyoutube toast is shown, and the intent still carries the v parameter "ID" without
        // the t parameter.
        assertEquals(activity.getString(R.string.noyoutube), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("ID", started.getStringExtra("videoId"));

        YouTubeBaseActivity youTube = Robolectric.buildActivity(YouTubeBaseActivity.class, started).setup().get();
        ViewGroup content = youTube.findViewById(android.R.id.content);
        // The YouTube activity's content holds a WebView as its first child, loading the embed URL
        // built from videoId.
        assertEquals("https://www.youtube.com/embed/ID", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
