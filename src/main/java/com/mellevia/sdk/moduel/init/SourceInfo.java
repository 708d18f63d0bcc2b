package com.mellevia.sdk.moduel.init;

/**
 * 来源信息(仅作 SdkSession 的存放类型,无成员被使用)
 */
public class SourceInfo {
}
