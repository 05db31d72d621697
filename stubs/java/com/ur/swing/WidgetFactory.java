// Stand-in for the host program (PolyScope): makes the buttons of the look and feel from actions.
package com.ur.swing;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class WidgetFactory {
    public JButton createButton(AbstractActionDefinition action) {
        return new JButton(action);
    }

    public AbstractButton createToggleButton(AbstractActionDefinition action) {
        return new JToggleButton(action);
    }
}
