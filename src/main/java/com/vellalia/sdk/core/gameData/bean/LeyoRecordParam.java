/*
 * Carries the two setRecord inputs. The nested Builder starts from an empty md5 and unpaid, and
 * build() copies its current values into the public fields, so later Builder changes do not reach
 * a param that is already built.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Input of setRecord. Built only through Builder; setRecord sends login_md5 and is_pay (1 or 0).
 */
public class LeyoRecordParam {
    public String mLoginMd5;
    public boolean mIsPay;

    public static class Builder {
        private String loginMd5 = "";//存档标识md5
        private boolean isPay = false;//是否已付费

        public Builder setLoginMd5(String loginMd5) {
            this.loginMd5 = loginMd5;
            return this;
        }

        public Builder setIsPay(boolean isPay) {
            this.isPay = isPay;
            return this;
        }

        public LeyoRecordParam build() {
            return new LeyoRecordParam(this);
        }
    }

    private LeyoRecordParam(Builder builder) {
        mLoginMd5 = builder.loginMd5;
        mIsPay = builder.isPay;
    }
}
