// Stand-in for the host program (PolyScope): the font factory of the current look and feel.
package com.ur.swing;

import javax.inject.Singleton;

@Singleton
public class FontFactory extends URFontFactory {
}
