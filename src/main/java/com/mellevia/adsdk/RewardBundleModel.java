/*
 * Copies the reward fields out of the reward-video Bundle once, at construction, and exposes them
 * through read-only getters. The keys are the TTRewardVideoAd extra-key constants, so the names
 * must match what the ad library puts into the Bundle.
 */
package com.mellevia.adsdk;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 激励视频奖励信息(读取广告库回传的 Bundle)
 */
public class RewardBundleModel {
    private String rewardName;
    private int rewardAmount;
    private float rewardPropose;
    private int serverErrorCode;
    private String serverErrorMsg;

    public RewardBundleModel(Bundle extraInfo) {
        // A null Bundle leaves every field at its default: null strings, 0 for the ints and 0.0
        // for the float.
        if (extraInfo == null) {
            return;
        }
        rewardName = extraInfo.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_NAME);
        // getInt and getFloat return 0 for an absent key, so a missing amount reads the same as a
        // real zero.
        rewardAmount = extraInfo.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_AMOUNT);
        rewardPropose = extraInfo.getFloat(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_PROPOSE);
        serverErrorCode = extraInfo.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_CODE);
        serverErrorMsg = extraInfo.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_MSG);
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public float getRewardPropose() {
        return rewardPropose;
    }

    public int getServerErrorCode() {
        return serverErrorCode;
    }

    public String getServerErrorMsg() {
        return serverErrorMsg;
    }
}
