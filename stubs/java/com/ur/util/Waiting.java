// Stand-in for the host program (PolyScope): waiting for a condition, and pausing.
package com.ur.util;

import java.util.concurrent.TimeUnit;

public final class Waiting {
    private static final long POLL_MILLIS = 20;

    private Waiting() {
    }

    public interface ItHappens {
        boolean itHappened();
    }

    /** Polls until the condition holds or the time is up; returns whether it held. */
    public static boolean until(ItHappens condition, int timeout, TimeUnit unit) {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!condition.itHappened()) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            try {
                Thread.sleep(Math.min(POLL_MILLIS, Math.max(1, TimeUnit.NANOSECONDS.toMillis(left))));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.itHappened();
            }
        }
        return true;
    }

    public static void pause(int time, TimeUnit unit) {
        try {
            unit.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
