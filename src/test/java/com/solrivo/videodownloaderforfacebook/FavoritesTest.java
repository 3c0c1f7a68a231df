/*
 * Before each test, three videos are saved in the local database, two of them as favourites, along
 * with one thumbnail file. The test then opens the favourites screen and waits until its ListView
 * holds just the two favourites. Tests act on real row views by tapping, long-pressing and
 * toggling the star, then check both the rows and the database through a fresh DatabaseAdapter.
 * Asynchronous work such as decoding thumbnails and updating favourites is awaited with
 * AppRule.await, which idles the main looper until a condition holds.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.dbconnection.DatabaseAdapter;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.tasks.FetchImageTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The favourites, saved as the player saves them (icon link = name, a thumbnail saved by
 * FetchImageTask), shown through MainActivity's menu. Only "second!" has a thumbnail, 6x4 pixels,
 * which the native graphics mode decodes for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;
    private ListView list;

    @Before
    public void openFavourites() throws Exception {
        // "second!" is saved last, so it is the newest and shows at row 0; "other" is not a
        // favourite and never appears.
        save("first", "first", true);
        save("other", "other", false);
        save("second!", "second name", true);
        Bitmap thumbnail = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // The file is stored under "second!", which is also that video's icon link, so its row
        // finds it; "first" has no file and shows no image.
        new FetchImageTask(thumbnail, "second!").saveImageToExternalStorage(thumbnail, "second!");
        activity = app.start();
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        AppRule.idle();
        list = (ListView) activity.findViewById(R.id.myFavoritesListView);
        // The list loads asynchronously, so the test waits for the two favourites before
        // populateItems lays out child views that getChildAt can return.
        AppRule.await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
    }

    private static void save(String name, String secondName, boolean favourite) {
        VedioItem item = new VedioItem();
        item.setNameEnglish(name);
        item.setNameArabic(secondName);
        item.setVideoLink("http://127.0.0.1:9/v/" + name + ".mp4");
        item.setVideoIconLink(name);
        item.setDownloaded("Later");
        item.setIsfavorite(favourite);
        new DatabaseAdapter(RuntimeEnvironment.getApplication(), true).insertNewVideo(item);
    }

    private static ArrayList<String> favourites() {
        ArrayList<String> names = new ArrayList<>();
        // Called with true, this returns the favourites, as the assertions use it; the long-press
        // test passes null instead and gets all three saved videos.
        for (VedioItem item : new DatabaseAdapter(RuntimeEnvironment.getApplication(), true).loadAllVediosData(true, "", 0)) {
            names.add(item.getNameEnglish());
        }
        return names;
    }

    private View row(int position, int id) {
        // Laid out again so the children reflect any adapter change since the last layout.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(id);
    }

    private Drawable icon(int position) {
        return ((ImageView) row(position, R.id.icon)).getDrawable();
    }

    private void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked first, so the button answers the expected question and not an
        // older dialog.
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        AppRule.idle();
    }

    @Test
    public void listsNewestFirstAndATapPlaysOrSaysOffline() throws Exception {
        assertEquals("second!", ((TextView) row(0, R.id.name)).getText().toString());
        // Row 0 shows its second name as the description; row 1 ("first", whose second name equals
        // its name) has the description hidden.
        assertEquals("second name", ((TextView) row(0, R.id.description)).getText().toString());
        assertEquals(View.GONE, row(1, R.id.description).getVisibility());
        AppRule.await(() -> icon(0) != null);
        // A width of 6 shows the saved bitmap itself was decoded and bound.
        assertEquals(6, ((BitmapDrawable) icon(0)).getBitmap().getWidth());
        assertEquals(null, icon(1));

        shadowOf(list).performItemClick(0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/v/second!.mp4", player.getStringExtra("url"));

        // With no active network, MainActivity.hasConnection is false, so the tap opens the
        // no-connection dialog instead of the player.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(list).performItemClick(1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.noconnection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theRowStarTurnsTheFavouriteOffAndOn() throws Exception {
        row(0, R.id.favoriteIcon).performClick();
        // getCreatedFromResId tells which drawable resource the star was set from, and the
        // database is checked after the star changes.
        AppRule.await(() -> star(0) == R.drawable.btn_fav_normal);
        assertFalse(favourites().contains("second!"));

        row(0, R.id.favoriteIcon).performClick();
        AppRule.await(() -> star(0) == R.drawable.btn_fav_pressed);
        assertTrue(favourites().contains("second!"));

        VedioItem gone = (VedioItem) list.getAdapter().getItem(1);
        // Deleting row 1's video from the database without the adapter knowing makes the star tap
        // fail: a "download first" toast shows and the star stays pressed.
        new DatabaseAdapter(activity, true).deletelistOfVideos(new ArrayList<>(Collections.singletonList(gone)));
        row(1, R.id.favoriteIcon).performClick();
        AppRule.await(() -> activity.getString(R.string.downloadFrist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.btn_fav_pressed, star(1));
    }

    private int star(int position) {
        return shadowOf(((ImageView) row(position, R.id.favoriteIcon)).getDrawable()).getCreatedFromResId();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private void longPress(int position) {
        View row = list.getChildAt(position);
        // The middle of the row in list coordinates, so the list dispatches the touch to that row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock by twice the long-press timeout fires the pending long press before
        // ACTION_UP, so the lift does not count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRule.idle();
    }

    @Test
    public void longPressAsksThenRemovesFromTheFavouritesOnly() throws Exception {
        AppRule.await(() -> icon(0) != null);
        longPress(0);
        assertEquals("the player stays closed", null, shadowOf(activity).getNextStartedActivity());
        answer(R.string.deleteMsg, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // The remaining row reuses the view that showed the thumbnail, so null shows the old image
        // was cleared.
        assertEquals("the recycled row shows no thumbnail", null, icon(0));
        AppRule.await(() -> !favourites().contains("second!"));
        // Only the favourite flag is removed; all three videos stay stored.
        assertEquals(3, new DatabaseAdapter(activity, true).loadAllVediosData(null, "", 0).size());
    }

    @Test
    public void deleteShowsCheckBoxesThenRemovesTheCheckedOnes() throws Exception {
        // The first delete press only shows the check boxes and a hint; a later press acts on the
        // checked rows.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertEquals(activity.getString(R.string.deletefavoritesagin), ShadowToast.getTextOfLatestToast());
        CheckBox newest = (CheckBox) row(0, R.id.deleteCheckBox);
        CheckBox oldest = (CheckBox) row(1, R.id.deleteCheckBox);
        assertEquals(View.VISIBLE, newest.getVisibility());

        assertFalse(newest.isChecked() || oldest.isChecked());
        oldest.setChecked(true);
        // Scrolling binds a row's view to another video and back; the check stays with its video.
        list.getAdapter().getView(0, list.getChildAt(1), list);
        list.getAdapter().getView(1, list.getChildAt(1), list);
        // With both boxes unchecked again, delete reports that nothing is checked.
        oldest.setChecked(false);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertEquals(activity.getString(R.string.noitemsTodelete), ShadowToast.getTextOfLatestToast());

        oldest.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Confirming removes "first", the oldest, so one row is left, its check box is hidden, and
        // only "second!" stays a favourite.
        answer(R.string.deleteAllMsg, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.deletefavorites), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, row(0, R.id.deleteCheckBox).getVisibility());
        AppRule.await(() -> favourites().equals(Collections.singletonList("second!")));
    }
}
