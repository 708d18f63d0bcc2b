/*
 * Holds one integer channel ID, set only through the constructor and read back unchanged by
 * getChannelID.
 */
package com.mellevia.sdk.moduel.account;

/**
 * 渠道信息:channelID 按位使用(0x10 上报等级/付费事件,0x20 GDT 事件)
 */
public class ChannelInfo {
    private int channelID;

    public ChannelInfo() {
    }

    public ChannelInfo(int channelID) {
        this.channelID = channelID;
    }

    public int getChannelID() {
        return channelID;
    }
}
