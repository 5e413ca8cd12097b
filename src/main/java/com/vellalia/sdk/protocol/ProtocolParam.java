/*
 * Holds the two agreement links and the two colours that style the protocol dialog. A chained
 * Builder collects them and build copies them into public fields.
 */
package com.vellalia.sdk.protocol;

import android.graphics.Color;

/**
 * Options of the protocol dialog. They can only be created through Builder, because the
 * constructor is private.
 */
public class ProtocolParam {

    /**
     * privacyUrl 隐私政策链接
     */
    public String mPrivacyUrl;

    /**
     * userUrl  用户协议链接
     */
    public String mUserUrl;

    /**
     * protocolTextColor  协议链接文字颜色
     */
    public int mProtocolTextColor;

    /**
     * agreeBtnBgColor  同意按钮背景颜色
     */
    public int mAgreeBtnBgColor;

    /**
     * Copies the builder's values one by one, so later setter calls on the same builder do not
     * change a ProtocolParam that is already built.
     */
    private ProtocolParam(Builder builder) {
        mPrivacyUrl = builder.privacyUrl;
        mUserUrl = builder.userUrl;
        mProtocolTextColor = builder.protocolTextColor;
        mAgreeBtnBgColor = builder.agreeBtnBgColor;
    }

    /**
     * Defaults: empty links, both colours #3880EF.
     */
    public static class Builder {
        private String privacyUrl = "";
        private String userUrl = "";
        /**
         * Color.parseColor turns the six hex digits into an ARGB int with full alpha, 0xFF3880EF,
         * because no alpha digits are given.
         */
        private int protocolTextColor = Color.parseColor("#3880EF");
        private int agreeBtnBgColor = Color.parseColor("#3880EF");

        /**
         * A null url is stored as given; only the defaults are sure to be non-null.
         */
        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setUserUrl(String userUrl) {
            this.userUrl = userUrl;
            return this;
        }

        public Builder setProtocolTextColor(int protocolTextColor) {
            this.protocolTextColor = protocolTextColor;
            return this;
        }

        public Builder setAgreeBtnBgColor(int agreeBtnBgColor) {
            this.agreeBtnBgColor = agreeBtnBgColor;
            return this;
        }

        /**
         * Each call makes a new ProtocolParam, so one builder can produce several.
         */
        public ProtocolParam build() {
            return new ProtocolParam(this);
        }
    }
}
