/*
 * Drives the community screens end to end. Each test writes documents into the videos1 collection
 * with a URL, a thumbnail, a country, a report count and a date some minutes back. It then starts
 * MainActivity through AppRule and opens the global or country list from the menu. Assertions read
 * the RecyclerView rows, the intent a row tap starts, and what is left stored. They cover
 * newest-first order, documents four hours old being dropped, paging by eight, reporting and
 * blocking. AppRule.idle after each step runs the main looper so queued callbacks and layout
 * finish before checking.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;
import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Shared videos put into the Firestore stand-in, shown through MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * AppRule empties the download folders and the videos1 and blocked collections before each
     * test, so documents from one test never reach another.
     */
    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;
    private RecyclerView list;

    private static String url(String id) {
        // URLs serve as keys compared as text, both in the player intent and in stored documents.
        return "http://127.0.0.1:9/v/" + id + ".mp4";
    }

    private static void put(String id, String country, int minutesAgo, long reports, String userId) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("videoURL", url(id));
        fields.put("thumbnailURL", "file:///none/" + id + ".jpg");
        fields.put("countryCode", country);
        // Passed as a long, so setReportCount receives a Number as it would from a stored
        // document.
        fields.put("reportCount", reports);
        // Smaller minutesAgo means newer; 60 * 4 puts a document 240 minutes back, past what the
        // lists show.
        fields.put("date", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        if (userId != null) {
            fields.put("userId", userId);
        }
        FirebaseFirestore.getInstance().document("videos1/" + id).set(fields);
    }

    /** Puts videos v1 (newest) to vN, from the US. */
    private static void putVideos(int count) {
        for (int i = 1; i <= count; i++) {
            // v1 is 1 minute old and v10 is 10 minutes old, so newest-first order matches the
            // numbering.
            put("v" + i, "US", i, 0, null);
        }
    }

    private static Map<String, Map<String, Object>> stored(String collection) {
        Map<String, Map<String, Object>> documents = new HashMap<>();
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            // Keyed by videoURL, so assertions look documents up by the url(...) they were put
            // with.
            documents.put(String.valueOf(document.getData().get("videoURL")), document.getData());
        }
        return documents;
    }

    private void open(int menuItem) {
        // start creates the activity and idles; the menu click replaces the fragment; the two
        // idles let its view be made and then the loaded rows be bound.
        activity = app.start();
        shadowOf(activity).clickMenuItem(menuItem);
        AppRule.idle();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        AppRule.idle();
    }

    private View row(int position, int id) {
        // Scrolling first lays the row out, because findViewHolderForAdapterPosition returns null
        // for rows off screen.
        list.scrollToPosition(position);
        AppRule.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the row and returns the URL that the player was opened with. */
    private String play(int position) {
        row(position, R.id.communityItem).performClick();
        // getNextStartedActivity consumes the intent, so each play sees only its own tap.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }

    private View loadMore() {
        // Scrolling to the last item brings the load-more footer into view before it is looked up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRule.idle();
        return activity.findViewById(R.id.load_more);
    }

    @Test
    public void showsRecentVideosNewestFirstLessTheBlockedWithAnAdRowAfterEight() {
        putVideos(10);
        put("old", "US", 60 * 4, 0, null);
        app.start();
        // The block is stored in LocalDB before open loads the list; both activities share the
        // same Application.
        FBViedoDownApplication.getInstance().getLocalDB().setBlocked(url("v2"));
        open(R.id.menu_community_all);

        // Nine rows: the first eight unblocked videos (v1, then v3 to v9), then an ad row at index
        // 8 whose span size of 2 fills a whole grid line; v10 is left for load more.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(8));
        assertEquals(View.GONE, activity.findViewById(R.id.no_last_video).getVisibility());
        // The four-hour-old document is deleted from the store, not just hidden.
        assertFalse(stored("videos1").containsKey(url("old")));

        row(0, R.id.communityItem).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(url("v1"), player.getStringExtra("url"));
        assertEquals(StringsData.FromSelectedVideos, player.getIntExtra("fromWhere", 0));
        // The parcelled item carries the video's id v1 as its English name.
        assertEquals("v1", ((VedioItem) player.getParcelableExtra("item")).getNameEnglish());
        assertEquals(url("v3"), play(1));
        // Position 7 holds v9, because v2 is skipped.
        assertEquals(url("v9"), play(7));
    }

    @Test
    public void noRecentVideoShowsTheEmptyText() {
        // Only a document past the cut-off exists, so the list is empty and the empty text shows.
        put("old", "US", 60 * 4, 0, null);
        open(R.id.menu_community_all);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_last_video).getVisibility());
    }

    @Test
    public void loadMoreAddsTheNextEightSkippingNoneUntilAllAreShown() {
        putVideos(17);
        open(R.id.menu_community_all);
        assertEquals(View.VISIBLE, loadMore().getVisibility());
        loadMore().performClick();
        // The first page is v1 to v8 plus an ad (9 rows); loading more adds v9 to v16 and another
        // ad, giving 18, with v9 at position 9 right after the first ad.
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals(url("v9"), play(9));

        assertEquals(View.VISIBLE, loadMore().getVisibility());
        loadMore().performClick();
        // The last page holds only v17, with no ad, so the count goes from 18 to 19 and the footer
        // hides once all 17 videos are shown.
        assertEquals(19, list.getAdapter().getItemCount());
        assertEquals(url("v17"), play(18));
        assertEquals(View.GONE, loadMore().getVisibility());
    }

    /** Takes the shown screen's view down and makes it again, as a fragment kept aside does. */
    private void recreateView() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and then attaching with commitNow rebuilds the view while the fragment
        // instance and its fields stay; a count of 3 shows the reload did not append the same
        // videos again.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        AppRule.idle();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        AppRule.idle();
    }

    @Test
    public void aRecreatedViewListsEachVideoOnce() {
        putVideos(3);
        open(R.id.menu_community_all);
        recreateView();
        assertEquals(3, list.getAdapter().getItemCount());

        // The same check on the country screen, which lists all three US videos, so the country
        // code saved at start matches US.
        shadowOf(activity).clickMenuItem(R.id.menu_community_country);
        AppRule.idle();
        recreateView();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(url("v1"), play(0));
    }

    @Test
    public void reportBlocksAndCountsUpOrDeletesPastTheLimit() {
        // "counted" starts at 2 reports, "byUser" and "anonymous" at 3; a report on a count of 2
        // raises it to 3, and a report on a count of 3 deletes the document.
        put("counted", "US", 1, 2, null);
        put("byUser", "US", 2, 3, "u1");
        put("anonymous", "US", 3, 3, null);
        open(R.id.menu_community_all);

        row(0, R.id.settings).performClick();
        AppRule.idle();
        // Reporting blocks the URL locally, stores the count as 3 and drops the row, so 3 rows
        // become 2.
        assertTrue(FBViedoDownApplication.getInstance().getLocalDB().getBlocked().contains(url("counted")));
        assertEquals(3, ((Number) stored("videos1").get(url("counted")).get("reportCount")).intValue());
        assertEquals(2, list.getAdapter().getItemCount());

        row(0, R.id.settings).performClick();
        AppRule.idle();
        assertFalse(stored("videos1").containsKey(url("byUser")));
        // A deleted video with a userId leaves an entry for that user in the blocked collection;
        // next() throws if there is none.
        assertEquals("u1", FirebaseFirestore.getInstance().collection("blocked").whereEqualTo("userId", "u1")
                .get().getResult().iterator().next().getData().get("userId"));

        row(0, R.id.settings).performClick();
        AppRule.idle();
        assertFalse(stored("videos1").containsKey(url("anonymous")));
        assertEquals(0, list.getAdapter().getItemCount());
        // A video deleted past the limit is not added to the local blocked list.
        assertFalse(FBViedoDownApplication.getInstance().getLocalDB().getBlocked().contains(url("byUser")));
    }

    @Test
    public void myCountryShowsOnlyItsVideosNewestFirst() {
        // Put out of order on purpose: "eg" is the newest but from another country, and "us1" (2
        // minutes) must come before "us2" (3 minutes).
        put("us1", "US", 2, 0, null);
        put("eg", "EG", 1, 0, null);
        put("us2", "US", 3, 0, null);
        put("oldEg", "EG", 60 * 4, 0, null);
        put("oldUs", "US", 60 * 4, 0, null);
        open(R.id.menu_community_country);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(url("us1"), play(0));
        assertEquals(url("us2"), play(1));
        // The old EG document stays while the old US one is deleted, so the cut-off deletion only
        // touches documents of the listed country.
        assertTrue(stored("videos1").containsKey(url("oldEg")));
        assertFalse(stored("videos1").containsKey(url("oldUs")));
    }
}
