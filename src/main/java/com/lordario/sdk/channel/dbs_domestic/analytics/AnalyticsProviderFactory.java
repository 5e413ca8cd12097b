/*
 * Builds one process-wide analytics provider on first use. Each class named in PROVIDER_CLASSES is
 * instantiated by reflection, so a provider module can be left out of the build without breaking
 * this code. No loaded providers yields a do-nothing provider, exactly one is returned directly,
 * and two are wrapped in a composite that forwards every call to each in list order. Callers such
 * as the rewarded-ad provider call create repeatedly and always get the same instance.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

import android.app.Activity;

import com.lordario.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsProviderFactory {

    /**
     * volatile lets threads that read the field outside the lock see a fully built provider.
     */
    private static volatile IAnalyticsProvider instance;

    /**
     * Names are resolved by reflection, so moving or renaming a provider class requires updating
     * its string here; array order sets the order in which the composite calls the providers.
     */
    private static final String[] PROVIDER_CLASSES = {
            "com.lordario.sdk.channel.dbs_domestic.analytics.ThinkingDataAnalyticsProvider",
            "com.lordario.sdk.channel.dbs_domestic.analytics.GravityEngineAnalyticsProvider"
    };

    private AnalyticsProviderFactory() {}

    /**
     * Double-checked locking ensures createInternal runs at most once, even if several threads
     * call create at the same time.
     */
    public static IAnalyticsProvider create() {
        if (instance == null) {
            synchronized (AnalyticsProviderFactory.class) {
                if (instance == null) {
                    instance = createInternal();
                }
            }
        }
        return instance;
    }

    private static IAnalyticsProvider createInternal() {
        // Try each known provider module, only include ones that are available at runtime
        List<IAnalyticsProvider> providers = new ArrayList<>();
        for (String className : PROVIDER_CLASSES) {
            IAnalyticsProvider provider = tryCreate(className);
            if (provider != null) {
                providers.add(provider);
                LogUtils.log("analytics provider loaded: " + className);
            }
        }

        // Example: if only the GravityEngine class is on the classpath, the list has one entry and
        // that provider is returned unwrapped, without a composite.
        if (providers.isEmpty()) {
            LogUtils.log("no analytics provider module found, use NoOp");
            return NoOpAnalyticsProvider.INSTANCE;
        }
        if (providers.size() == 1) {
            return providers.get(0);
        }
        return new CompositeAnalyticsProvider(providers);
    }

    /**
     * Needs an accessible no-arg constructor. A class absent from the build is skipped silently;
     * any other failure, such as a missing SDK dependency or a throwing constructor, is logged and
     * skipped; an object not implementing IAnalyticsProvider yields null.
     */
    private static IAnalyticsProvider tryCreate(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Object obj = clazz.getDeclaredConstructor().newInstance();
            if (obj instanceof IAnalyticsProvider) {
                return (IAnalyticsProvider) obj;
            }
        } catch (ClassNotFoundException e) {
            // module not included, skip
        } catch (Throwable e) {
            LogUtils.log("analytics provider create failed: " + className + ", error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Every method is empty, so calls made when no provider module is present are silently
     * discarded.
     */
    private static final class NoOpAnalyticsProvider implements IAnalyticsProvider {
        static final NoOpAnalyticsProvider INSTANCE = new NoOpAnalyticsProvider();

        @Override
        public void init(Activity activity, AnalyticsInitConfig config) {}

        @Override
        public void track(String eventName, String eventProperties) {}

        @Override
        public void timeEvent(String eventName) {}

        @Override
        public void setAccountId(String accountId) {}

        @Override
        public void setSuperProperties(String eventProperties) {}

        @Override
        public void setUserProperties(String type, String eventProperties) {}

        @Override
        public void trackRegisterEvent() {}

        @Override
        public void trackPayEvent(AnalyticsPayConfig config) {}

        @Override
        public void trackAdShowEvent(AnalyticsAdsConfig config) {}
    }

    /**
     * Forwards each call to the providers in list order; there is no try/catch, so an exception
     * from one provider propagates and the remaining providers do not receive that call.
     */
    private static final class CompositeAnalyticsProvider implements IAnalyticsProvider {
        private final List<IAnalyticsProvider> providers;

        /**
         * Keeps the list built in createInternal as given, without copying it.
         */
        CompositeAnalyticsProvider(List<IAnalyticsProvider> providers) {
            this.providers = providers;
        }

        @Override
        public void init(Activity activity, AnalyticsInitConfig config) {
            for (IAnalyticsProvider p : providers) {
                p.init(activity, config);
            }
        }

        @Override
        public void track(String eventName, String eventProperties) {
            for (IAnalyticsProvider p : providers) {
                p.track(eventName, eventProperties);
            }
        }

        @Override
        public void timeEvent(String eventName) {
            for (IAnalyticsProvider p : providers) {
                p.timeEvent(eventName);
            }
        }

        @Override
        public void setAccountId(String accountId) {
            for (IAnalyticsProvider p : providers) {
                p.setAccountId(accountId);
            }
        }

        @Override
        public void setSuperProperties(String eventProperties) {
            for (IAnalyticsProvider p : providers) {
                p.setSuperProperties(eventProperties);
            }
        }

        @Override
        public void setUserProperties(String type, String eventProperties) {
            for (IAnalyticsProvider p : providers) {
                p.setUserProperties(type, eventProperties);
            }
        }

        @Override
        public void trackRegisterEvent() {
            for (IAnalyticsProvider p : providers) {
                p.trackRegisterEvent();
            }
        }

        @Override
        public void trackPayEvent(AnalyticsPayConfig config) {
            for (IAnalyticsProvider p : providers) {
                p.trackPayEvent(config);
            }
        }

        @Override
        public void trackAdShowEvent(AnalyticsAdsConfig config) {
            for (IAnalyticsProvider p : providers) {
                p.trackAdShowEvent(config);
            }
        }
    }
}
