// Stand-in for the host program (PolyScope): something registered that can be undone.
package com.ur.util.event;

public interface Subscription {
    void dispose();
}
