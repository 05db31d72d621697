// Stand-in for the host program (PolyScope): a panel showing one of its cards at a time (CardLayout).
package com.ur.swing.flippable;

import com.ur.swing.CardPanel;

import java.awt.CardLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import standin.Host;

/**
 * Cards are entered/exited on a switch only while the card parent is entered (or when there is none);
 * enterActiveChild/exitActiveChild enter/exit the current card unless it already is entered/exited.
 */
public class FlippablePanel extends JPanel {
    private final CardLayout cardLayout = new CardLayout();
    private final Map<Class<? extends CardPanel>, CardPanel> cards = new LinkedHashMap<>();
    private CardPanel cardParent;
    private CardPanel currentCard;

    public FlippablePanel() {
        setLayout(cardLayout);
    }

    public void addCardPanel(CardPanel card) {
        addCardPanel(card.getClass(), card);
    }

    public void addCardPanel(Class<? extends CardPanel> cardClass, CardPanel card) {
        CardPanel old = cards.put(cardClass, card);
        if (old != null && old != card && !cards.containsValue(old)) {
            remove(old);
        }
        add(card, key(card));
        if (currentCard == null || currentCard == old) {
            currentCard = card;
            cardLayout.show(this, key(card));
        }
    }

    public void setCardParent(CardPanel cardParent) {
        this.cardParent = cardParent;
    }

    public CardPanel getCardParent() {
        return cardParent;
    }

    /** True when a card of that class was added (exactly under that class, or an instance of it). */
    public boolean holds(Class<? extends CardPanel> cardClass) {
        return find(cardClass) != null;
    }

    public CardPanel getCurrentCard() {
        return currentCard;
    }

    public void switchTo(Class<? extends CardPanel> cardClass) {
        switchTo(cardClass, null);
    }

    public void switchTo(Class<? extends CardPanel> cardClass, Object argument) {
        CardPanel card = find(cardClass);
        if (card == null) {
            card = Host.injector().getInstance(cardClass);
            addCardPanel(cardClass, card);
        } else if (card.getParent() != this) {
            add(card, key(card));
        }
        CardPanel old = currentCard;
        currentCard = card;
        cardLayout.show(this, key(card));
        revalidate();
        repaint();
        if (cardParent == null || cardParent.isEntered()) {
            if (old != null && old.isEntered()) {
                old.exit();
            }
            card.enter(argument);
        }
    }

    public void enterActiveChild(Object argument) {
        if (currentCard != null && !currentCard.isEntered()) {
            currentCard.enter(argument);
        }
    }

    public void exitActiveChild() {
        if (currentCard != null && currentCard.isEntered()) {
            currentCard.exit();
        }
    }

    private CardPanel find(Class<? extends CardPanel> cardClass) {
        CardPanel card = cards.get(cardClass);
        if (card == null) {
            for (CardPanel candidate : cards.values()) {
                if (cardClass.isInstance(candidate)) {
                    return candidate;
                }
            }
        }
        return card;
    }

    private static String key(CardPanel card) {
        return card.getClass().getName() + "@" + System.identityHashCode(card);
    }
}
