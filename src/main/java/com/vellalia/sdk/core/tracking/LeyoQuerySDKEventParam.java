package com.vellalia.sdk.core.tracking;

/**
 * querySdkBehaviors：查询用户行为 和 querySdkPurchase：查询交易信息 入参数据
 */
public class LeyoQuerySDKEventParam {
    /**
     * Filled only through Builder. A setter that is never called leaves its field null; build()
     * does not check anything.
     */
    public String mQueryType;
    /**
     * Read only for the querySdkPurchase query.
     */
    public String mOrderId;

    private LeyoQuerySDKEventParam(LeyoQuerySDKEventParam.Builder builder) {
        this.mQueryType = builder.queryType;
        this.mOrderId = builder.orderId;
    }

    public static class Builder {
        private String queryType;
        private String orderId;

        /**
         * 设置查询类型，支持类型：querySdkBehaviors 和 querySdkPurchase
         *
         * @param queryType 查询行为 和 查询交易信息
         * @return Builder 构造器
         */
        public Builder setQueryType(String queryType) {
            // Should be one of the two LeyoEventType query constants, because querySDKEvent
            // switches on this value.
            this.queryType = queryType;
            return this;
        }

        /**
         * @param orderId 订单id
         * @return Builder 构造器
         */
        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * 构造对象
         *
         * @return 第三方事件数据
         */
        public LeyoQuerySDKEventParam build() {
            return new LeyoQuerySDKEventParam(this);
        }
    }
}
