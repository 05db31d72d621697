// Stand-in for the host program (PolyScope): told when the user has finished entering a value.
package com.ur.swing;

public interface CompletedListener {
    void requestApply();

    abstract class Template implements CompletedListener {
    }
}
