// Stand-in for the host program (PolyScope): what a view can ask the host for (text resources, fonts).
package com.ur.swing;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.Host;

@Singleton
public class ViewContext {
    private final URFontFactory fontFactory;

    @Inject
    public ViewContext(URFontFactory fontFactory) {
        this.fontFactory = fontFactory;
    }

    public <T> T getTextResource(Class<T> resourceClass) {
        return Host.injector().getInstance(resourceClass);
    }

    public URFontFactory getFontFactory() {
        return fontFactory;
    }
}
