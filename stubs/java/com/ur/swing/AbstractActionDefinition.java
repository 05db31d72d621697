// Stand-in for the host program (PolyScope): base of the actions given to the widget factory.
package com.ur.swing;

import javax.swing.AbstractAction;

public abstract class AbstractActionDefinition extends AbstractAction implements ActionDefinition {
    public AbstractActionDefinition() {
    }
}
