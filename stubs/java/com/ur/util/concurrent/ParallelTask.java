// Stand-in for the host program (PolyScope): a named piece of work run by the task monitor.
package com.ur.util.concurrent;

public abstract class ParallelTask implements Runnable {
    private final String name;

    public ParallelTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public abstract void run();
}
