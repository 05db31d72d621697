package com.ur.polyscope.calibration;

import com.google.inject.Injector;
import com.ur.disk.Directories;
import com.ur.util.Waiting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import standin.HostStart;

/**
 * Test side of the start: the module loaded into the host stand-in exactly as {@link HostStart} does it, the backend it
 * starts stopped again, and a few ways to use the Swing screens and dialogs the way a user would.
 */
public final class HostFixture {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        PrintStream original = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                // Host threads and the Swing thread write concurrently with log() and clearLog(),
                // so all access to LOG locks on it.
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    private HostFixture() {
    }

    public static Injector start() throws Exception {
        // Dialogs left by an earlier test are disposed, so dialog(title) only finds ones this test
        // opens.
        closeDialogs();
        return HostStart.loadModule();
    }

    /** Asks the backend the module started to quit and ends the module's socket thread. */
    public static void stop(Injector injector) {
        closeDialogs();
        MainCalibrationImpl main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        // Set before the quit request, so the socket thread ends once the backend goes away.
        main.getSocket().setShutdown(true);
        if (main.backendIsRunning()) {
            main.getSocket().sendQuitRequest();
            // Waits up to 5 s. The result is ignored, so a backend that does not quit does not
            // fail the teardown.
            Waiting.until(() -> !main.backendIsRunning(), 5, TimeUnit.SECONDS);
        }
    }

    /** What the host logged (Log prints to System.err) since the last call of clearLog. */
    public static String log() {
        synchronized (LOG) {
            // Bytes arrive one at a time, so a multi-byte UTF-8 character reads correctly only
            // once all its bytes are written.
            return LOG.toString(StandardCharsets.UTF_8);
        }
    }

    public static void clearLog() {
        synchronized (LOG) {
            LOG.reset();
        }
    }

    public static boolean waitFor(Waiting.ItHappens condition) {
        // Returns false after 10 s instead of throwing. Callers wrap it in assertTrue.
        return Waiting.until(condition, 10, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        // invokeAndWait throws an Error when called on the Swing thread, so these helpers are only
        // for test threads.
        SwingUtilities.invokeAndWait(runnable);
    }

    public static <T> T get(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // An exception from the callable is passed back and rethrown as itself on the calling
        // thread. An Error is not caught here and comes out of invokeAndWait wrapped.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Waits for a shown dialog with this title. */
    public static JDialog dialog(String title) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        // The wait result is not checked. A missing dialog shows up as the null check below, with
        // its title in the message.
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    found.set((JDialog) window);
                    return true;
                }
            }
            return false;
        });
        if (found.get() == null) {
            throw new AssertionError("No dialog titled \"" + title + "\" shown");
        }
        return found.get();
    }

    /** Presses the button with this text (or text starting with it) inside the container, on the Swing thread. */
    public static void press(Container container, String text) throws Exception {
        // The lookup runs on the Swing thread. The click also goes through the Swing thread, via
        // doClick.
        AbstractButton button = get(() -> button(container, text));
        if (button == null) {
            throw new AssertionError("No button \"" + text + "\"");
        }
        run(button::doClick);
    }

    public static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            // Prefix match, first hit in component order. That lets "<html>Program correction"
            // match an HTML label, but a short text can also match a longer one.
            if (component instanceof AbstractButton && ((AbstractButton) component).getText() != null
                    && ((AbstractButton) component).getText().startsWith(text)) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton inner = button((Container) component, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    public static void closeDialogs() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog) {
                // Every JDialog is disposed, shown or not.
                window.dispose();
            }
        }
    }

    /** Writes a file (a program, an installation) into the host's programs folder. */
    public static File program(String name, String content) throws IOException {
        File file = new File(Directories.programs(), name);
        // The folder may not exist yet. Files.writeString then writes UTF-8 and replaces any
        // existing file.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }
}
