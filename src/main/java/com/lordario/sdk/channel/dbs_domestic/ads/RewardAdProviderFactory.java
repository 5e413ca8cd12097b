/*
 * Lazily builds one shared rewarded-ad provider, always a SigmobTobidRewardProvider, with
 * double-checked locking so concurrent callers get the same instance.
 */
package com.lordario.sdk.channel.dbs_domestic.ads;

public final class RewardAdProviderFactory {

    /**
     * volatile lets threads that read the field outside the lock see a fully constructed provider.
     */
    private static volatile IRewardAdProvider instance;

    private RewardAdProviderFactory() {}

    public static IRewardAdProvider create() {
        if (instance == null) {
            synchronized (RewardAdProviderFactory.class) {
                if (instance == null) {
                    instance = new SigmobTobidRewardProvider();
                }
            }
        }

        return instance;
    }
}
