// Stand-in for the host program (PolyScope): detects a hidden swipe, a drag across a button covering at least
// a given horizontal distance, and tells the callback once per drag.
package com.ur.util.swing;

import javax.swing.JButton;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class SecretSwipeListener implements MouseMotionListener, MouseListener {
    private final SecretSwipeCallback<JButton> callback;
    private final JButton button;
    private final int distance;
    private Integer startX;
    private boolean swiped;

    /** Also listens to the button's presses and releases, so each drag is measured from where it began. */
    public SecretSwipeListener(SecretSwipeCallback<JButton> callback, JButton button, int distance) {
        this.callback = callback;
        this.button = button;
        this.distance = distance;
        button.addMouseListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        swiped = false;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        startX = null;
        swiped = false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (startX == null) {
            startX = e.getX();
        }
        if (!swiped && Math.abs(e.getX() - startX) >= distance) {
            swiped = true;
            callback.handleSecretSwipe(button);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        startX = null;
        swiped = false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
