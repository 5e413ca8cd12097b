/*
 * Holds the four inputs for moving an account's binding from one phone to another: each phone
 * number together with the verification code sent to it. The Builder starts every value at "", and
 * build copies them into the public fields of a new instance.
 */
package com.vellalia.sdk.core.binding.bean;

/**
 * 换绑手机号参数. Created through Builder.
 */
public class LeyoChangePhoneParam {

    /**
     * oldCode  原手机号验证码
     */
    public String oldCode;

    /**
     * newCode  新手机号验证码
     */
    public String newCode;

    /**
     * oldPhoneNumber  原手机号
     */
    public String oldPhoneNumber;

    /**
     * newPhoneNumber  新手机号
     */
    public String newPhoneNumber;

    /**
     * Private, so Builder.build is the only way to create one; the fields stay public and writable
     * afterwards.
     */
    private LeyoChangePhoneParam(Builder builder) {
        oldCode = builder.oldCode;
        newCode = builder.newCode;
        oldPhoneNumber = builder.oldPhoneNumber;
        newPhoneNumber = builder.newPhoneNumber;
    }

    public static class Builder {
        private String oldCode = "";
        private String newCode = "";
        private String oldPhoneNumber = "";
        private String newPhoneNumber = "";

        public Builder setOldCode(String oldCode) {
            this.oldCode = oldCode;
            return this;
        }

        public Builder setNewCode(String newCode) {
            this.newCode = newCode;
            return this;
        }

        public Builder setOldPhoneNumber(String oldPhoneNumber) {
            this.oldPhoneNumber = oldPhoneNumber;
            return this;
        }

        public Builder setNewPhoneNumber(String newPhoneNumber) {
            this.newPhoneNumber = newPhoneNumber;
            return this;
        }

        /**
         * Each call returns a fresh object built from the Builder's current values.
         */
        public LeyoChangePhoneParam build() {
            return new LeyoChangePhoneParam(this);
        }
    }
}
