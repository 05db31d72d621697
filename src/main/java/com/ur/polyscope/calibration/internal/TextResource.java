/*
 * Declares the calibration module's localized text lookups: each annotated method is tied to one
 * fixed bundle key, while get, contains and getKeys give access by any key.
 */
package com.ur.polyscope.calibration.internal;

import com.ur.lang.resources.Key;
import com.ur.swing.i18n.LocalizationResource;

import org.osgi.annotation.versioning.ProviderType;

/**
 * Provide a type for a key-text mapping.
 *
 */
@ProviderType
public interface TextResource extends LocalizationResource
  {
    @Key("tabProgramCorrection")
    public String tabProgramCorrection();

    // exit
    @Key("exit")
    public String exit();

    @Key("ok")
    public String ok();

    @Key("cancel")
    public String cancel();

    //Program correction
    @Key("exitProgramCorrectionDescription")
    public String exitProgramCorrectionDescription();

    @Key("exitProgramCorrection")
    public String exitProgramCorrection();

    /**
     * Free-form lookup by key; the implementation marks it deprecated.
     */
    public String get(String key);
    public boolean contains(String key);
    public Iterable<String> getKeys();
  }
