// Stand-in for the host program (PolyScope): the card that edits a program node of type T.
package com.ur.view.program;

import com.ur.swing.CardPanel;

public abstract class CommandPanel<T> extends CardPanel {
}
