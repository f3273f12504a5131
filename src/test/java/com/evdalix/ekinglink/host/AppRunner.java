package com.evdalix.ekinglink.host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;

import javax.inject.Inject;

/**
 * Robolectric's runner with a fresh sandbox (class loader) for every test, so that each test starts the app as a new
 * process does: the app's static singletons (session, login, network state) begin empty, as on a device after the
 * process was started.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(SandboxManager.class, FreshSandboxManager.class).build());
    }

    /** Builds a new sandbox on every request instead of reusing one of the same configuration. */
    public static class FreshSandboxManager extends SandboxManager {
        private final SandboxBuilder builder;
        private final SdkCollection sdks;

        @Inject
        public FreshSandboxManager(SandboxBuilder builder, SdkCollection sdks) {
            super(builder, sdks);
            this.builder = builder;
            this.sdks = sdks;
        }

        @Override
        public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk,
                ResourcesMode.Mode resourcesMode, LooperMode.Mode looperMode, SQLiteMode.Mode sqliteMode,
                GraphicsMode.Mode graphicsMode) {
            return builder.build(config, sdk, sdks.getMaxSupportedSdk(), resourcesMode, sqliteMode);
        }
    }
}
