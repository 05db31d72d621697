// Stand-in for the host program (PolyScope): kind of number keypad.
package com.ur.swing.number;

public enum Mode {
    Standard
}
