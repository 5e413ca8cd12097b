package com.vellalia.sdk.core.redeemCode.callback;

/**
 * Result of the redeem code switch query.
 */
public interface LeyoRedeemCodeSwitchCallback {
    /**
     * @param open 兑换码开关，1 开启 0 关闭（查询失败时为0）
     */
    void onResult(int open);
}
