/*
 * Result pair for real-name verification; faild is also what the dialog's cancel button reports.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * 实名认证结果
 */
public interface CertificationListener {
    void success();

    void faild();
}
