/*
 * Checks that a ProgramRootNodeProgramCorrection built by the injector from HostFixture starts
 * with no children, and that its main program's card class is ProgramCorrection. Each test gets a
 * fresh injector, which tearDown stops.
 */
package com.ur.polyscope.calibration;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;

import gui.commandpanels.ProgramCorrection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProgramRootNodeProgramCorrectionTest {
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        injector = HostFixture.start();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    @Test
    public void builtByInjectorHasNoChildrenAndMainProgramShowsProgramCorrectionPanel() {
        ProgramRootNodeProgramCorrection root = injector.getInstance(ProgramRootNodeProgramCorrection.class);

        assertEquals(0, root.getChildCount());
        assertEquals(ProgramCorrection.class, root.getMainProgram().getCardClass());
    }
}
