/*
 * Immutable result of a phone binding query, bind or change: whether a phone is bound, the account
 * uid and the bound number, all fixed at construction.
 */
package com.vellalia.sdk.core.binding.bean;

/**
 * 手机号绑定信息
 */
public class LeyoAccountBindingResult {
    private final boolean isBind;//是否已绑定手机号
    private final String uid;//账号id
    private final String phone_number;//绑定的手机号

    public LeyoAccountBindingResult(boolean isBind, String uid, String phoneNumber) {
        this.isBind = isBind;
        this.uid = uid;
        this.phone_number = phoneNumber;
    }

    public boolean isBind() {
        return isBind;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone_number() {
        return phone_number;
    }
}
