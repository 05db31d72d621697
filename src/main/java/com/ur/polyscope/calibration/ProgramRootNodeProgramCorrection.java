/*
 * Stands in for the normal program root: it shows no child nodes and hands out a main program
 * whose panel is ProgramCorrection. The constructor passes every injected dependency to
 * ProgramRootNode unchanged, and the two overrides replace the tree contents and the main program.
 */
package com.ur.polyscope.calibration;

import com.ur.i18n.TextResource;
import com.ur.polyscope.logging.naming.ReservedNamesProvider;
import com.ur.polyscope.program.ProgramComponent;
import com.ur.view.program.CommandPanel;
import com.ur.view.variables.domain.VariableLookupService;

import gui.commandpanels.ProgramCorrection;
import gui.polyscope.program.ProgramTreeModel;
import gui.program.EntityFactory;
import gui.program.InitVariablesNode;
import gui.program.MainProgram;
import gui.program.PlaceholderNode;
import gui.program.ProgramRootNode;
import gui.program.preamble.ProgramNodePreambleScriptGenerator;

import java.util.Set;

import javax.inject.Inject;

public class ProgramRootNodeProgramCorrection extends ProgramRootNode {

    @Inject
    public ProgramRootNodeProgramCorrection(
            Set<ProgramComponent> components,
            VariableLookupService variableLookupService,
            EntityFactory entityFactory,
            ProgramTreeModel programTreeModel,
            Set<ProgramNodePreambleScriptGenerator> preambleScriptGenerators,
            ReservedNamesProvider reservedNamesProvider,
            TextResource textResource,
            InitVariablesNode initVariablesNode) {

        // This factory-made main program only satisfies the superclass; the getMainProgram
        // override below never returns it.
        super(components,
              variableLookupService,
              entityFactory.createMainProgram(),
              programTreeModel,
              preambleScriptGenerators,
              reservedNamesProvider,
              textResource,
              initVariablesNode);
    }

    @Override
    public int getChildCount() {
        // Returning zero hides any children the superclass holds.
        return 0;
    }

    @Override
    public MainProgram getMainProgram() {
        // Each call builds a new MainProgram around a new PlaceholderNode, so no two callers share
        // one instance.
        return new MainProgram(new PlaceholderNode()) {
            @Override
            public Class<? extends CommandPanel<MainProgram>> getCardClass() {
                return ProgramCorrection.class;
            }
        };
    }

}
