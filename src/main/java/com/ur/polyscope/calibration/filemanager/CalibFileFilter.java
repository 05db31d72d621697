/*
 * Limits file browsing to calibration files, using the calib extension and labelling the filter
 * with the localized calibration-files text.
 */
package com.ur.polyscope.calibration.filemanager;

import com.ur.polyscope.filemanager.URFileFilter;

import gui.tools.LanguagePack;

public class CalibFileFilter extends URFileFilter {

    private static final String FILE_ENDING = "calib";

    @Override
    public String getDescription() {
        return LanguagePack.getTextResource().calibrationFiles();
    }

    @Override
    public String getFileExtension() {
        return FILE_ENDING;
    }
}
