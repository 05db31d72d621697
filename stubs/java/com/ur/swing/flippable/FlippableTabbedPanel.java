// Stand-in for the host program (PolyScope): tabs of cards. The module never shows it (it places the card itself),
// so here it only keeps the cards and enters/exits the selected one.
package com.ur.swing.flippable;

import com.ur.swing.CardPanel;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

public class FlippableTabbedPanel {
    private final List<CardPanel> cards = new ArrayList<>();
    private CardPanel cardParent;
    private int selectedIndex = -1;

    public FlippableTabbedPanel() {
    }

    public void addCardPanel(CardPanel card, String title) {
        cards.add(card);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public void setSelectedIndex(int index) {
        if (index < 0 || index >= cards.size()) {
            throw new IndexOutOfBoundsException("No tab " + index);
        }
        selectedIndex = index;
    }

    public void setCardParent(CardPanel cardParent) {
        this.cardParent = cardParent;
    }

    public void enterActiveChild(Object argument) {
        CardPanel card = selected();
        if (card != null && !card.isEntered()) {
            card.enter(argument);
        }
    }

    public void exitActiveChild() {
        CardPanel card = selected();
        if (card != null && card.isEntered()) {
            card.exit();
        }
    }

    /** Selects the tab holding a card of that class (taken from the injector and added when there is none). */
    public void switchTo(Class<? extends CardPanel> cardClass, Object argument) {
        int index = -1;
        for (int i = 0; i < cards.size() && index < 0; i++) {
            if (cardClass.isInstance(cards.get(i))) {
                index = i;
            }
        }
        if (index < 0) {
            CardPanel card = Host.injector().getInstance(cardClass);
            addCardPanel(card, card.getName());
            index = cards.size() - 1;
        }
        CardPanel old = selected();
        selectedIndex = index;
        if (cardParent == null || cardParent.isEntered()) {
            if (old != null && old.isEntered()) {
                old.exit();
            }
            cards.get(index).enter(argument);
        }
    }

    private CardPanel selected() {
        return selectedIndex < 0 ? null : cards.get(selectedIndex);
    }
}
