// Stand-in for the host program (PolyScope): receives the output lines and exit code of a script.
package com.ur.util.commandline;

import java.io.PrintStream;

public interface ScriptListener {
    void onStdLine(String line, PrintStream input);

    void onErrLine(String line, PrintStream input);

    void onComplete(int exitCode);
}
