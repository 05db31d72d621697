// Stand-in for the host program (PolyScope): an action of a widget; its "Function" value says what kind of button it is.
package com.ur.swing;

public interface ActionDefinition {
    enum Function {
        PRIMARY,
        INLINE_ACTION
    }
}
