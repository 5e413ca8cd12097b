/*
 * The contract a channel fulfils so the framework can reach its three components without a
 * compile-time dependency on the channel.
 */
package com.lordario.sdk.framework.base;

/**
 * Implemented by a channel; hands SdkManager the channel's sdk, user and purchase components.
 */
public interface IFactoryBase {

    ISdkBase getSdk();

    IUserBase getUser();

    IPurchaseBase getPurchase();
}
