package com.ur.polyscope.calibration.communication;

/**
 * One dual robot calibration result (packet 1298), in metres and radians: mean, standard and max deviation
 * of position and rotation, then the reference distance error and its tolerance.
 */
public class CalibrationResult {
    private final double meanPos;
    private final double meanRot;
    private final double stdPos;
    private final double stdRot;
    private final double maxPos;
    private final double maxRot;
    private final double refDist;
    private final double refTol;

    public CalibrationResult(double meanPos, double meanRot, double stdPos, double stdRot, double maxPos, double maxRot, double refDist, double refTol) {
        this.meanPos = meanPos;
        this.meanRot = meanRot;
        this.stdPos = stdPos;
        this.stdRot = stdRot;
        this.maxPos = maxPos;
        this.maxRot = maxRot;
        this.refDist = refDist;
        this.refTol = refTol;
    }

    public double getMeanPos() {
        return meanPos;
    }

    public double getMeanRot() {
        return meanRot;
    }

    public double getStdPos() {
        return stdPos;
    }

    public double getStdRot() {
        return stdRot;
    }

    public double getMaxPos() {
        return maxPos;
    }

    public double getMaxRot() {
        return maxRot;
    }

    public double getRefDist() {
        return refDist;
    }

    public double getRefTol() {
        return refTol;
    }
}
