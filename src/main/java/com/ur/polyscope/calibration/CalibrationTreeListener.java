/*
 * Callback interface whose single method receives a CalibrationTreeEvent.
 */
package com.ur.polyscope.calibration;

import java.util.EventListener;

public interface CalibrationTreeListener extends EventListener {

    public void somethingChanged(CalibrationTreeEvent evt);

}
