/*
 * Four calibration levels; the last is named after the two before it.
 */
package com.ur.polyscope.calibration;

public enum CalibrationLevel {
    NONE,
    OFFSET_ANGLES,
    PARTIALLY,
    BOTH_OFFSET_ANGLES_AND_PARTIALLY;
}
