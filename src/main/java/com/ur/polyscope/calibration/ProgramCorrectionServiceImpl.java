/*
 * Decides whether a stored program can be corrected for the current robot, and runs that
 * correction through the calibration backend that the MainCalibration provider gives access to.
 * The check starts the backend and registers this object as a key-map listener. It then keeps
 * sending requests until keyMapReceived clears the waiting flag or thirty seconds pass. After that
 * it unregisters, lets the backend stop if correction mode is inactive, and searches the received
 * tree for a matching robot pair and place. The correction path starts the backend, hands the
 * program to the program-trans panel and stops the backend again. The waiting flag and the
 * received map are the state that the polling loop and the callback share.
 */
package com.ur.polyscope.calibration;

import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.polyscope.calibration.communication.ICalibProgramTransKeyMapReceived;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.util.logging.Log;
import com.ur.view.polyscope.program.ProgramCorrectionService;

import gui.program.FileManagementProgramComponent;
import gui.program.ProgramRootNode;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ProgramCorrectionServiceImpl implements ProgramCorrectionService, ICalibProgramTransKeyMapReceived {

    /**
     * Upper bound on the polling loop. Each round sleeps 100 ms plus 1000 ms, so 30000 ms allows
     * about 28 requests before giving up.
     */
    private static final long KEY_MAP_REPLY_TIMEOUT_MILLIS = 30000;
    private final Provider<MainCalibration> mainCalibrationProvider;
    private Provider<RobotIdentification> robotIdentificationProvider;
    /**
     * Volatile so that the loop in isProgramCorrectionApplicable sees the value that
     * keyMapReceived writes without further locking.
     */
    private volatile boolean waitingForKeyMapReply;
    /**
     * Key map from the most recent callback; null means no reply has arrived since the current
     * check began.
     */
    private ProgramTransOverviewRoot receivedKeyMap;

    // Provider para obtener la última versión de calibración
    private Provider<KinematicsCalibration> kinematicsProvider;

    @Inject
    public ProgramCorrectionServiceImpl(
        Provider<MainCalibration> mainCalibrationProvider,
        Provider<RobotIdentification> robotIdentificationProvider,
        @Source(KinematicsCalibration.class) Recipe<KinematicsCalibration> calibrationRecipe) {
        this.mainCalibrationProvider = mainCalibrationProvider;
        this.robotIdentificationProvider = robotIdentificationProvider;
        this.kinematicsProvider = calibrationRecipe.lastProvider();
    }

    @Override
    public void keyMapReceived(ProgramTransOverviewRoot overview) {
        // The map is stored before the volatile flag is cleared, so a loop that reads false is
        // guaranteed to see this map as well.
        receivedKeyMap = overview;
        waitingForKeyMapReply = false;
    }

    public boolean isProgramCorrectionApplicable(String installationFileName,
        KinematicsCalibration programKinematics, RobotIdentification programRobot) {

        String placeName = installationFileName;
        boolean canApplyCorrection;
        // Iniciar e inicializar los objetos de lógica de corrección de programas
        mainCalibrationProvider.get().startBackend();
        mainCalibrationProvider.get().getProgramTransPanel().addKeyMapReceivedListener(this);
        // Ahora enviamos la orden de que nos envien el KeyMap
        receivedKeyMap = null;
        waitingForKeyMapReply = true;

        // Repetimos la petición hasta recibir el KeyMap, agotar el tiempo o ser interrumpidos
        long deadline = System.currentTimeMillis() + KEY_MAP_REPLY_TIMEOUT_MILLIS;
        // The loop ends on a reply, on the deadline, or on interruption through the break below.
        // Only the reply path leaves receivedKeyMap non-null.
        while(waitingForKeyMapReply && System.currentTimeMillis() < deadline){
            try {
                Thread.sleep(100);
                // The checksum and identification are read again on each round, so every request
                // carries the latest calibration of the current robot.
                mainCalibrationProvider.get()
                    .getSocket()
                    .sendPacketProgramTrans_KeyPairMapRequest(kinematicsProvider.get().getMergedChecksum(), robotIdentificationProvider.get());

                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Log.info("Failed: " + ex.getMessage());
                break;
            }
        }
        // Desregistrarnos del listener además
        mainCalibrationProvider.get().getProgramTransPanel().removedKeyMapReceivedListener(this);

        // Apagar el objeto servidor
        mainCalibrationProvider.get().stopBackendIfCorrectionModeInactive();

        // Ahora vamos a mirar el receivedKeyMap para saber si lo podemos tratar
        if (receivedKeyMap == null) {
            return false;
        } else {
            // The casts assume that the root's children are robot-pair nodes and that their
            // children are place nodes.
            for (int i = 0; i < receivedKeyMap.getChildCount(); i++) {
                ProgramTransOverviewRobotPairNode robotPair = (ProgramTransOverviewRobotPairNode) receivedKeyMap
                    .getChildAt(i);

                // De los robotPairs que coincidan con el actual
                canApplyCorrection = programKinematics.getMergedChecksum() == robotPair.getChecksum1()
                    && kinematicsProvider.get().getMergedChecksum() == robotPair.getChecksum2()
                    && programRobot.equals(robotPair.getRobotName1())
                    && robotIdentificationProvider.get().equals(robotPair.getRobotName2());

                if (canApplyCorrection) {
                    for (int j = 0; j < robotPair.getChildCount(); j++) {
                        ProgramTransOverviewPlaceNode placeNode = (ProgramTransOverviewPlaceNode) robotPair
                            .getChildAt(j);
                        // Both places must equal the installation name, and the place must have at
                        // least one child, so a place node without entries never makes correction
                        // applicable.
                        canApplyCorrection = placeNode.getRobotPlace1().equals(placeName)
                            && placeNode.getRobotPlace2().equals(placeName)
                            && placeNode.getChildCount() > 0;
                        if (canApplyCorrection) {
                            return true;
                        }
                    }
                }

            }
        }
        // Reached when the root has no children or when no pair and place combination matched.
        return false;
    }

    public boolean applyProgramCorrection(String installationFileName, ProgramRootNode program) {

        // Arrancar el backend
        mainCalibrationProvider.get().startBackend();

        // The installation name is passed as both the source place and the target place, which
        // mirrors the check that requires both places to equal it.
        boolean correctionResult
            = mainCalibrationProvider.get()
                .getProgramTransPanel()
                .correctProgram(installationFileName,
                    installationFileName,
                    program.getComponent(FileManagementProgramComponent.class).getProgramFile(),
                    program
                );

        // Ahora desconectamos
        mainCalibrationProvider.get().stopBackendIfCorrectionModeInactive();

        return correctionResult;
    }
}
