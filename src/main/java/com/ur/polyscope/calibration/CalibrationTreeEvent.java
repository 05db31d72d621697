/*
 * Event for calibration tree changes that carries only its source object.
 */
package com.ur.polyscope.calibration;

import java.util.EventObject;

@SuppressWarnings("serial")
public class CalibrationTreeEvent extends EventObject {

    public CalibrationTreeEvent(Object source) {
        super(source);
    }
}
