package com.mellevia.sdk.moduel.pay;

/**
 * 平台币信息(SdkSession 中的占位,暂无字段)
 */
public class MYBReturnModel {
}
