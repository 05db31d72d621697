// Stand-in for the host program (PolyScope): told when a hidden swipe gesture was made on a component.
package com.ur.util.swing;

public interface SecretSwipeCallback<T> {
    void handleSecretSwipe(T component);
}
