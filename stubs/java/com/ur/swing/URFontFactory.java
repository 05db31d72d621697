// Stand-in for the host program (PolyScope): the fonts of the look and feel.
package com.ur.swing;

import java.awt.Font;

import javax.inject.Singleton;
import javax.swing.UIManager;

@Singleton
public class URFontFactory {
    public enum Style {
        BOLD
    }

    public enum Size {
        SMALL
    }

    public Font getDefaultFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }

    public Font getRelativeFont(Style style) {
        return getDefaultFont().deriveFont(Font.BOLD);
    }

    public Font getRelativeFont(Size size) {
        Font font = getDefaultFont();
        int small = UIManager.getInt("SmallFontSize");
        return font.deriveFont((float) (small > 0 ? small : Math.max(8, font.getSize() - 2)));
    }
}
