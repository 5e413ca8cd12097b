/*
 * Hands the framework this channel's sdk, user and purchase components. Each getter only forwards
 * to that class's getInstance, so the factory holds no state and FactoryUtils may create it more
 * than once.
 */
package com.lordario.sdk.channel.dbs_domestic;

import com.lordario.sdk.framework.base.IFactoryBase;
import com.lordario.sdk.framework.base.IPurchaseBase;
import com.lordario.sdk.framework.base.ISdkBase;
import com.lordario.sdk.framework.base.IUserBase;

/**
 * The channel's entry for the framework. FactoryUtils creates it by class name, so keep its name
 * and public no-arg constructor.
 */
public class Factory implements IFactoryBase {

    @Override
    public ISdkBase getSdk() {
        return Sdk.getInstance();
    }

    @Override
    public IUserBase getUser() {
        return User.getInstance();
    }

    @Override
    public IPurchaseBase getPurchase() {
        return Purchase.getInstance();
    }
}
