/*
 * Keeps one shared record of gateway requests: addRequest puts a request in the active set, and
 * finishRequest takes it out and counts it as finished.
 */
package oracle.dbtools.apex.statistics;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The requests of the PL/SQL gateway: those running, and how many have finished.
 */
public final class Statistics {
  private static final Statistics INSTANCE = new Statistics();

  private final Set<Request> active = Collections.synchronizedSet(new LinkedHashSet<Request>());
  private final AtomicLong finished = new AtomicLong();

  private Statistics() {
  }

  public static Statistics getInstance() {
    return INSTANCE;
  }

  public void addRequest(final Request request) {
    active.add(request);
  }

  public void finishRequest(final Request request) {
    // The count rises only when the removal succeeds, so finishing a request twice, or one never
    // added, adds nothing.
    if (active.remove(request)) {
      finished.incrementAndGet();
    }
  }
}
