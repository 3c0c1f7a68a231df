/*
 * Robolectric tests of VideoPlayerActivity, which each test reaches by starting MainActivity
 * through AppRule and replaying the intent that VideoPlayerActivity.StartPLayerActivity started.
 * Download tests serve the video bytes through app.serve and grant storage afterwards. They then
 * answer the save-as dialog and wait with AppRule.await for the file, the share button, a toast or
 * a database row. The assertions read the result back from the download folder, from
 * DatabaseAdapter through rows, and from Robolectric's shadows of toasts, dialogs, notifications
 * and started intents.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** The player, opened as VideoPlayerActivity.StartPLayerActivity opens it from the timeline. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit applies this rule around each test; its start, serve, idle and await helpers are what
     * every test here drives the app with.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * The device's media index once the scanner has seen the downloads: a file that exists has id
     * 1. (Robolectric's own fake refuses the _data column that a targetSdk 23 app may use.)
     */
    public static class ScannedMedia extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the _ID column, which is all the share lookup is asked to read
            // in the share test.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // The first selection argument is taken as a file path, so a query without arguments
            // would throw; a row with id 1 appears only when that path is an existing regular
            // file.
            if (new File(args[0]).isFile()) {
                cursor.addRow(new Object[]{1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded once Robolectric.setupContentProvider
            // registers it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing here: insert gives null and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * 5000 bytes, all zero until openWithStorage sets the last one; the stop test swaps in a far
     * larger array before opening.
     */
    private byte[] video = new byte[5000];
    /**
     * Set by open; recreate on it yields a new activity instance, while player keeps pointing at
     * the first one.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;

    private void open(String link) {
        // The player must be started from a running MainActivity, since StartPLayerActivity is
        // handed that activity and the test takes its next started intent.
        MainActivity main = app.start();
        VedioItem item = new VedioItem();
        item.setVideoLink(link);
        item.setNameEnglish("clip");
        item.setNameArabic("clip");
        VideoPlayerActivity.StartPLayerActivity(main, item, link, null, StringsData.FromTimeLine, 0);
        // setup runs create, start and resume, so the views exist when the test looks them up.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        player = controller.get();
    }

    private void openWithStorage(CountDownLatch gate, boolean cut) throws Exception {
        // A non-zero last byte means a file of the right length whose tail was never written (left
        // as zeros) fails assertArrayEquals.
        video[4999] = 7;
        open(app.serve("/v/clip.mp4", video, gate, cut));
        // Storage is granted only after the player is set up; the withoutStorage test opens
        // without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    /** Taps the button, then answers the save-as dialog with the name. */
    private void saveAs(int button, String name) {
        view(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first ensures the dialog being filled in is the save-as one and not
        // an older dialog.
        assertEquals(player.getString(R.string.saveAs), shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click may post work, so the helper idles before the caller asserts.
        AppRule.idle();
    }

    private static ArrayList<VedioItem> rows(Boolean favourite, String where) {
        // favourite null means either value, and where "" means any download state; "True" and
        // "Later" select those states, as the database test below pins down.
        return new DatabaseAdapter(RuntimeEnvironment.getApplication(), true).loadAllVediosData(favourite, where, 0);
    }

    private int favouriteImage() {
        // Compares by the resource id the drawable was created from, either fav_on_btn or
        // fav_off_btn.
        return shadowOf(((ImageView) view(R.id.addToFavorite)).getDrawable()).getCreatedFromResId();
    }

    private void awaitToast(int text) throws InterruptedException {
        // The toast is raised after background work, so this polls instead of reading the latest
        // toast once.
        AppRule.await(() -> player.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsWithTheTimelineButtonsAndResumesAfterRotation() {
        // Nothing here downloads, so the link only has to reach the VideoView unchanged.
        open("http://127.0.0.1:9/v/clip.mp4");
        VideoView videoView = (VideoView) view(R.id.videoView1);
        assertEquals("http://127.0.0.1:9/v/clip.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(View.VISIBLE, view(R.id.downloadBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.downLaterBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.addToFavorite).getVisibility());
        // Share stays hidden until a download has finished.
        assertEquals(View.GONE, view(R.id.shareBtn).getVisibility());

        videoView.seekTo(4200);
        // The new instance must restore the 4200 ms position that was set on the old one, which is
        // what rotation does.
        controller.recreate();
        assertEquals(4200, ((VideoView) controller.get().findViewById(R.id.videoView1)).getCurrentPosition());

        // Fires the recreated VideoView's error listener with what 1 and extra 0; the player
        // answers with a cant_play dialog.
        shadowOf((VideoView) controller.get().findViewById(R.id.videoView1)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(player.getString(R.string.cant_play), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void downloadsUnderTheGivenNameThenOffersShare() throws Exception {
        openWithStorage(null, false);
        // The name "my 'clip'" is saved as the file "my clip.mp4" and the row name "my clip", with
        // the quotes removed.
        saveAs(R.id.downloadBtn, "my 'clip'");
        // Share turning visible is the sign that the download has finished.
        AppRule.await(() -> view(R.id.shareBtn).getVisibility() == View.VISIBLE);
        assertArrayEquals(video, Files.readAllBytes(new File(StringsData.DownLoadPath, "my clip.mp4").toPath()));
        assertEquals("my clip", rows(null, "True").get(0).getNameEnglish());
        assertEquals(View.GONE, view(R.id.downloadProgress).getVisibility());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Registered only now, so the share lookup finds the scanned file as id 1 and the stream
        // is EXTERNAL_CONTENT_URI/1.
        Robolectric.setupContentProvider(ScannedMedia.class, MediaStore.AUTHORITY);
        view(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), stream);
    }

    @Test
    public void invalidNameKeepsTheOldOneAndAnExistingFileIsSaid() throws Exception {
        openWithStorage(null, false);
        // An empty clip.mp4 already exists, so keeping the old name "clip" collides with it.
        new File(StringsData.DownLoadPath, "clip.mp4").createNewFile();
        // An empty name is refused with a toast and the old name is kept.
        saveAs(R.id.downloadBtn, "");
        assertEquals(player.getString(R.string.saveAsMessageInvalid), ShadowToast.getTextOfLatestToast());
        AppRule.await(() -> player.getString(R.string.fileExsistsTitle)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Length 0 shows the existing file was not overwritten while the file-exists dialog waits
        // for an answer.
        assertEquals(0, new File(StringsData.DownLoadPath, "clip.mp4").length());
    }

    @Test
    public void withoutStorageTheFirstTapAsksForIt() {
        open("http://127.0.0.1:9/v/clip.mp4");
        // Without the grant, the first tap requests WRITE_EXTERNAL_STORAGE and opens no save-as
        // dialog.
        view(R.id.downloadBtn).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stopCancelsAndDeletesThePartialFile() throws Exception {
        // 128 << 20 is 134,217,728 bytes, which is large enough that the download is still running
        // when stop is tapped.
        video = new byte[128 << 20];
        CountDownLatch gate = new CountDownLatch(1);
        openWithStorage(gate, false);
        saveAs(R.id.downloadBtn, "clip");
        File partial = new File(StringsData.DownLoadPath, "clip.mp4");
        // A non-empty file shows the download has begun writing before the stop.
        AppRule.await(() -> partial.length() > 0);
        assertEquals(View.VISIBLE, view(R.id.downloadProgress).getVisibility());

        view(R.id.stopBtn).performClick();
        assertEquals(player.getString(R.string.downloadCancled), ShadowToast.getTextOfLatestToast());
        assertFalse(partial.exists());
        assertEquals(View.GONE, view(R.id.downloadProgress).getVisibility());
        // The gate is released only after the stop; the path then appears in app.sent, whose false
        // value the assertion message reads as the download having stopped reading.
        gate.countDown();
        AppRule.await(() -> app.sent.containsKey("/v/clip.mp4"));
        assertFalse("the download stops reading", app.sent.get("/v/clip.mp4"));
        // The pause and idle give a cancelled download time to add a row late; none may appear.
        Thread.sleep(200);
        AppRule.idle();
        assertTrue(rows(null, "").isEmpty());
    }

    @Test
    public void aNetworkErrorSaysSoAndLeavesNoPartialFile() throws Exception {
        // cut set to true makes the served transfer fail, so the download should report
        // downloadFailed and clean up.
        openWithStorage(null, true);
        saveAs(R.id.downloadBtn, "clip");
        awaitToast(R.string.downloadFailed);
        assertFalse(new File(StringsData.DownLoadPath, "clip.mp4").exists());
        assertEquals(View.GONE, view(R.id.downloadProgress).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.downloadBtn).getVisibility());
        assertTrue(rows(null, "").isEmpty());
    }

    @Test
    public void backDuringADownloadAsksAndContinueKeepsItRunning() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        openWithStorage(gate, false);
        saveAs(R.id.downloadBtn, "clip");
        AppRule.await(() -> new File(StringsData.DownLoadPath, "clip.mp4").length() > 0);

        player.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.stopDownload), shadowOf(ask).getTitle());
        // The negative button is the one that continues: the activity finishes, but the download
        // must still complete after the gate opens.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertTrue(player.isFinishing());

        gate.countDown();
        // The "True" row appears only when the download ends, and the file then holds every byte.
        AppRule.await(() -> !rows(null, "True").isEmpty());
        assertArrayEquals(video, Files.readAllBytes(new File(StringsData.DownLoadPath, "clip.mp4").toPath()));
    }

    @Test
    public void laterSavesTheRowThenTheFavouriteTogglesIt() throws Exception {
        open("http://127.0.0.1:9/v/clip.mp4");
        // Favouriting before the video is saved only shows downloadFrist, and the icon stays off.
        view(R.id.addToFavorite).performClick();
        awaitToast(R.string.downloadFrist);
        assertEquals(R.drawable.fav_off_btn, favouriteImage());

        // Download later stores a row marked "Later" under the given name, which the favourite
        // button can then toggle.
        saveAs(R.id.downLaterBtn, "later clip");
        awaitToast(R.string.savedForLaterDownload);
        assertEquals("later clip", rows(null, "Later").get(0).getNameEnglish());

        view(R.id.addToFavorite).performClick();
        AppRule.await(() -> favouriteImage() == R.drawable.fav_on_btn);
        assertEquals("later clip", rows(true, "").get(0).getNameEnglish());
        view(R.id.addToFavorite).performClick();
        AppRule.await(() -> favouriteImage() == R.drawable.fav_off_btn);
        assertTrue(rows(true, "").isEmpty());
    }

    @Test
    public void databaseReplacesASavedNameAndFiltersFavouritesAndLater() {
        DatabaseAdapter database = new DatabaseAdapter(RuntimeEnvironment.getApplication(), true);
        VedioItem first = new VedioItem();
        first.setNameEnglish("a");
        first.setNameArabic("a");
        first.setDownloaded("Later");
        // The same item is inserted twice, first as Later and then as True and favourite; the
        // saved name is replaced, so three inserts leave two rows.
        database.insertNewVideo(first);
        first.setDownloaded("True");
        first.setIsfavorite(true);
        database.insertNewVideo(first);
        VedioItem second = new VedioItem();
        second.setNameEnglish("b");
        second.setNameArabic("b");
        second.setDownloaded("Later");
        database.insertNewVideo(second);

        assertEquals(2, rows(null, "").size());
        assertEquals("a", rows(null, "True").get(0).getNameEnglish());
        assertEquals("a", rows(true, "").get(0).getNameEnglish());
        assertEquals("b", rows(false, "Later").get(0).getNameEnglish());
        assertEquals(1, rows(null, "Later").size());
    }
}
