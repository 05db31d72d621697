// Stand-in for the host program (PolyScope): hamburger-menu action that shows the program correction screen.
package com.ur.view.action;

import com.ur.swing.AbstractActionDefinition;

public abstract class ShowProgramCorrectionScreenAction extends AbstractActionDefinition {
}
