// Stand-in for the host program (PolyScope): the binder handed to a module's ServicesBinder, backed by Guice.
package com.ur.injection;

import com.google.inject.multibindings.Multibinder;

public class Binder {
    private final com.google.inject.Binder guice;

    public Binder(com.google.inject.Binder guice) {
        this.guice = guice;
    }

    public <T> void bindClass(Class<T> key, Class<? extends T> implementation) {
        if (key == implementation) {
            guice.bind(key);
        } else {
            guice.bind(key).to(implementation);
        }
    }

    /** Adds the implementation to the set bound for the extension point, so {@code Set<K>} can be injected. */
    public <T> void bindToExtensionPoint(Class<T> key, Class<? extends T> implementation) {
        Multibinder.newSetBinder(guice, key).addBinding().to(implementation);
    }

    public void requestStaticBinding(Class<?> type) {
        guice.requestStaticInjection(type);
    }
}
