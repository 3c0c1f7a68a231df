// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served): an empty layout that
// shows no ad, so it takes no room unless a layout gives it a size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }
}
