// Stand-in for the host program (PolyScope): kinds of dual robot calibration verification, with their protocol ids.
package com.ur.view.constants.comm;

public enum CalibrationVerificationType {
    NORMAL(0),
    THREE_POINT(1);

    private final int id;

    CalibrationVerificationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
