/*
 * Carries one product's id, name and price from the game to the payment code, as public fields set
 * once by Builder.build.
 */
package com.vellalia.sdk.pay;

/**
 * One product to pay for. Built only through Builder. The price is a whole number of fen as a
 * string, e.g. "600" for 6 yuan.
 */
public class LeyoPayParam {
    /**
     * productId  商品id
     */
    public String mProductId;

    /**
     * productName  商品名称
     */
    public String mProductName;

    /**
     * productPrice  商品价格，单位：分
     */
    public String mProdcutPrice;

    /**
     * Copies the builder's three strings as they are; nothing is checked, so an empty or
     * non-numeric price passes through.
     */
    private LeyoPayParam(Builder builder) {
        mProductId = builder.productId;
        mProductName = builder.productName;
        mProdcutPrice = builder.productPrice;
    }

    public static class Builder {
        /**
         * Each field starts as an empty string, so an unset value is never null unless a setter
         * was given null.
         */
        private String productId = "";
        private String productName = "";
        private String productPrice = "";

        public Builder() {

        }

        /**
         * Every setter returns the builder so calls chain, as in new
         * Builder().setProducutId(id).setProductPrice("600").build().
         */
        public Builder setProducutId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public LeyoPayParam build() {
            return new LeyoPayParam(this);
        }
    }
}
