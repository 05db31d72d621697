// Stand-in for the host program (PolyScope): the language the user interface runs in.
package com.ur.lang.resources;

import java.util.Locale;

public class LocaleProvider {
    public Locale getLocale() {
        return Locale.getDefault();
    }
}
