// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
package com.tapsdk.tapad;

public class AdRequest {
    int spaceId;
    String rewardName;
    int rewardAmount;

    private AdRequest() {
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(int spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String name) {
            request.rewardName = name;
            return this;
        }

        public Builder withRewardAmount(int amount) {
            request.rewardAmount = amount;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
