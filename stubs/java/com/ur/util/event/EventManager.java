// Stand-in for the host program (PolyScope): the host's event hub. The stand-in raises no program or installation
// events, so a veto has nothing to hold back.
package com.ur.util.event;

import javax.inject.Singleton;

@Singleton
public class EventManager {
    public Subscription addVeto(Class<?> listenerType) {
        return () -> { };
    }
}
