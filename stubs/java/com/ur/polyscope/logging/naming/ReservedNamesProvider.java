// Stand-in for the host program (PolyScope): provider of names a program may not use (no names reserved here).
package com.ur.polyscope.logging.naming;

public class ReservedNamesProvider {
}
