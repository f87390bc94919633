package oracle.dbtools.common.util;

import java.util.ArrayDeque;

/**
 * Keeps the most recent samples of a measure (timings, sizes) and sums them up on demand.
 */
public final class Sampler {

  /** How many recent samples are kept. */
  private static final int WINDOW = 100;

  private final ArrayDeque<Long> samples = new ArrayDeque<Long>();
  private long count;

  public synchronized void add(final long sample) {
    if (samples.size() == WINDOW) {
      samples.removeFirst();
    }
    samples.addLast(sample);
    count++;
  }

  /**
   * @return the sums of the samples taken so far
   */
  public synchronized Snapshot snapshot() {
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;
    long total = 0;
    for (final long s : samples) {
      min = Math.min(min, s);
      max = Math.max(max, s);
      total += s;
    }
    final int n = samples.size();
    return new Snapshot(count, n == 0 ? 0 : min, n == 0 ? 0 : max, n == 0 ? 0 : (double) total / n,
        n == 0 ? 0 : samples.getLast());
  }

  /**
   * The samples summed up: how many were ever taken, and the least, greatest, mean and last of the
   * recent ones.
   */
  public static final class Snapshot {
    private final long count;
    private final long min;
    private final long max;
    private final double mean;
    private final long last;

    Snapshot(final long count, final long min, final long max, final double mean, final long last) {
      this.count = count;
      this.min = min;
      this.max = max;
      this.mean = mean;
      this.last = last;
    }

    public long getCount() {
      return count;
    }

    public long getMin() {
      return min;
    }

    public long getMax() {
      return max;
    }

    public double getMean() {
      return mean;
    }

    public long getLast() {
      return last;
    }

    @Override
    public String toString() {
      return "count=" + count + ", min=" + min + ", max=" + max + ", mean=" + mean + ", last=" + last;
    }
  }
}
