// Stand-in for the host program (PolyScope): colours of the look and feel and the UIManager keys the module reads.
package com.ur.swing.g5;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

public final class G5LookAndFeel {
    public static final Color UNIVERSAL_ROBOTS_DARK_BLUE = new Color(0, 41, 86);
    public static final Color RUN_GREEN_FOREGROUND = new Color(0, 133, 62);

    private G5LookAndFeel() {
    }

    /** Puts the look-and-feel keys the module reads into the UIManager (the start and the tests call it). */
    public static void install() {
        UIManager.put("CardPanel.background", new Color(226, 226, 226));
        UIManager.put("CardPanel.space", 5);
        UIManager.put("SmallFontSize", 11);
        UIManager.put("ScrollPaneBorder", BorderFactory.createLineBorder(new Color(180, 180, 180)));
    }
}
