/*
 * Implements the text lookups with two ResourceBundles loaded from the i18n translation base name:
 * one for the running locale and one for the root locale. Each typed accessor reads its fixed key
 * from the running-locale bundle and, if the lookup throws, returns the key wrapped in exclamation
 * marks, so missing text shows up on screen instead of raising an error. The root bundle is used
 * only by getDefaultLocale, which builds a second instance whose two fields both point at it.
 */
package com.ur.polyscope.calibration.internal.impl;

import com.ur.lang.resources.LocaleProvider;
import com.ur.lang.resources.UTF8Control;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.util.IterableEnumerationWrapper;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.inject.Inject;

public class TextResourceImpl implements TextResource
  {
    /**
     * Keeps only the part after "resources/", giving the classpath-relative base name
     * "i18n/internal-calibration_translation" that getBundle expects.
     */
    private final String fileName = "/home/builduser/workspace/mod_polyscope/v10.25_toll-gate_mod_polyscope/com.ur.polyscope.calibration/src/main/resources/i18n/internal-calibration_translation".substring("/home/builduser/workspace/mod_polyscope/v10.25_toll-gate_mod_polyscope/com.ur.polyscope.calibration/src/main/resources/i18n/internal-calibration_translation".lastIndexOf("resources/") + "resources/".length()); //Trim off the unique module part of the path, otherwise the i18n text will not be found.
    private ResourceBundle resource;
    private ResourceBundle defaultResource;

    @Inject
    public TextResourceImpl(LocaleProvider localeProvider)
    {
      // The locale is read once here; both bundles are fixed for the life of this instance.
      this(localeProvider.getLocale());
    }

    public TextResourceImpl(Locale runningLanguage)
    {
      // Bundles load eagerly, so a missing base bundle makes getBundle throw
      // MissingResourceException from the constructor rather than on lookup.
      defaultResource = ResourceBundle.getBundle(fileName, Locale.ROOT, new UTF8Control());
      resource = ResourceBundle.getBundle(fileName, runningLanguage, new UTF8Control());
    }

    /**
     * Used only by getDefaultLocale: both fields share one bundle, so this instance's lookups, and
     * its own getDefaultLocale, all give root text.
     */
    private TextResourceImpl(ResourceBundle resource)
    {
      this.defaultResource = resource;
      this.resource = resource;
    }

    public String tabProgramCorrection()
    {
      try
        {
          return resource.getString("tabProgramCorrection");
        }
      catch (Exception ex)
        {
          // getString throws MissingResourceException for an absent key; the marker makes the gap
          // visible in the UI.
          return "!tabProgramCorrection!";
        }
    }

    public String exit()
    {
      try
        {
          return resource.getString("exit");
        }
      catch (Exception ex)
        {
          return "!exit!";
        }
    }

    public String ok()
    {
      try
        {
          return resource.getString("ok");
        }
      catch (Exception ex)
        {
          return "!ok!";
        }
    }

    public String cancel()
    {
      try
        {
          return resource.getString("cancel");
        }
      catch (Exception ex)
        {
          return "!cancel!";
        }
    }

    public String exitProgramCorrectionDescription()
    {
      try
        {
          return resource.getString("exitProgramCorrectionDescription");
        }
      catch (Exception ex)
        {
          return "!exitProgramCorrectionDescription!";
        }
    }

    public String exitProgramCorrection()
    {
      try
        {
          return resource.getString("exitProgramCorrection");
        }
      catch (Exception ex)
        {
          return "!exitProgramCorrection!";
        }
    }


    @Override
    @Deprecated
    public String get(String resourceKey)
    {
      try
        {
          return resource.getString(resourceKey);
        }
      catch (Exception ex)
        {
          // Example: get("foo") with no such key returns "!foo!"; a null key makes getString throw
          // NullPointerException, which is caught as well, giving "!null!".
          return "!" + resourceKey + "!";
        }
    }

    @Override
    public boolean contains(String key)
    {
      // Unlike get, a null key is not caught here and throws NullPointerException; containsKey
      // also searches parent bundles.
      return resource.containsKey(key);
    }

    public Iterable<String> getKeys() {
      // The enumeration includes keys inherited from parent bundles, not only those in the
      // running-locale file.
      return new IterableEnumerationWrapper(resource.getKeys());
    }

    public TextResource getDefaultLocale()
    {
      // A new wrapper is built on each call; the root bundle itself is shared, not reloaded.
      return new TextResourceImpl(defaultResource);
    }
  }
