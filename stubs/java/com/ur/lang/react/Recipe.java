// Stand-in for the host program (PolyScope): a source of values, here one provider.
package com.ur.lang.react;

import javax.inject.Provider;

public class Recipe<T> {
    private final Provider<T> provider;

    public Recipe(Provider<T> provider) {
        this.provider = provider;
    }

    public Provider<T> lastProvider() {
        return provider;
    }
}
