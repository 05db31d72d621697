// Stand-in for the host program (PolyScope): runs a script with bash -c.
package com.ur.util.commandline;

import com.ur.util.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BashScriptRunner {
    private final String script;
    private final List<ScriptListener> listeners = new CopyOnWriteArrayList<>();
    private final StringBuffer output = new StringBuffer();

    public BashScriptRunner(String script) {
        this.script = script;
    }

    public void addScriptListener(ScriptListener listener) {
        listeners.add(listener);
    }

    public void remScriptListener(ScriptListener listener) {
        listeners.remove(listener);
    }

    /** Runs the script and waits for it to end; its standard output is then in getOutputString(). */
    public void execute() throws IOException {
        output.setLength(0);
        Process process = start();
        PrintStream input = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
        if (listeners.isEmpty()) {
            input.close();
        }
        Thread errReader = drain(process.getErrorStream(), input, false);
        readLines(process.getInputStream(), input, true);
        int exitCode;
        try {
            exitCode = process.waitFor();
            errReader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            throw new InterruptedIOException("Interrupted while running: " + script);
        } finally {
            input.close();
        }
        for (ScriptListener listener : listeners) {
            listener.onComplete(exitCode);
        }
    }

    /** Starts the script and returns at once; its output is read on daemon threads so it never blocks. */
    public void executeBackground() {
        output.setLength(0);
        final Process process;
        try {
            process = start();
        } catch (IOException e) {
            Log.error("Could not start script: " + script, e);
            return;
        }
        final PrintStream input = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
        final Thread errReader = drain(process.getErrorStream(), input, false);
        Thread outReader = new Thread(() -> {
            readLines(process.getInputStream(), input, true);
            try {
                int exitCode = process.waitFor();
                errReader.join();
                input.close();
                for (ScriptListener listener : listeners) {
                    listener.onComplete(exitCode);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "bash stdout: " + script);
        outReader.setDaemon(true);
        outReader.start();
    }

    public String getOutputString() {
        return output.toString();
    }

    private Process start() throws IOException {
        return new ProcessBuilder("bash", "-c", script).start();
    }

    private Thread drain(InputStream stream, PrintStream input, boolean std) {
        Thread thread = new Thread(() -> readLines(stream, input, std), "bash stderr: " + script);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void readLines(InputStream stream, PrintStream input, boolean std) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (std) {
                    output.append(line).append('\n');
                }
                for (ScriptListener listener : listeners) {
                    if (std) {
                        listener.onStdLine(line, input);
                    } else {
                        listener.onErrLine(line, input);
                    }
                }
            }
        } catch (IOException e) {
            Log.debug("Stopped reading output of script: " + script + ": " + e);
        }
    }
}
