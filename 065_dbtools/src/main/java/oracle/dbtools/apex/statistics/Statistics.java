package oracle.dbtools.apex.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The requests of the PL/SQL gateway: those running, and those finished.
 */
public final class Statistics {
  private static final Statistics INSTANCE = new Statistics();

  private final Set<Request> active = Collections.synchronizedSet(new LinkedHashSet<Request>());
  private final List<Request> finished = Collections.synchronizedList(new ArrayList<Request>());

  private Statistics() {
  }

  public static Statistics getInstance() {
    return INSTANCE;
  }

  public void addRequest(final Request request) {
    active.add(request);
  }

  public void finishRequest(final Request request) {
    active.remove(request);
    finished.add(request);
  }
}
