package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's banner ad view, which no registry here serves. It takes its place in a
 * layout and loads nothing: no ad is shown.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so no ad ever loads, unlike the published AdView.
     */
    public void loadAd(AdRequest request) {
    }
}
