// Stand-in for the host program (PolyScope): builds robot identities from serial number text.
package com.ur.polyscope.robot.configuration.robotidentification;

public class RobotIdentificationProvider {
    public RobotIdentification fromStringHydrateProgram(String serialNumber) {
        return new RobotIdentification(serialNumber);
    }
}
