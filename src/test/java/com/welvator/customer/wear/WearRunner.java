package com.welvator.customer.wear;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Properties;

/**
 * Runs the watch app as Android would on a watch: from its own manifest (src/wear/AndroidManifest.xml),
 * with the resources that android-res.sh packed under it (target/resources-wear.ap_).
 */
public class WearRunner extends RobolectricTestRunner {
    public WearRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        properties.putAll(super.getBuildSystemApiProperties());
        properties.setProperty("android_merged_manifest", new File("src/wear/AndroidManifest.xml").getAbsolutePath());
        properties.setProperty("android_resource_apk", properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-wear.ap_"));
        return properties;
    }
}
