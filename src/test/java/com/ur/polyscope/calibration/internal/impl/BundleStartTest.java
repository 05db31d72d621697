/*
 * Starts Activator with a BundleContext built as a dynamic proxy that records the arguments of
 * each registerService call and returns null for every call. A first start with no
 * calibration.properties must register exactly one ServicesBinder backed by ServiceBinderImpl and
 * leave the bypass toggle off. After bypass-same-robot-check=true is written to that file, a
 * second start must turn the toggle on.
 */
package com.ur.polyscope.calibration.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ur.injection.ServicesBinder;
import com.ur.lang.featuretoggle.FeatureToggle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import standin.Host;

public class BundleStartTest {
    private static final String BYPASS = "bypass-same-robot-check";
    /**
     * FeatureToggle is global, so tearDown removes the file and deactivates the toggle to keep
     * other tests unaffected.
     */
    private final File settingsFile = new File(Host.settings(), "calibration.properties");

    @After
    public void tearDown() {
        settingsFile.delete();
        FeatureToggle.deactivateFeature(BYPASS);
    }

    @Test
    public void startRegistersBinderAndBypassSettingSwitchesToggleOn() throws Exception {
        // Cleared first as well, in case an earlier run left the file or the toggle set.
        settingsFile.delete();
        FeatureToggle.deactivateFeature(BYPASS);
        List<Object[]> registered = new ArrayList<>();
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerService")) {
                        registered.add(args);
                    }
                    return null;
                });

        new Activator().start(context);

        assertEquals(1, registered.size());
        // Index 0 of the recorded arguments is the service class, index 1 the registered object.
        assertEquals(ServicesBinder.class, registered.get(0)[0]);
        assertTrue(registered.get(0)[1] instanceof ServiceBinderImpl);
        assertFalse(FeatureToggle.isActive(BYPASS));

        settingsFile.getParentFile().mkdirs();
        Files.writeString(settingsFile.toPath(), BYPASS + "=true\n");
        new Activator().start(context);

        assertTrue(FeatureToggle.isActive(BYPASS));
    }
}
