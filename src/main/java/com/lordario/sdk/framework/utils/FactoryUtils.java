/*
 * Creates the channel factory by reflection. getFactoryBase loads one fixed class name, calls its
 * no-arg constructor and checks the type. Every failure becomes a logged null.
 */
package com.lordario.sdk.framework.utils;

import com.lordario.sdk.framework.base.IFactoryBase;

/**
 * Finds the channel's IFactoryBase by class name, so the framework compiles without any channel
 * and needs no Context: SdkManager asks for it on its first getInstance, before initSDK.
 */
public class FactoryUtils {

    /**
     * The channel class; it needs an accessible no-arg constructor (and a keep rule when shrunk).
     */
    private static final String FACTORY_CLASS = "com.lordario.sdk.channel.dbs_domestic.Factory";

    private static volatile FactoryUtils instance;

    private FactoryUtils() {}

    public static FactoryUtils getInstance() {
        if (instance == null) {
            synchronized (FactoryUtils.class) {
                if (instance == null) {
                    instance = new FactoryUtils();
                }
            }
        }
        return instance;
    }

    /**
     * A new factory instance, or null when the channel is absent or cannot be created.
     */
    public IFactoryBase getFactoryBase() {
        try {
            Class<?> clazz = Class.forName(FACTORY_CLASS);
            // Each call builds a fresh factory; nothing is cached here, so callers should keep the
            // instance they get.
            Object obj = clazz.getDeclaredConstructor().newInstance();
            // A class found under the name that does not implement IFactoryBase is logged and
            // rejected, not cast.
            if (obj instanceof IFactoryBase) {
                return (IFactoryBase) obj;
            }
            LogUtils.log("factory is not an IFactoryBase: " + FACTORY_CLASS);
        } catch (ClassNotFoundException e) {
            LogUtils.log("no channel factory found: " + FACTORY_CLASS);
        } catch (Throwable e) {
            LogUtils.log("channel factory create failed: " + FACTORY_CLASS + ", error: " + e.getMessage());
        }
        return null;
    }
}
