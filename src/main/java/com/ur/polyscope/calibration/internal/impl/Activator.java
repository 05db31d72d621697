/*
 * Starts the calibration bundle: reads calibration.properties, switches on the same-robot-check
 * bypass feature when that setting is true, then registers the service binder that wires the
 * module into injection.
 */
package com.ur.polyscope.calibration.internal.impl;

import com.ur.injection.ServicesBinder;
import com.ur.lang.featuretoggle.FeatureToggle;
import com.ur.lang.persist.WriteableModuleSettings;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
  {
    WriteableModuleSettings settings = new WriteableModuleSettings("calibration.properties");

    @Override
    public void start(BundleContext bundleContext)
    {
      // The default is false, so the feature stays off when the property is absent.
      if (settings.properties().getBoolean("bypass-same-robot-check", false))
        {
          FeatureToggle.activateFeature("bypass-same-robot-check");
        }
      bundleContext.registerService(ServicesBinder.class, new ServiceBinderImpl(), null);
    }

    @Override
    public void stop(BundleContext bundleContext)
    {
    }
  }
