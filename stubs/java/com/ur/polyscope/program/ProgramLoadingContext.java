// Stand-in for the host program (PolyScope): tells whether a program is being loaded.
package com.ur.polyscope.program;

import java.util.concurrent.atomic.AtomicInteger;

public class ProgramLoadingContext {
    private static final AtomicInteger LOADS_IN_PROGRESS = new AtomicInteger();

    public boolean isLoading() {
        return LOADS_IN_PROGRESS.get() > 0;
    }

    /** Called by the program loader around each load. */
    public static void loadStarted() {
        LOADS_IN_PROGRESS.incrementAndGet();
    }

    public static void loadEnded() {
        LOADS_IN_PROGRESS.decrementAndGet();
    }
}
