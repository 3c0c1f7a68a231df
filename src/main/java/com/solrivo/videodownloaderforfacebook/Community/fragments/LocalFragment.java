/*
 * Runs the same flow as the global community grid, narrowed to videos whose countryCode matches
 * the one stored on this device. After Utils.getTime gives the time, documents newer than the
 * cutoff are loaded, filtered against locally blocked URLs, reversed, and paged into a two-column
 * CommunityAdapter. Documents older than the cutoff with the same country code are deleted. A
 * load-more bar, shown by the scroll listener near the end, appends the next page from
 * communityItems, and query failures are only logged.
 */
package com.solrivo.videodownloaderforfacebook.Community.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.solrivo.videodownloaderforfacebook.Community.CommunityAdapter;
import com.solrivo.videodownloaderforfacebook.Community.CommunityItem;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;
import com.solrivo.videodownloaderforfacebook.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class LocalFragment extends Fragment {
    GridLayoutManager gridLayoutManager;
    ArrayList<CommunityItem> communityItems = new ArrayList<>();
    CommunityAdapter communityAdapter;
    LinearLayout loadMore;
    RecyclerView recyclerView;
    /**
     * The blocked URLs are read once, when the fragment object is created, so later blocks filter
     * nothing here until a new fragment is made.
     */
    ArrayList<String> blocked = FBViedoDownApplication.getInstance().getLocalDB().getBlocked();

    public LocalFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        TextView noLastVideo = view.findViewById(R.id.no_last_video);
        ProgressBar pbHeaderProgress = view.findViewById(R.id.pbHeaderProgress);
        loadMore = view.findViewById(R.id.load_more);
        Utils.getTime(now -> {


                CollectionReference videos = FirebaseFirestore.getInstance().collection("videos1/");
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(now));
                // Subtracts getCommunityLast() hours from now; for example, 48 gives a cutoff two
                // days earlier.
                cal.add(Calendar.HOUR, FBViedoDownApplication.getInstance().getLocalDB().getCommunityLast() * -1);
                final Date cutoff = cal.getTime();
                // This query has no orderBy, so items arrive in the store's default order and are
                // only reversed further down.
                videos

                        .whereGreaterThan("date", cutoff)
                        .whereEqualTo("countryCode", FBViedoDownApplication.getInstance().getLocalDB().getCountryCode())
                        .get().addOnCompleteListener(task -> {
                    pbHeaderProgress.setVisibility(View.GONE);
                    if (task.isSuccessful()) {
                        // A view made again for the same fragment starts from the fresh results.
                        communityItems.clear();
                        if (task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {

                                CommunityItem item = new CommunityItem();
                                item.setUrl(document.getData().get("videoURL").toString());
                                // videoURL, thumbnailURL and countryCode are converted with
                                // toString, so a document missing any of them throws here; userId
                                // is optional.
                                item.setReportCount(document.getData().get("reportCount"));
                                item.setThumbnail(document.getData().get("thumbnailURL").toString());
                                item.setCountryCode(document.getData().get("countryCode").toString());
                                if (document.getData().get("userId") != null) {
                                    item.setUserId(document.getData().get("userId").toString());
                                }
                                item.setDocumentReference(document.getReference());
                                // Videos this device has reported are skipped by URL even though
                                // they remain in the collection.
                                if (!blocked.contains(item.getUrl())) {
                                    communityItems.add(item);
                                }
                            }
                        }

                        if (communityItems.size() < 1) {
                            noLastVideo.setVisibility(View.VISIBLE);
                        } else {
                            noLastVideo.setVisibility(View.GONE);
                        }
                        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                        recyclerView.setLayoutManager(gridLayoutManager);

                        // The reversal comes after the empty check and before paging, so the first
                        // page is taken from the end of the query's order.
                        Collections.reverse(communityItems);
                        // The adapter starts with the first pageSize items, and load more hands
                        // over the rest.
                        if (communityItems.size() > CommunityAdapter.pageSize) {
                            communityAdapter = new CommunityAdapter(getActivity(), communityItems.subList(0, CommunityAdapter.pageSize), recyclerView);
                        } else {
                            communityAdapter = new CommunityAdapter(getActivity(), communityItems, recyclerView);
                        }
                        recyclerView.setAdapter(communityAdapter);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Videos take one column and ads take both, so an ad row spans the
                                // full width.
                                switch (communityAdapter.getItemType(position)) {
                                    case 0:
                                        return 1;
                                    case 1:
                                        return 2;
                                    default:
                                        return -1;
                                }
                            }
                        });
                    }
                }).addOnFailureListener(e -> {
                    // A failure reaches both listeners: the complete listener above hides the
                    // spinner, and this one logs the message when it is not empty.
                    if (Utils.notEmpty(e.getMessage())) {
                        Log.i("addOnFailureListener", e.getMessage());
                    }
                });
                // Expiry here deletes old documents only for this device's country code.
                videos
                        .whereLessThan("date", cutoff)
                        .whereEqualTo("countryCode", FBViedoDownApplication.getInstance().getLocalDB().getCountryCode())
                        .get()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                if (task.getResult() != null) {

                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        document.getReference().delete();
                                    }
                                }

                            }
                        });
        });

        loadMore.setOnClickListener(v -> {
            // shown is the index of the next video to pass. With 12 items and 8 shown, 8 + 8 is
            // not below 12, so items 8 to 11 are appended.
            int shown = communityAdapter.getVideoCount();
            if (shown + CommunityAdapter.pageSize < communityItems.size()) {
                communityAdapter.updateList(communityItems.subList(shown, shown + CommunityAdapter.pageSize));
            } else {
                communityAdapter.updateList(communityItems.subList(shown, communityItems.size()));
            }
            loadMore.setVisibility(View.GONE);
        });

        try {
            recyclerView.setOnScrollChangeListener((view1, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Shows the bar when the last row is on screen (item count minus last visible
                // position is at most 1) and videos remain that the adapter has not received.
                if (recyclerView.getAdapter().getItemCount() - gridLayoutManager.findLastVisibleItemPosition() <= 1 && communityItems.size() > communityAdapter.getVideoCount()) {
                    loadMore.setVisibility(View.VISIBLE);
                } else {
                    loadMore.setVisibility(View.GONE);
                }
            });
        } catch (Exception x) {
        }

        return view;
    }


}
