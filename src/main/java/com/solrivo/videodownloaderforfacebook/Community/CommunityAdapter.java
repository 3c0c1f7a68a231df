/*
 * Feeds community videos to a RecyclerView as two kinds of row: a CommunityItem of type 1 becomes
 * an ad row, and any other item becomes a video tile. Both kinds use the single community_list
 * layout, and binding shows one half and hides the other. The fragments pass in pages of items
 * through updateList, which appends them, adds an ad row after each run of pageSize, and saves and
 * restores the layout manager's state around the refresh. Binding a tile loads its thumbnail from
 * the cache first, makes a tap open the player, and makes the settings icon report or delete the
 * video in Firestore and then drop its row.
 */
package com.solrivo.videodownloaderforfacebook.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.activities.FBViedoDownApplication;
import com.solrivo.videodownloaderforfacebook.activities.VideoPlayerActivity;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {
    /**
     * Page length that the fragments use to slice their full lists, and also the spacing between
     * ad rows.
     */
    public static final int pageSize = 8;
    private Context context;
    private AdRequest adRequest;
    private ArrayList<CommunityItem> communityItems;
    /**
     * Layout state captured just before a refresh and handed back just after it.
     */
    private Parcelable recyclerViewState;
    private RecyclerView recyclerView;

    /**
     * Passing an ArrayList selects the private updateList overload, while the List constructor
     * below uses the public one.
     */
    public CommunityAdapter(Context context, ArrayList<CommunityItem> communityItems, RecyclerView listRecyclerView) {
        this.context = context;
        this.communityItems = new ArrayList<>();
        updateList(communityItems);
        adRequest = new AdRequest.Builder().build();
        recyclerView = listRecyclerView;
    }


    public CommunityAdapter(Context context, List<CommunityItem> communityItems, RecyclerView listRecyclerView) {
        this.context = context;
        this.communityItems = new ArrayList<>();

        updateList(communityItems);
        adRequest = new AdRequest.Builder().build();
        recyclerView = listRecyclerView;
    }


    /**
     * Replaces all rows with array and adds an ad row after the 8th, 16th and so on item. For
     * example, 17 items give 19 rows, with ads at positions 8 and 17.
     */
    private void updateList(ArrayList<CommunityItem> array) {
        // recyclerView is still null when a constructor calls this, because it is assigned
        // afterwards, so the first fill skips saving and restoring state.
        if (recyclerView != null) recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        communityItems.clear();
        int cnt = 0;
        for (int i = 0; i < array.size(); i++) {
            communityItems.add(array.get(i));
            cnt++;
            // an ad row after every pageSize items
            if (cnt % pageSize == 0) {
                communityItems.add(new CommunityItem(1));
            }
        }
        notifyDataSetChanged();
        if (recyclerViewState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

    }

    /**
     * Appends instead of replacing, so each call adds the next page after the rows already
     * present. cnt restarts at zero on every call, so an ad row follows only a full batch:
     * appending 8 items adds 9 rows, while appending 3 adds 3.
     */
    public void updateList(List<CommunityItem> array) {
        if (recyclerView != null) recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

        int cnt = 0;
        for (int i = 0; i < array.size(); i++) {
            communityItems.add(array.get(i));
            cnt++;
            if (cnt % pageSize == 0) {
                communityItems.add(new CommunityItem(1));
            }
        }
        notifyDataSetChanged();
        // Giving the saved state back after notifyDataSetChanged keeps the grid at the scroll
        // position the user had reached.
        if (recyclerViewState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

    }

    /** The videos shown: the rows less the ad row after every pageSize videos. */
    public int getVideoCount() {
        // Each ad takes one of every pageSize + 1 = 9 rows. So 18 rows give 18 - 2 = 16 videos,
        // and 12 rows (8 videos, an ad, then 3 videos) give 12 - 1 = 11.
        return getItemCount() - getItemCount() / (pageSize + 1);
    }

    /**
     * Returns 1 for an ad row and another value for a video; the fragments' span lookup reads it
     * to size grid cells.
     */
    public int getItemType(int position) {
        return communityItems.get(position).getType();
    }


    @NonNull
    @Override
    public CommunityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // One layout serves both row kinds, so viewType is not consulted here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list, parent, false);
        return new CommunityAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityAdapter.ViewHolder holder, final int position) {
        final CommunityItem communityItem = communityItems.get(position);
        // Holders are recycled across both kinds, so each branch sets the visibility of both
        // halves.
        if (communityItem.getType() == 1) {
            holder.item.setVisibility(View.GONE);
            holder.adsView.setVisibility(View.VISIBLE);
            if (adRequest != null) {
                // A load starts only when the AdView is not already loading, and after adRequest
                // is used a fresh request is built for the next ad row.
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(adRequest);
                    adRequest = new AdRequest.Builder().build();
                }
            } else {
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(new AdRequest.Builder().build());
                }
            }
        } else {
            holder.item.setVisibility(View.VISIBLE);
            holder.adsView.setVisibility(View.GONE);
            // Clearing the image and showing the spinner stops a recycled tile from showing the
            // previous video's thumbnail while this one loads.
            holder.communityImage.setImageBitmap(null);
            holder.pg.setVisibility(View.VISIBLE);
            holder.iconplay.setVisibility(View.GONE);
            // First tries Picasso's cache only (NetworkPolicy.OFFLINE). onError falls back to a
            // normal load that can use the network, and a success from either load hides the
            // spinner and shows the play icon.
            Picasso.get().load(communityItem.getThumbnail()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.communityImage, new Callback() {

                @Override
                public void onSuccess() {
                    holder.pg.setVisibility(View.GONE);
                    holder.iconplay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    Picasso.get()
                            .load(communityItem.getThumbnail())
                            .into(holder.communityImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.pg.setVisibility(View.GONE);
                                    holder.iconplay.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            });
            holder.settings.setOnClickListener(v -> {
                // Once the local store reports that enough minutes have passed, its blocked-URL
                // list is emptied before this report is handled.
                if (FBViedoDownApplication.getInstance().getLocalDB().isMinutesGone()) {
                    FBViedoDownApplication.getInstance().getLocalDB().clearBlocked();
                }
                // A report count above the stored delete count removes the video: with 5 as that
                // count, 6 deletes it, while 5 or less records one more report. If the item has a
                // user id, the uploader is first written to blocked/<userId> along with the
                // country code, and the video is deleted only after that write succeeds.
                if (communityItem.getReportCount() > FBViedoDownApplication.getInstance().getLocalDB().getDeleteCount()) {
                    if (Utils.notEmpty(communityItem.getUserId())) {
                        DocumentReference userRef = FirebaseFirestore.getInstance().document("blocked/" + communityItem.getUserId());
                        Map<String, Object> blocked = new HashMap<>();
                        blocked.put("userId", communityItem.getUserId());
                        blocked.put("countryCode", communityItem.getCountryCode());
                        userRef.set(blocked).addOnSuccessListener(aVoid -> communityItem.getDocumentReference().delete());
                    } else {
                        communityItem.getDocumentReference().delete();
                    }
                } else {
                    // Otherwise the URL is hidden on this device, and the server count is set to
                    // the count read at load time plus one.
                    FBViedoDownApplication.getInstance().getLocalDB().setBlocked(communityItem.getUrl());
                    Log.i("reportCount", communityItem.getReportCount() + "");
                    Map<String, Object> reportCountUpdate = new HashMap<>();
                    reportCountUpdate.put("reportCount", communityItem.getReportCount() + 1);
                    communityItem.getDocumentReference().update(reportCountUpdate);
                }
                // The row is removed at the position captured when this holder was bound.
                communityItems.remove(position);
                notifyDataSetChanged();
            });
            holder.item.setOnClickListener(v -> {
                VedioItem vedioItem = new VedioItem();
                // The file name is the URL's last path segment with .mp4 removed; for example,
                // a/b/clip.mp4 gives clip. It fills both name fields of the item passed to the
                // player.
                final String[] parts = communityItem.getUrl().split("/");
                final String fileName = parts[parts.length - 1];
                vedioItem.setVideoLink(communityItem.getUrl());
                vedioItem.setNameEnglish(fileName.replace(".mp4", ""));
                vedioItem.setNameArabic(fileName.replace(".mp4", ""));
                context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("url", communityItem.getUrl()).putExtra("item", vedioItem).putExtra("fromWhere", StringsData.FromSelectedVideos).putExtra("upload", false));
            });
        }

    }

    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift.
        return position;
    }

    /**
     * Holds both halves of a row: the video tile (image, play icon, spinner and settings icon) and
     * the ad container with its AdView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView communityImage, iconplay, settings;
        LinearLayout item, adsView;
        AdView adView;
        ProgressBar pg;

        ViewHolder(View itemView) {
            super(itemView);
            communityImage = itemView.findViewById(R.id.communityImage);
            iconplay = itemView.findViewById(R.id.iconplay);
            pg = itemView.findViewById(R.id.pbHeaderProgress);
            settings = itemView.findViewById(R.id.settings);
            item = itemView.findViewById(R.id.communityItem);
            adsView = itemView.findViewById(R.id.adsView);
            adView = itemView.findViewById(R.id.adView);
        }
    }
}
