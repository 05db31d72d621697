/*
 * Runs a shell command through a bash script runner after filling its format placeholders, logging
 * whatever goes wrong instead of throwing. Standard output is ignored, each error line is logged,
 * and a nonzero exit code is logged once the script completes.
 */
package com.ur.polyscope.calibration;

import com.ur.util.commandline.BashScriptRunner;
import com.ur.util.commandline.ScriptListener;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.io.PrintStream;

public class AssignIP {
    /**
     * Formats the command with the given arguments and runs it as a bash script.
     */
    public static void runShellCommand(String cmd, String... args) {
        // The cast spreads the varargs array into separate format arguments, so "ip %s %s" with
        // {"a", "b"} becomes "ip a b".
        cmd = String.format(cmd, (Object[]) args);
        final BashScriptRunner bsr = new BashScriptRunner(cmd);
        final ScriptListener listener = new AScriptListener();
        bsr.addScriptListener(listener);
        try {
            bsr.execute();
        } catch (IOException ex) {
            // An IOException is logged and swallowed, so callers get no sign of failure.
            Log.error("Could not assign ip statically... ", ex);
        } finally {
            // Detaching in finally removes the listener whether execute returned or threw.
            bsr.remScriptListener(listener);
        }
    }

    private static class AScriptListener implements ScriptListener {

        @Override
        public void onStdLine(String line, PrintStream input) {
        }

        @Override
        public void onErrLine(String line, PrintStream input) {
            Log.error(line);
        }

        @Override
        public void onComplete(int result) {
            // Exit code zero counts as success and logs nothing.
            if (result != 0) {
                Log.error("AssignIP failed with code " + result);
            }
        }

    }
}
