// Stand-in for the host program (PolyScope): a card (screen part) that is entered when shown and exited when left.
package com.ur.swing;

import com.ur.swing.flippable.FlipManager;
import com.ur.swing.flippable.FlippablePanel;

import java.awt.Component;

import javax.swing.JPanel;

public class CardPanel extends JPanel {
    protected final FlipManager flipManager = FlipManager.getInstance();
    private volatile boolean entered;

    public CardPanel() {
    }

    public void enter(Object argument) {
        entered = true;
    }

    public Object exit() {
        entered = false;
        return null;
    }

    /** True between enter and exit. */
    public boolean isEntered() {
        return entered;
    }

    protected void resetAll() {
        revalidate();
        repaint();
    }

    /**
     * Switches inside the nearest enclosing FlippablePanel that holds a card of that class (walking up through the
     * containers and each flippable's card parent), else pushes the current screen and shows a new one.
     */
    protected void stackCurrentCardAndSwitchTo(Class<? extends CardPanel> cardClass, Object argument) {
        Component component = getParent();
        for (int steps = 0; component != null && steps < 1000; steps++) {
            if (component instanceof FlippablePanel) {
                FlippablePanel flippable = (FlippablePanel) component;
                if (flippable.holds(cardClass)) {
                    flippable.switchTo(cardClass, argument);
                    return;
                }
                component = flippable.getCardParent() != null ? flippable.getCardParent() : flippable.getParent();
            } else {
                component = component.getParent();
            }
        }
        flipManager.stackCurrentCardAndSwitchTo(cardClass, argument);
    }
}
