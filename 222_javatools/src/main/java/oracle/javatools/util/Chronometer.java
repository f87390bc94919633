package oracle.javatools.util;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Utility class to measure code performance with no external dependencies. 
 * </p><p>
 * The instance of a chronometer must be explicitly {@link #start started} and {@link #stop stopped}, 
 * otherwise will yield {@code 0L} as the elapsed time.
 * </p><p>
 * The timer can be stopped and resumed. If measurements of partial/sub-tasks are required, 
 * the user can ask for partial times by marking their locations ({@link #newLap(String) newLap()}) and later
 * requesting the elapsed time of a marked lap ({@link #getLap(String)}).
 * </p><p>
 * The time elapsed can be turned into a human-readable, ready for printing, format, by means of {@link #format(long)}. 
 * </p>
 * 
 * @see System#currentTimeMillis()
 */
public final class Chronometer {

    private static final String TOTAL_PREFIX = "Total elapsed time: ";
    private static final String LAP_TEMPLATE = "Elapsed time for lap %s: %s";
    
    private static final String UNIT_HOURS = "h";
    private static final String UNIT_MINUTES = "m";
    private static final String UNIT_SECONDS = "s";
    private static final String UNIT_MILLISENCONDS = "ms";
    private static final String UNIT_MICROSENCONDS = "?s";
    private static final String UNIT_NANOSENCONDS = "ns";
    /**
     * Unit sizes come from TimeUnit, e.g. one hour is 3600000 ms and one second is 1000000000 ns,
     * so the divisions below need no literal constants.
     */
    private static final long HOUR_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.HOURS);
    private static final long MINUTE_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.MINUTES);
    private static final long SECOND_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS);
    private static final long HOUR_IN_NANOS = TimeUnit.NANOSECONDS.convert(1L, TimeUnit.HOURS);
    private static final long MINUTE_IN_NANOS = TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MINUTES);
    private static final long SECOND_IN_NANOS = TimeUnit.NANOSECONDS.convert(1L, TimeUnit.SECONDS);
    private static final long MILLIS_IN_NANOS = TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS);
    private static final long MICROS_IN_NANOS = TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MICROSECONDS);
    
    /**
     * These templates fill in largest unit first, e.g. 3723004 ms prints as 1h:2m:3s.4ms.
     */
    private static final String HOURS_TO_MILLIS_TEMPLATE = "%d"+UNIT_HOURS+":"+"%d"+UNIT_MINUTES+":"+"%d"+UNIT_SECONDS+"."+"%d"+UNIT_MILLISENCONDS; 
    private static final String MINUTES_TO_MILLIS_TEMPLATE = "%d"+UNIT_MINUTES+":"+"%d"+UNIT_SECONDS+"."+"%d"+UNIT_MILLISENCONDS; 
    private static final String SECONDS_TO_MILLIS_TEMPLATE = "%d"+UNIT_SECONDS+"."+"%d"+UNIT_MILLISENCONDS; 
    private static final String MILLIS_TEMPLATE = "%d"+UNIT_MILLISENCONDS; 
    
    private static final String HOURS_TO_NANOS_TEMPLATE = HOURS_TO_MILLIS_TEMPLATE+" "+"%d"+UNIT_MICROSENCONDS+" "+"%d"+UNIT_NANOSENCONDS; 
    private static final String MINUTES_TO_NANOS_TEMPLATE = MINUTES_TO_MILLIS_TEMPLATE+" "+"%d"+UNIT_MICROSENCONDS+" "+"%d"+UNIT_NANOSENCONDS; 
    private static final String SECONDS_TO_NANOS_TEMPLATE = SECONDS_TO_MILLIS_TEMPLATE+" "+"%d"+UNIT_MICROSENCONDS+" "+"%d"+UNIT_NANOSENCONDS; 
    private static final String MILLIS_TO_NANOS_TEMPLATE = MILLIS_TEMPLATE+" "+"%d"+UNIT_MICROSENCONDS+" "+"%d"+UNIT_NANOSENCONDS; 
    private static final String MICROS_TO_NANOS_TEMPLATE = "%d"+UNIT_MICROSENCONDS+" "+"%d"+UNIT_NANOSENCONDS; 
    private static final String NANOS_TEMPLATE = "%d"+UNIT_NANOSENCONDS; 
    
    /**
     * The available timer resolutions.
     */
    public static enum Precision {
        /**
         * Uses {@link System#currentTimeMillis() } to measure times.
         */
        Milliseconds {
            @Override
            long now(){
                return System.currentTimeMillis();
            }

            @Override
            String format(long time) {
                // The DecimalFormat built here is never used for output; String.format does all
                // the formatting.
                DecimalFormat fmt = new DecimalFormat();
                fmt.setParseIntegerOnly(true);
                // Each branch picks the largest unit that is at least one, then removes each
                // printed part so the last field is the remainder. For example, 61500 ms is
                // 1m:1s.500ms.
                if (time < SECOND_IN_MILLIS) {
                    return String.format(MILLIS_TEMPLATE, time);
                } else if (time < MINUTE_IN_MILLIS) {
                    long s = time / SECOND_IN_MILLIS;
                    long ms = s * SECOND_IN_MILLIS;
                    return String.format(SECONDS_TO_MILLIS_TEMPLATE, s, time - ms);
                } else if (time < HOUR_IN_MILLIS) {
                    long m = time / MINUTE_IN_MILLIS;
                    long ms = m * MINUTE_IN_MILLIS;
                    // The modulo keeps seconds below 60 once whole minutes have been taken out.
                    long s = (time / SECOND_IN_MILLIS) % 60;
                    ms += s * SECOND_IN_MILLIS;
                    return String.format(MINUTES_TO_MILLIS_TEMPLATE, m, s, time - ms);
                } else {
                    long h = time / HOUR_IN_MILLIS;
                    long ms = h * HOUR_IN_MILLIS;
                    long m = (time / MINUTE_IN_MILLIS) % 60;
                    ms += m * MINUTE_IN_MILLIS;
                    long s = (time / SECOND_IN_MILLIS) % 60;
                    ms += s * SECOND_IN_MILLIS;
                    return String.format(HOURS_TO_MILLIS_TEMPLATE, h, m, s, time - ms);
                }
            }
        }, 
        
        /**
         * Uses {@link System#nanoTime()} to measure times.
         */
        Nanoseconds {
            @Override
            long now(){
                return System.nanoTime();
            }

            @Override
            String format(long time) {
                DecimalFormat fmt = new DecimalFormat();
                fmt.setParseIntegerOnly(true);
                // Same scheme at nanosecond resolution, e.g. 1234567 ns prints as 1ms 234?s 567ns.
                if (time < MICROS_IN_NANOS) {
                    return String.format(NANOS_TEMPLATE, time);
                } else if (time < MILLIS_IN_NANOS) {
                    long micros = time / MICROS_IN_NANOS;
                    long ns = micros * MICROS_IN_NANOS;
                    return String.format(MICROS_TO_NANOS_TEMPLATE, micros, time - ns);
                } else if (time < SECOND_IN_NANOS) {
                    long ms = time / MILLIS_IN_NANOS;
                    long ns = ms * MILLIS_IN_NANOS;
                    // TimeUnit gives 1000 micros per milli, so micros stays in 0 to 999.
                    long micros = (time / MICROS_IN_NANOS) % (TimeUnit.MICROSECONDS.convert(1L, TimeUnit.MILLISECONDS));
                    ns += micros * MICROS_IN_NANOS;
                    return String.format(MILLIS_TO_NANOS_TEMPLATE, ms, micros, time - ns);
                } else if (time < MINUTE_IN_NANOS) {
                    long s = time / SECOND_IN_NANOS;
                    long ns = s * SECOND_IN_NANOS;
                    long ms = (time / MILLIS_IN_NANOS) % (TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS));
                    ns += ms * MILLIS_IN_NANOS;
                    long micros = (time / MICROS_IN_NANOS) % (TimeUnit.MICROSECONDS.convert(1L, TimeUnit.MILLISECONDS));
                    ns += micros * MICROS_IN_NANOS;
                    return String.format(SECONDS_TO_NANOS_TEMPLATE, s, ms, micros, time - ns);
                } else if (time < HOUR_IN_NANOS) {
                    long m = time / MINUTE_IN_NANOS;
                    long ns = m * MINUTE_IN_NANOS;
                    long s = (time / SECOND_IN_NANOS) % (TimeUnit.SECONDS.convert(1L, TimeUnit.MINUTES));
                    ns += s * SECOND_IN_NANOS;
                    long ms = (time / MILLIS_IN_NANOS) % (TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS));
                    ns += ms * MILLIS_IN_NANOS;
                    long micros = (time / MICROS_IN_NANOS) % (TimeUnit.MICROSECONDS.convert(1L, TimeUnit.MILLISECONDS));
                    ns += micros * MICROS_IN_NANOS;
                    return String.format(MINUTES_TO_NANOS_TEMPLATE, m, s, ms, micros, time - ns);
                } else {
                    long h = time / HOUR_IN_NANOS;
                    long ns = h * HOUR_IN_NANOS;
                    long m = (time / MINUTE_IN_NANOS) % (TimeUnit.MINUTES.convert(1L, TimeUnit.HOURS));
                    ns += m * MINUTE_IN_NANOS;
                    long s = (time / SECOND_IN_NANOS) % (TimeUnit.SECONDS.convert(1L, TimeUnit.MINUTES));
                    ns += s * SECOND_IN_NANOS;
                    long ms = (time / MILLIS_IN_NANOS) % (TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS));
                    ns += ms * MILLIS_IN_NANOS;
                    long micros = (time / MICROS_IN_NANOS) % (TimeUnit.MICROSECONDS.convert(1L, TimeUnit.MILLISECONDS));
                    ns += micros * MICROS_IN_NANOS;
                    return String.format(HOURS_TO_NANOS_TEMPLATE, h, m, s, ms, micros, time - ns);
                }
            }
        };
        
        private static final long serialVersionUID = 1L;
        /**
         * Each precision supplies its own clock and its own formatter; values from one must be
         * formatted with the same precision.
         */
        abstract long now();
        abstract String format(long time);
    };
    
    /**
     * Laps by label, in the order they were created. The current lap maps to the
     * time it was last started; earlier laps map to their elapsed time.
     */
    private final LinkedHashMap<String,Long> laps = new LinkedHashMap<String,Long>();
    /**
     * currentLap is the key of the most recent lap. It is non-null exactly when laps is non-empty,
     * which the code checks instead of a null test.
     */
    private String currentLap = null;
    /**
     * A zero startTime or stopTime acts as the "not set" marker. startTime must therefore never be
     * zero for a real start, and a clock value of 0 would read as "not started".
     */
    private long startTime, stopTime, totalElapsed, elapsedLap;
    private final Precision precision;
    
    /**
     * Creates a new instance using the default milliseconds precision.
     * 
     * @see Precision#Milliseconds
     */
    public Chronometer() {
        this(Precision.Milliseconds);
    }
    
    /**
     * Constructs a new instance of the given timing precision.
     * 
     * @param precision the precision mode; if {@code null}, milliseconds precision is used
     * @see Precision#Milliseconds
     * @see Precision#Nanoseconds
     */
    public Chronometer(Precision precision) {
        // A null precision falls back to milliseconds instead of failing.
        this.precision = (precision != null ? precision : Precision.Milliseconds);
    }

    /**
     * Stops (pause) the chronometer. If the chronometer is already stopped, no visible effect.
     * 
     * @return the total elapsed time, in milliseconds or nanoseconds.
     */
    public long stop() {
        // The clock is read before any checks, so the returned total includes no time spent in
        // this method.
        final long now = now();
        if (isRunning()) {
            stopTime = now;
            // Time accumulates over start/stop pairs, so a paused interval is never counted.
            totalElapsed += stopTime - startTime;
            if (!laps.isEmpty()) {
                // The current lap's entry holds its last restart time while running, so this adds
                // the just-ended segment to the lap total.
                elapsedLap += stopTime - laps.get(currentLap);
            }
        }
        // Once stopped, this returns totalElapsed alone.
        return getElapsedTime(now);
    }
    
    /**
     * Removes all marked partials (laps) and clears the counters.
     */
    public void reset(){
        laps.clear();
        currentLap = null;
        startTime = 0;
        stopTime = 0;
        totalElapsed = 0;
        elapsedLap = 0;
    }
    
    /**
     * Starts (resume) the chronometer.
     * 
     * @throws IllegalStateException if the chronometer is already running
     */
    public void start() {
        final long now = now();
        // A second start while running would drop the open segment, so it is refused.
        if (isRunning()) {
            throw new IllegalStateException("Chronometer is already running");
        }
        startTime = now;
        if (!laps.isEmpty()) {
            // Resuming moves the current lap's entry to the new start time, so stop can add only
            // the new segment.
            laps.put(currentLap, startTime);
        }
        // Clearing stopTime is what makes isRunning true again.
        stopTime = 0;
    }
    
    private long now() {
        return precision.now();
    }
    
    /**
     * Determines whether the chronometer is running.
     * 
     * @return {@code true} if the chronometer was started and currently running. 
     * {@code false} if stopped or never started.
     */
    public boolean isRunning() {
        // Running means started (nonzero start) and not stopped since; reset returns to the
        // never-started state.
        return this.startTime != 0 && this.stopTime == 0;
    }
    
    /**
     * Measures the time since the chronometer was started. If the chronometer is
     * {@link #isRunning() running}, the function measures the time until the moment 
     * it is invoked. If the chronometer is stopped, the real time, as measured at the moment 
     * the chronometer was last stopped, is returned.
     * 
     * If the chronometer was never started, the function yields {@code 0L}.
     * 
     * @return the total elapsed time, in milliseconds or nanoseconds.
     */
    public long getElapsedTime() {
        final long now = now();
        return getElapsedTime(now);
    }

    private long getElapsedTime(final long relativeTime) {
        // While running, the open segment since startTime is added to the completed total.
        return isRunning()? totalElapsed + relativeTime - startTime : totalElapsed;
    }
    
    /**
     * @return The number of partials measured locations, removing duplicates.
     */
    public int countLaps(){
        return laps.size();
    }

    /**
     * Closes the current lap and starts a new lap with the given label, so that
     * the subsequent call to {@link #getLap(String)} or {@link #dumpTimes()}
     * will contain it. The new lap starts with the current time. 
     * 
     * @param lap the lap label to place a visited mark. Cannot be {@code null}
     * @throws IllegalArgumentException if {@code lap} is {@code null}
     * @throws IllegalStateException if the chronometer is stopped or has not been started
     */
    public void newLap(final String lap) {
        final long now = now();
        newLap(lap, now);
    }

    private void newLap(final String lap, final long now) {
        if (lap == null) {
            throw new IllegalArgumentException("Lap label can't be null");
        }
        if (!isRunning()) {
            throw new IllegalStateException("Chronometer not started");
        }
        // closes the previous lap
        if (! laps.isEmpty()) {
            // The previous lap's entry switches from a start time to its final duration, so later
            // reads return it unchanged.
            laps.put(currentLap, getLap(currentLap, now));
        }
        // Reusing a label overwrites its entry: countLaps counts distinct labels and the lap keeps
        // its first position in the order.
        laps.put(lap, now);
        currentLap = lap;
        // The new lap starts with no accumulated time; its entry holds the start time.
        elapsedLap = 0;
    }
    
    /**
     * Measures the duration of the lap {@code labeledPartial}. For the current lap this is the time
     * until now (if the chronometer is still running) or until the last time {@link #stop() stopped}.
     * <p>If no partial exists for the given label, the result is {@code 0}.
     * </p>
     * 
     * @param labeledPartial the partial label for the location to measure at, as set by a previous call 
     * to {@code newLap(labeledPartial)}.
     * 
     * @return the lap's elapsed time, in milliseconds or nanoseconds.
     */
    public long getLap(final String labeledPartial) {
        final long now = now();
        return getLap(labeledPartial, now);
    }

    private long getLap(final String labeledPartial, final long relativeTime) {
        final Long lap = laps.get(labeledPartial);
        if (lap == null) {
            return 0;
        }
        return getLap(labeledPartial, lap, relativeTime);
    }

    private long getLap(final String labeledPartial, final long lap, final long relativeTime) {
        // For the current lap the stored value is a start time, so elapsed is accumulated plus the
        // live segment when not stopped. For any other lap the stored value already is the
        // duration.
        return labeledPartial.equals(currentLap)?
                (stopTime == 0 ? elapsedLap + relativeTime - lap : elapsedLap) // is the last lap
                :
                lap;
    }

    /**
     * Measures the elapsed time of the current lap until now (if
     * it is still running) or until the last time {@link #stop() stopped}.
     * 
     * <p>If no lap exists, the result is {@code 0}.
     * </p>
     * 
     * @return the elapsed time of the current lap, in milliseconds or nanoseconds.
     */
    public long getCurrentLap(){
        final long now = now();
        // With no laps, currentLap is null, so the lookup is skipped and 0 is returned.
        return (!laps.isEmpty()) ? getLap(currentLap, now) : 0;
    }
    
    /**
     * Formats {@code time} using millisecond precision.
     * 
     * @see Precision
     */
    public static String format(final long time) {
        return Precision.Milliseconds.format(time);
    }

    /**
     * Formats {@code time} using the given {@code precision} to the appropriate format.
     * 
     * @see Precision
     */
    public static String format(final long time, final Precision precision) {
        return precision.format(time);
    }
    
    /**
     * Prints the whole history of time measured so far, including the total elapsed time
     * and each lap in creation order, and returns the generated string. 
     * <p>Note: The time measured for each lap is the equivalent to calling {@link #getLap(String)} for 
     * that partial, and may change if the chronometer is still running.
     * </p>
     * 
     * <p>Example:</p>
     * <pre>
     * Total elapsed time: 603ms
     *     
     * LAPS:
     * 
     * Elapsed time for lap previousStep: 319ms
     * Elapsed time for lap afterStep: 284ms
     * </pre>
     * 
     * @see #format(long)
     * @see #toString()
     * 
     * @return a formatted string with all partial times
     */
    public String dumpTimes(){
        // One clock reading is shared by the total and every lap, so a running chronometer prints
        // a consistent snapshot.
        long now = now();
        final StringBuilder sb = new StringBuilder();
        sb.append(TOTAL_PREFIX).append(precision.format(getElapsedTime(now)));
        if (! laps.isEmpty()) {
            sb.append("\n\n").append("LAPS:").append("\n");
            for (Map.Entry<String, Long> entry : laps.entrySet()) {
                sb.append("\n");
                String label = entry.getKey();
                sb.append(toString(label, getLap(label, entry.getValue(), now)));
            }
        }
        return sb.append("\n").toString();
    }
    
    /**
     * <p>
     * Returns a string with the total elapsed time, formatted according to the precision.
     * </p>
     * <p>
     * If the clock is running, the value returned is the time until now.
     * If the clock is stopped, the value returned is as of when it was stopped.
     * </p>
     * 
     * @see #format(long)
     * @see #dumpTimes()
     * 
     * @return the current full elapsed time, as a formatted string
     */
    @Override
    public String toString() {
        final long now = now();
        return precision.format(getElapsedTime(now));
    }

    /**
     * <p>
     * Returns a one-line text with the lap duration, formatted according to the precision.
     * </p>
     * 
     * @see #dumpTimes()
     * @see #format(long)
     * 
     * @param labeledPartial the lap label, as set by a previous call 
     * to {@code newLap(labeledPartial)}.
     * 
     * @return the formatted lap duration
     */
    public String toString(final String labeledPartial) {
        long now = now();
        // An unknown label gives 0 and still prints a line for it.
        return toString(labeledPartial, getLap(labeledPartial, now));
    }

    private String toString(final String labeledPartial, final long lap) {
        return String.format(LAP_TEMPLATE, labeledPartial, precision.format(lap));
    }
    
}
