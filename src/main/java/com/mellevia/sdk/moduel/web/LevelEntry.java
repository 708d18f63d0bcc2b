package com.mellevia.sdk.moduel.web;

/**
 * 平台等级(仅作 SdkSession 的存放类型,无成员被使用)
 */
public class LevelEntry {
}
