// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only what the SDK's calls need.
// Shown: onAdShow, onVideoComplete, onRewardVerify, onRewardArrived, onAdClose on the main thread. The reward is
// valid when the slot's code id is non-empty; a code id starting with "noreward" closes without a valid reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTRewardVideoAd {
    public static final String REWARD_EXTRA_KEY_REWARD_NAME = "reward_extra_key_reward_name";
    public static final String REWARD_EXTRA_KEY_REWARD_AMOUNT = "reward_extra_key_reward_amount";
    public static final String REWARD_EXTRA_KEY_REWARD_PROPOSE = "reward_extra_key_reward_propose";
    public static final String REWARD_EXTRA_KEY_ERROR_CODE = "reward_extra_key_error_code";
    public static final String REWARD_EXTRA_KEY_ERROR_MSG = "reward_extra_key_error_msg";

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is unused and no video plays, while the real SDK fires these callbacks as the
     * user watches; onVideoError and onSkippedVideo never fire here.
     */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        final boolean valid = !TextUtils.isEmpty(slot.codeId) && !slot.codeId.startsWith("noreward");
        final int errorCode = valid ? 0 : 1;
        final String errorMsg = valid ? "" : "no reward";
        final Bundle extra = new Bundle();
        extra.putString(REWARD_EXTRA_KEY_REWARD_NAME, slot.rewardName);
        extra.putInt(REWARD_EXTRA_KEY_REWARD_AMOUNT, slot.rewardAmount);
        // The propose value is fixed at 1.0 here.
        extra.putFloat(REWARD_EXTRA_KEY_REWARD_PROPOSE, 1.0f);
        extra.putInt(REWARD_EXTRA_KEY_ERROR_CODE, errorCode);
        extra.putString(REWARD_EXTRA_KEY_ERROR_MSG, errorMsg);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(valid, slot.rewardAmount, slot.rewardName, errorCode, errorMsg);
            l.onRewardArrived(valid, 0, extra);
            l.onAdClose();
        });
    }
}
