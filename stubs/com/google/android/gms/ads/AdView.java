/*
 * Stand-in for the Google Mobile Ads SDK's banner view, an ad service that is not rebuilt here: a
 * plain grey box of a banner's height where the banner goes; loading an ad shows nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        setMinimumHeight((int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Ignores the request, where the SDK's AdView fetches an ad and shows it.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
