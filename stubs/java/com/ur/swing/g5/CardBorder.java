// Stand-in for the host program (PolyScope): the titled frame around a card.
package com.ur.swing.g5;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class CardBorder extends TitledBorder {
    public CardBorder(String title) {
        super(BorderFactory.createLineBorder(G5LookAndFeel.UNIVERSAL_ROBOTS_DARK_BLUE), title);
    }
}
