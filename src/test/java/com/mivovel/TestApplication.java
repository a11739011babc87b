package com.mivovel;

import com.mivovel.app.FApplication;
import com.mivovel.config.AppConfig;

/**
 * The framework's Application for tests (the app's own one does not compile yet): it runs
 * FUtil.init with the default config.
 */
public class TestApplication extends FApplication {
    /**
     * A default AppConfig is all the framework needs to start in these tests.
     */
    @Override
    protected AppConfig getAppConfig() {
        return new AppConfig();
    }
}
