/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner view. Once loaded it shows as a plain solid block of its size, with no text; before
 * that it takes no room.
 */
public class AdView extends View {

    static final int HEIGHT_DP = 50;

    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK needs a unit ID before loadAd.
     */
    public void setAdUnitId(String unitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = loaded && adSize != null ? (int) (adSize.widthDp * density) : 0;
        int h = loaded && adSize != null ? (int) (HEIGHT_DP * density) : 0;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
