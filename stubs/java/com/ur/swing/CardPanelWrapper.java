// Stand-in for the host program (PolyScope): a card that shows another card and passes enter/exit on to it.
package com.ur.swing;

import java.awt.BorderLayout;

public class CardPanelWrapper<T extends CardPanel> extends CardPanel {
    private final T wrapped;

    protected CardPanelWrapper(T wrapped) {
        this.wrapped = wrapped;
        setLayout(new BorderLayout());
        add(wrapped, BorderLayout.CENTER);
    }

    @Override
    public void enter(Object argument) {
        super.enter(argument);
        if (wrapped.getParent() != this) {
            add(wrapped, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        wrapped.enter(argument);
    }

    @Override
    public Object exit() {
        Object result = wrapped.exit();
        super.exit();
        return result;
    }
}
