// Stand-in for the host program (PolyScope): the top-level screen navigation, with a stack of screens to go back to.
package com.ur.swing.flippable;

import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.Host;

public final class FlipManager {
    private static final FlipManager INSTANCE = new FlipManager();

    private final Deque<CardPanel> stack = new ArrayDeque<>();
    private Container screenContainer;
    private CardPanel currentScreen;

    private FlipManager() {
    }

    public static FlipManager getInstance() {
        return INSTANCE;
    }

    /** The window's content area the screens are shown in; without one the screens are only entered and exited. */
    public void setScreenContainer(Container container) {
        screenContainer = container;
        if (currentScreen != null) {
            display(currentScreen);
        }
    }

    public CardPanel getCurrentScreen() {
        return currentScreen;
    }

    /** Exits the current screen, shows this one and enters it; the back stack is kept. */
    public void show(CardPanel screen, Object argument) {
        exitCurrent();
        enterScreen(screen, argument);
    }

    /** Pushes the current screen, exits it and shows a screen of that class taken from the injector. */
    public void stackCurrentCardAndSwitchTo(Class<? extends CardPanel> screenClass, Object argument) {
        CardPanel screen = Host.injector().getInstance(screenClass);
        if (currentScreen != null) {
            stack.push(currentScreen);
        }
        Log.debug("FlipManager: switch to " + screenClass.getSimpleName());
        exitCurrent();
        enterScreen(screen, argument);
    }

    /** Exits the current screen and shows the previous one again, entering it with null. */
    public void back() {
        if (stack.isEmpty()) {
            Log.warning("FlipManager: no screen to go back to");
            return;
        }
        CardPanel previous = stack.pop();
        Log.debug("FlipManager: back to " + previous.getClass().getSimpleName());
        exitCurrent();
        enterScreen(previous, null);
    }

    private void exitCurrent() {
        if (currentScreen != null && currentScreen.isEntered()) {
            currentScreen.exit();
        }
    }

    private void enterScreen(CardPanel screen, Object argument) {
        currentScreen = screen;
        display(screen);
        screen.enter(argument);
    }

    private void display(CardPanel screen) {
        if (screenContainer == null) {
            return;
        }
        screenContainer.removeAll();
        if (screenContainer.getLayout() instanceof BorderLayout) {
            screenContainer.add(screen, BorderLayout.CENTER);
        } else {
            screenContainer.add(screen);
        }
        screen.setVisible(true);
        screenContainer.revalidate();
        screenContainer.repaint();
    }
}
