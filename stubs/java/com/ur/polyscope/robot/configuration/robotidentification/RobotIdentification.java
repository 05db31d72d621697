// Stand-in for the host program (PolyScope): the identity of a robot (its serial number).
package com.ur.polyscope.robot.configuration.robotidentification;

public final class RobotIdentification {
    private final SerialNumber serialNumber;

    public RobotIdentification(String serialNumber) {
        this.serialNumber = new SerialNumber(serialNumber);
    }

    public SerialNumber getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RobotIdentification && serialNumber.equals(((RobotIdentification) o).serialNumber);
    }

    @Override
    public int hashCode() {
        return serialNumber.hashCode();
    }

    @Override
    public String toString() {
        return serialNumber.toString();
    }
}
