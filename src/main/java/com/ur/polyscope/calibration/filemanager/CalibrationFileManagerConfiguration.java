/*
 * Sets up a file manager for calibration files, with a caller-given title, unrestricted access,
 * the programs directory and the calib filter as its only filter.
 */
package com.ur.polyscope.calibration.filemanager;

import com.ur.disk.Directories;
import com.ur.polyscope.filemanager.FileManagerConfiguration;
import com.ur.polyscope.filemanager.URFileFilter;

public class CalibrationFileManagerConfiguration extends FileManagerConfiguration {
    public CalibrationFileManagerConfiguration(final String title) {
        super(title,
                Access.UNRESTRICTED,
                Directories.programs(),
                new URFileFilter[] {new CalibFileFilter()});
    }
}
