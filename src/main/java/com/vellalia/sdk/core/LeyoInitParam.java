/*
 * Carries the SDK start options from the caller to the SDK. A Builder collects the app id, did,
 * channel and two debug switches, and build copies them into the public fields of a new instance.
 * Each build call makes a separate object, so changing the Builder later does not reach an
 * instance that was already built.
 */
package com.vellalia.sdk.core;

/**
 * SDK init options. They can only be created through Builder, because the constructor is private.
 */
public class LeyoInitParam {

    /**
     * leyoAppid  乐游分配的应用id，作为请求头 X-LEYO-APP-ID 发送
     */
    public String mLeyoAppid;

    /**
     * did  AppLog设备id，登录时作为 applog_did 发送，可为""
     */
    public String mDid;

    /**
     * channel  渠道号，获取参数时发送
     */
    public String mChannel;

    /**
     * logDebug  是否输出SDK日志，默认false
     */
    public boolean mLogDebug;

    /**
     * netDebug  是否输出网络日志，默认false
     */
    public boolean mNetDebug;

    /**
     * Copies every Builder value once; the fields are public and not final, so code holding the
     * instance can still reassign them.
     */
    private LeyoInitParam(Builder builder) {
        mLeyoAppid = builder.leyoAppid;
        mDid = builder.did;
        mChannel = builder.channel;
        mLogDebug = builder.logDebug;
        mNetDebug = builder.netDebug;
    }

    @Override
    public String toString() {
        // Values are concatenated as they are, so a null passed to a setter prints as "null".
        return "LeyoInitParam{leyoAppid=" + mLeyoAppid + ", did=" + mDid + ", channel=" + mChannel
                + ", logDebug=" + mLogDebug + ", netDebug=" + mNetDebug + "}";
    }

    /**
     * Defaults: strings empty, both debug flags false. A setter stores whatever it is given.
     */
    public static class Builder {
        private String leyoAppid = "";
        private String did = "";
        private String channel = "";
        private boolean logDebug = false;
        private boolean netDebug = false;

        public Builder() {
        }

        public Builder setLeyoAppid(String leyoAppid) {
            this.leyoAppid = leyoAppid;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public Builder setNetDebug(boolean netDebug) {
            this.netDebug = netDebug;
            return this;
        }

        public LeyoInitParam build() {
            return new LeyoInitParam(this);
        }
    }
}
