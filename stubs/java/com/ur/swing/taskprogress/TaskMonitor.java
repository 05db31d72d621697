// Stand-in for the host program (PolyScope): runs a task on its own thread and waits for it to finish.
package com.ur.swing.taskprogress;

import com.ur.util.concurrent.ParallelTask;
import com.ur.util.logging.Log;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

public class TaskMonitor {

    /** On the Swing thread, events keep being handled while waiting (as behind the host's progress dialog). */
    public void runAndWait(ParallelTask task) {
        Log.info("Task started: " + task.getName());
        if (SwingUtilities.isEventDispatchThread()) {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } finally {
                    SwingUtilities.invokeLater(loop::exit); // handled by the loop once entered
                }
            }, task.getName());
            thread.start();
            loop.enter();
            joinQuietly(thread);
        } else {
            Thread thread = new Thread(task, task.getName());
            thread.start();
            joinQuietly(thread);
        }
        Log.info("Task finished: " + task.getName());
    }

    private static void joinQuietly(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
