// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
// Shown: onAdShow, onVideoComplete, onRewardVerify, onAdClose on the main thread. The reward is verified when the
// space id is above 0 (the caller parses it as a number, so a space id of 0 or below closes without a reward).
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onSkippedVideo();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int rewardType, String extraInfo);
    }

    private final AdRequest request;
    private RewardAdInteractionListener listener;

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        final boolean valid = request.spaceId > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            l.onAdShow();
            l.onVideoComplete();
            // rewardType is fixed at 0; click, skip and video-error callbacks never fire.
            l.onRewardVerify(valid, request.rewardAmount, request.rewardName, 0, "");
            l.onAdClose();
        });
    }
}
