// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
package com.tapsdk.tapad;

public class CustomUser {
    private CustomUser() {
    }

    public static class Builder {
        public Builder withRealAge(int v) {
            return this;
        }

        public Builder withRealSex(int v) {
            return this;
        }

        public Builder withAvatarSex(int v) {
            return this;
        }

        public Builder withAvatarLevel(int v) {
            return this;
        }

        public Builder withNewUserStatus(int v) {
            return this;
        }

        public Builder withPayedUserStatus(int v) {
            return this;
        }

        public Builder withBeginMissionFinished(int v) {
            return this;
        }

        public Builder withAvatarPayedToolCnt(int v) {
            return this;
        }

        /**
         * Keeps none of the values given to the builder.
         */
        public CustomUser build() {
            return new CustomUser();
        }
    }
}
