// Stand-in for the host program (PolyScope): whether the robot is in calibration mode.
package gui.polyscope;

import com.ur.util.logging.Log;

import javax.inject.Singleton;

@Singleton
public class CalibrationModeService {
    public enum CalibrationMode {
        CALIBRATION_MODE,
        NO_CALIBRATION_MODE
    }

    private volatile CalibrationMode mode = CalibrationMode.NO_CALIBRATION_MODE;

    public void setMode(CalibrationMode newMode) {
        if (newMode != mode) {
            Log.info("Calibration mode: " + newMode);
        }
        mode = newMode;
    }

    public CalibrationMode getMode() {
        return mode;
    }
}
