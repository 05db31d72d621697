// Stand-in for the host program (PolyScope): looks up the variables of a program (the stand-in's programs have none).
package com.ur.view.variables.domain;

public class VariableLookupService {
}
