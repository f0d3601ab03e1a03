// Stand-in for the banner view of Google's ad SDK, which no registry here serves. It shows
// nothing and fetches nothing: it only keeps the last request, so that the app's screens run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest request;

    /**
     * The SDK also offers AdView(Context); only the layout constructor exists here.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
