// Stand-in for the host program (PolyScope): the host's English texts.
package com.ur.i18n;

public class TextResource {
    public String errorLoading() {
        return "Error loading";
    }

    public String errorLoadingPlateCalibrationFile(String fileName) {
        return String.format("The calibration file %s could not be loaded.", fileName);
    }

    public String loadCalibration() {
        return "Load calibration";
    }

    public String saveCalibration() {
        return "Save calibration";
    }

    public String programCorrection() {
        return "Program correction";
    }

    public String programCorrectionDone() {
        return "Program correction done.";
    }

    public String programCorrectionFailed() {
        return "Program correction failed.";
    }

    public String programCorrectionWaypointsSkipped() {
        return "This waypoint was not corrected: ";
    }

    public String programCorrectionWaypointsSkippedPlural() {
        return "These waypoints were not corrected: ";
    }

    public String calibrationFiles() {
        return "Calibration files";
    }

    public String placeholderUnnamed() {
        return "<unnamed>";
    }

    public String correctingProgram() {
        return "Correcting program";
    }

    public String loadProgram() {
        return "Load Program";
    }
}
