// Stand-in for the host program (PolyScope): the side areas of the base view (nothing is put there here).
package com.ur.swing.baseview;

public class SidePlaceholders {
}
