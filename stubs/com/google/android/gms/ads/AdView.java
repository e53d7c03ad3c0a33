/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
 * app calls, enough for its code to run. No ad is ever fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner area; it only keeps the listener and the request it was given.
 */
public class AdView extends View {
    private AdListener listener;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Only keeps the request; the SDK's view fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        request = null;
    }
}
