/*
 * Starts the host through HostFixture and checks what its injector hands out. It checks which
 * implementation each calibration service and the program-correction menu action resolve to, and
 * it checks the text resource. It also checks that the injected set of extension cards holds the
 * same dual-robot slave status card instance. It then writes two ints and a robot identification
 * through CalibCommProtocol into a byte buffer and reads them back in the same order, which
 * exercises the protocol's robot identification provider set up with the host.
 */
package com.ur.polyscope.calibration.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.NewCalibration;
import com.ur.polyscope.calibration.NewCalibrationImpl;
import com.ur.polyscope.calibration.ProgramCorrectionServiceImpl;
import com.ur.polyscope.calibration.communication.CalibCommProtocol;
import com.ur.polyscope.calibration.dualrobot.DualRobotSlaveStatusCard;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.polyscope.calibration.programcorrection.ToggleProgramCorrectionScreenAction;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.view.action.ShowProgramCorrectionScreenAction;
import com.ur.view.polyscope.program.ProgramCorrectionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServiceBindingTest {
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        // The provider is static state of CalibCommProtocol. Clearing it before HostFixture.start
        // keeps a provider left by an earlier test from carrying the round trip at the end.
        CalibCommProtocol.setRobotIdentificationProvider(null);
        injector = HostFixture.start();
    }

    @After
    public void tearDown() {
        // Stopping the injector after each test lets the next setUp start a fresh host.
        HostFixture.stop(injector);
    }

    @Test
    public void injectorGivesTheModulesServicesAndCardsAndProtocolProvider() {
        assertTrue(injector.getInstance(MainCalibration.class) instanceof MainCalibrationImpl);
        assertTrue(injector.getInstance(ProgramCorrectionService.class) instanceof ProgramCorrectionServiceImpl);
        assertTrue(injector.getInstance(ShowProgramCorrectionScreenAction.class) instanceof ToggleProgramCorrectionScreenAction);
        assertTrue(injector.getInstance(NewCalibration.class) instanceof NewCalibrationImpl);
        assertEquals("Exit", injector.getInstance(TextResource.class).exit());
        // The anonymous TypeLiteral subclass keeps the generic type Set<CardPanel> at runtime, so
        // Guice looks up the set binding rather than a raw Set.
        Set<CardPanel> extensionCards = injector.getInstance(Key.get(new TypeLiteral<Set<CardPanel>>() { }));
        // the extension card is the one the calibration screen set up
        assertTrue(extensionCards.contains(injector.getInstance(DualRobotSlaveStatusCard.class)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CalibCommProtocol.sendPacketWithIntAndString(1031, 7, new RobotIdentification("20205000042"), new DataOutputStream(bytes));
        // Reads from the bytes just written. The three reads must follow the order of the send,
        // since each consumes its value from the stream.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1031, CalibCommProtocol.receiveInt(in));
        assertEquals(7, CalibCommProtocol.receiveInt(in));
        assertEquals(new RobotIdentification("20205000042"), CalibCommProtocol.receiveRobotIdentification(in));
    }
}
