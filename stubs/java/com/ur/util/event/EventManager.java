// Stand-in for the host program (PolyScope): the host's event hub; here it keeps the vetoes (listener types
// whose events are held back while a veto is in place).
package com.ur.util.event;

import javax.inject.Singleton;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Singleton
public class EventManager {
    private final List<Class<?>> vetoes = new ArrayList<>();

    public Subscription addVeto(Class<?> listenerType) {
        synchronized (vetoes) {
            vetoes.add(listenerType);
        }
        AtomicBoolean disposed = new AtomicBoolean();
        return () -> {
            if (disposed.compareAndSet(false, true)) {
                synchronized (vetoes) {
                    vetoes.remove(listenerType);
                }
            }
        };
    }

    public boolean isVetoed(Class<?> listenerType) {
        synchronized (vetoes) {
            return vetoes.contains(listenerType);
        }
    }
}
