// Stand-in for the host program (PolyScope): the builder handed to ServicesBinder.load (nothing to build here).
package com.ur.injection;

public class Builder {
}
