/*
 * Holds login settings made through a Builder. Each setter returns the builder for chaining, and
 * build copies every field into a new LeyoLoginParam. Values that are never set keep the builder's
 * defaults: realNameType 1, loginType 1, empty ids, code and app id, false flags and fixed policy
 * links. Every field but mVerifyCode is public and can still change after build, while mVerifyCode
 * is set only from the builder.
 */
package com.vellalia.sdk.core.login;

public class LeyoLoginParam {

    /**
     * uid  用户Id
     */
    public String mUid;

    /**
     * cid  渠道id
     */
    public String mCid;

    /**
     * realNameType  实名认证方式
     */
    public int mRealNameType;


    public boolean mIsUnion;


    public boolean mIsCustomLogin;

    /**
     * loginType  登录类型  1游客登录，2手机号登录，3微信登录，4QQ登录
     */
    public int mLoginType;

    /**
     * verifyCode  验证码
     */
    private String mVerifyCode;

    /**
     * isAccountLogin  默认false
     */
    public boolean mIsAccountLogin;

    /**
     * wxAppid  微信Appid 用于微信登录
     */
    public String mWxAppid;

    /**
     * privacyUrl 隐私政策链接
     */
    public String mPrivacyUrl;

    /**
     * userUrl  用户服务链接
     */
    public String mUserUrl;

    /**
     * Private, so instances come only from Builder.build. Fields are copied, so changing the
     * builder afterwards does not affect an object already built.
     */
    private LeyoLoginParam(Builder builder) {
        mUid = builder.uid;
        mCid = builder.cid;
        mRealNameType = builder.realNameType;
        mIsUnion = builder.isUnion;
        mIsCustomLogin = builder.isCustomLogin;
        mLoginType = builder.loginType;
        mVerifyCode = builder.verifyCode;
        mIsAccountLogin = builder.isAccountLogin;
        mWxAppid = builder.wxAppid;
        mPrivacyUrl = builder.privacyUrl;
        mUserUrl = builder.userUrl;
    }

    /**
     * A builder can be reused: each build makes a fresh object from its current values. For
     * example, setLoginType(2) followed by another build gives a second object with type 2, while
     * the first keeps its earlier type.
     */
    public static class Builder {
        private String uid  = "";
        private String cid = "";
        /**
         * realNameType and loginType both start at 1, and a loginType of 1 is the tourist login in
         * the field comment above.
         */
        private int realNameType = 1;
        private boolean isUnion = false;
        private boolean isCustomLogin = false;
        private int loginType = 1;
        private String verifyCode = "";
        private boolean isAccountLogin = false;
        private String wxAppid = "";
        private String privacyUrl = "http://s.vendor-docs.example/secrecy.html";
        private String userUrl = "http://s.vendor-docs.example/privacy_policy.html";


        public Builder setCid(String cid) {
            // Setters store the argument as given, with no null or range check, so setLoginType(7)
            // is accepted here.
            this.cid = cid;
            return this;
        }

        public Builder setRealNameType(int realNameType) {
            this.realNameType = realNameType;
            return this;
        }

        public Builder isUnion(boolean isUnion) {
            this.isUnion = isUnion;
            return this;
        }

        public Builder isCustomLogin(boolean isCustomLogin) {
            this.isCustomLogin = isCustomLogin;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder isAccountLogin(boolean isAccountLogin) {
            this.isAccountLogin = isAccountLogin;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setWxAppid(String wxAppid) {
            this.wxAppid = wxAppid;
            return this;
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setUserUrl(String userUrl) {
            this.userUrl = userUrl;
            return this;
        }

        public LeyoLoginParam build() {
            return new LeyoLoginParam(this);
        }
    }
}
