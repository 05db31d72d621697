// Stand-in for the host program (PolyScope): the host's icons; the art is not here, so each is a blank placeholder.
package com.ur.resources;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class ViewImageResource {
    private static final Icon GTK_ADD = blank("gtk-add");
    private static final Icon PROGRAM_FOLDER = blank("program-folder");
    private static final Icon PROGRAM_WAYPOINT = blank("program-waypoint");

    private ViewImageResource() {
    }

    public static Icon gtkAdd() {
        return GTK_ADD;
    }

    public static Icon programFolder() {
        return PROGRAM_FOLDER;
    }

    public static Icon programWaypoint() {
        return PROGRAM_WAYPOINT;
    }

    private static Icon blank(String name) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
    }
}
