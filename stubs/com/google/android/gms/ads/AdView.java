package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain, empty View for layouts. loadAd only
 * keeps the request; no ad is fetched or shown.
 */
public class AdView extends View {
    private AdRequest request = null;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
