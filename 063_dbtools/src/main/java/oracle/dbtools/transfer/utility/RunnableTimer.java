package oracle.dbtools.transfer.utility;

import oracle.dbtools.util.Logger;

/**
 * Times a piece of work and logs how long it took.
 */
public final class RunnableTimer {
    private RunnableTimer() {
    }

    public static void time(String tag, Runnable work) {
        long start = System.nanoTime();
        Logger.info(RunnableTimer.class, tag + " [");
        try {
            work.run();
        } finally {
            Logger.info(RunnableTimer.class, "] " + tag + " Elapsed = " + asHMSS(System.nanoTime() - start));
        }
    }

    /**
     * A duration in nanoseconds as hours, minutes, seconds and milliseconds, e.g. 3723004000000
     * gives "1:02:03.004".
     */
    public static String asHMSS(long nanos) {
        long millis = nanos / 1_000_000L;
        long hours = millis / 3_600_000L;
        long minutes = (millis / 60_000L) % 60;
        long seconds = (millis / 1000L) % 60;
        return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis % 1000);
    }
}
