// Stand-in for Tapjoy's placement: a request always succeeds with content ready; showing it
// reports show and then dismiss.
package com.tapjoy;

import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        Log.d("Tapjoy", "requestContent " + name);
        contentReady = true;
        // Both callbacks run at once on the calling thread, whereas Tapjoy answers later, after a
        // network request.
        if (listener != null) {
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        Log.d("Tapjoy", "showContent " + name);
        contentReady = false;
        if (listener != null) {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        }
    }
}
