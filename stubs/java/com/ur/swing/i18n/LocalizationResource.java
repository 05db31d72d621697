// Stand-in for the host program (PolyScope): marker of a module's text resource.
package com.ur.swing.i18n;

public interface LocalizationResource {
}
