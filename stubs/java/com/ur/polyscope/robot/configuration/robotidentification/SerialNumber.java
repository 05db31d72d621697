// Stand-in for the host program (PolyScope): a robot serial number.
package com.ur.polyscope.robot.configuration.robotidentification;

import java.util.Objects;

public final class SerialNumber {
    private final String serialNumber;

    public SerialNumber(String serialNumber) {
        this.serialNumber = Objects.requireNonNull(serialNumber, "serial number").trim();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SerialNumber && serialNumber.equals(((SerialNumber) o).serialNumber);
    }

    @Override
    public int hashCode() {
        return serialNumber.hashCode();
    }

    @Override
    public String toString() {
        return serialNumber;
    }
}
