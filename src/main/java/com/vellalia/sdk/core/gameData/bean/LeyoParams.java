/*
 * Immutable carrier of the channel params fetched from the server; LeyoCore.initSDK reads
 * realNameType from it to report the verification mode.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Channel params from the server's params call: the game's JSON config, the notice text, the
 * customer-service QQ and email, and the real-name verification mode. Read-only once built.
 */
public class LeyoParams {
    private final String param;
    private final String information;
    private final String qq;
    private final String email;
    /**
     * Passed unchanged to LeyoSDKInitCallback as realNameType when the params arrive.
     */
    private final int realNameType;

    /**
     * Note the order: qq comes before email.
     */
    public LeyoParams(String param, String information, String qq, String email, int realNameType) {
        this.param = param;
        this.information = information;
        this.qq = qq;
        this.email = email;
        this.realNameType = realNameType;
    }

    /**
     * 游戏参数（JSON 字符串）
     */
    public String getParam() {
        // Not parsed here; callers get the raw JSON text and parse it themselves.
        return param;
    }

    /**
     * 公告
     */
    public String getInformation() {
        return information;
    }

    /**
     * 客服QQ
     */
    public String getQQ() {
        return qq;
    }

    /**
     * 客服邮箱
     */
    public String getEmail() {
        return email;
    }

    /**
     * 实名认证方式，服务器的 realname_type
     */
    public int getRealNameType() {
        return realNameType;
    }
}
