/*
 * Immutable pair of a save record's identifying md5 and whether the user has paid, set once
 * through the constructor and read back through two getters.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Result of getRecord. ("", false) means no record is stored yet.
 */
public class LeyoRecordBean {
    private final String loginMd5;
    private final boolean isPay;

    public LeyoRecordBean(String loginMd5, boolean isPay) {
        this.loginMd5 = loginMd5;
        this.isPay = isPay;
    }

    /**
     * 存档标识md5
     */
    public String getLoginMd5() {
        return loginMd5;
    }

    /**
     * 是否已付费
     */
    public boolean isPay() {
        return isPay;
    }
}
