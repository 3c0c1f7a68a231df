/*
 * Robolectric tests of MainActivity's first screen and its action-bar menu. Native graphics mode
 * lets the first test draw the laid-out window into a bitmap and save it as a PNG. Every test
 * starts the app through AppRule. Each test then reads the fragment in R.id.container to see which
 * screen the menu or back key left showing.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrivo.videodownloaderforfacebook.Community.fragments.GlobalFragment;
import com.solrivo.videodownloaderforfacebook.Community.fragments.LocalFragment;
import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.fragments.MyFavoritesVediosFragment;
import com.solrivo.videodownloaderforfacebook.fragments.TimeLineFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The app starts on the timeline; the action bar's menu switches the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * The screen shown is whatever fragment currently occupies R.id.container.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Also saves the first screen as target/first-screen.png. */
    @Test
    public void startsOnTheTimeline() throws Exception {
        MainActivity activity = app.start();
        TimeLineFragment timeLine = (TimeLineFragment) shown(activity);
        assertTrue(timeLine.isVisible());
        assertEquals("https://www.facebook.com", shadowOf(timeLine.fb_view).getLastLoadedUrl());

        View decor = activity.getWindow().getDecorView();
        // The decor view must be laid out with a non-zero size, since createBitmap rejects a width
        // or height of 0.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target folder must exist or the
        // FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void backGoesThroughTheTimelinesHistoryThenLeaves() {
        MainActivity activity = app.start();
        TimeLineFragment timeLine = (TimeLineFragment) shown(activity);
        // Two history entries let the first back step to the earlier page; with no history left,
        // the second back finishes the activity.
        shadowOf(timeLine.fb_view).pushEntryToHistory("https://www.facebook.com");
        shadowOf(timeLine.fb_view).pushEntryToHistory("https://www.facebook.com/page");
        activity.onBackPressed();
        assertEquals("https://www.facebook.com", timeLine.fb_view.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuSwitchesScreensAndDeleteReachesTheFavourites() throws Exception {
        MainActivity activity = app.start();
        // The two arrays are paired by index: clicking items[i] must leave screens[i] showing, and
        // the last item returns to the timeline.
        int[] items = {R.id.menu_favorites, R.id.menu_community_all, R.id.menu_community_country, R.id.menu_timeline};
        Class<?>[] screens = {MyFavoritesVediosFragment.class, GlobalFragment.class, LocalFragment.class, TimeLineFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // Idling lets the fragment transaction that the click queued take effect before the
            // container is read.
            AppRule.idle();
            assertEquals(screens[i], shown(activity).getClass());
        }

        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        AppRule.idle();
        // noFavorites turning visible shows the empty favourites list has loaded, so delete has
        // nothing to remove.
        AppRule.await(() -> ((MyFavoritesVediosFragment) shown(activity)).getView()
                .findViewById(R.id.noFavorites).getVisibility() == View.VISIBLE);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nofavoritesToDelete),
                ShadowToast.getTextOfLatestToast());
    }
}
