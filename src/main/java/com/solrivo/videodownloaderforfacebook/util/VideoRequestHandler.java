/*
 * Lets Picasso load URIs with the "video" scheme by making a thumbnail from a local video file.
 * Picasso first asks canHandleRequest. For a matching URI, load passes the URI's path to
 * ThumbnailUtils at MINI_KIND size and reports the bitmap as loaded from disk.
 */
package com.solrivo.videodownloaderforfacebook.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {

    public static String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                request.uri.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
