// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only what the SDK's calls need.
// render() gives a plain coloured "AD" TextView (no parent, the slot's size in dp) via onRenderSuccess, then onAdShow.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Ignored here; the real ad rotates banners at this interval.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The callback is kept nowhere and never fires, unlike the real SDK's dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            TextView view = new TextView(context);
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF3F7FBF);
            float density = context.getResources().getDisplayMetrics().density;
            if (slot.width > 0) view.setWidth((int) (slot.width * density));
            if (slot.height > 0) view.setHeight((int) (slot.height * density));
            // Here onRenderFail, onAdClicked and onAdDismiss never fire.
            listener.onRenderSuccess(view, slot.width, slot.height);
            listener.onAdShow(view, 1);
        });
    }
}
