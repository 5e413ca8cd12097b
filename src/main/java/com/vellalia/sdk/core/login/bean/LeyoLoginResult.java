/*
 * Holds the fields of a login result as a plain mutable bean, with a getter and setter for each
 * field and a toString that lists them all. Nothing is parsed or checked here; whoever builds the
 * object sets each field. The media and ad attribution fields start as 0 or empty strings, so
 * unset values read as those rather than null, while the rest start at Java defaults (null, 0 or
 * false).
 */
package com.vellalia.sdk.core.login.bean;

import org.json.JSONArray;

/**
 * 登录返回的信息
 */
public class LeyoLoginResult {
    private int loginType;//登录类型
    private int status;
    private String uid;
    private String userId;
    private String createDate;
    private long createTime;
    private int purchaseSwitch;
    private boolean isRegisterUser;
    private String token;
    /**
     * These five defaults mean that a result never given attribution data still reports 0 and ""
     * instead of null.
     */
    private int mediaId = 0;
    private String advertiserId = "";
    private String campaignId = "";
    private String aid = "";
    private String creativeId = "";
    /**
     * Stored by reference; getMid returns this same array, so changes made to it through either
     * side show in this object.
     */
    private JSONArray mid;
    private long cruTime;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPurchaseSwitch() {
        return purchaseSwitch;
    }

    public void setPurchaseSwitch(int purchaseSwitch) {
        this.purchaseSwitch = purchaseSwitch;
    }

    /**
     * The getter takes the "is" form of the boolean field name, and the setter writes that same
     * field.
     */
    public boolean isRegisterUser() {
        return isRegisterUser;
    }

    /**
     * The parameter is named without the prefix, so assigning the field needs no "this".
     */
    public void setRegisterUser(boolean registerUser) {
        isRegisterUser = registerUser;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public JSONArray getMid() {
        return mid;
    }

    public void setMid(JSONArray mid) {
        this.mid = mid;
    }

    public long getCruTime() {
        return cruTime;
    }

    public void setCruTime(long cruTime) {
        this.cruTime = cruTime;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null uid prints as uid='null' and an
        // empty aid as aid=''; mid prints through the JSONArray's own toString.
        return "LeyoLoginResult{" +
                "loginType=" + loginType +
                ", status=" + status +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createTime=" + createTime +
                ", purchaseSwitch=" + purchaseSwitch +
                ", isRegisterUser=" + isRegisterUser +
                ", token='" + token + '\'' +
                ", mediaId=" + mediaId +
                ", advertiserId='" + advertiserId + '\'' +
                ", campaignId='" + campaignId + '\'' +
                ", aid='" + aid + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", mid=" + mid +
                ", cruTime=" + cruTime +
                '}';
    }
}
