// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
// getBannerView() gives a plain coloured "AD" TextView with no parent; onAdShow follows on the main thread.
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TapBannerAd {
    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onDownloadClick();
    }

    private final Context context;
    private BannerInteractionListener listener;
    private TextView view;

    TapBannerAd(Context context) {
        this.context = context;
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        if (view == null) {
            view = new TextView(context);
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF3F7FBF);
            // Only the listener set before the first call hears onAdShow; onAdClick, onAdClose and
            // onDownloadClick never fire.
            final BannerInteractionListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) l.onAdShow();
            });
        }
        return view;
    }
}
