package oracle.dbtools.common.timing;

import javax.servlet.http.HttpServletRequest;

/**
 * The timing points of request handling.
 */
public final class TimingPoints {
  private TimingPoints() {
  }

  /**
   * Dispatching a request to the resource that handles it.
   */
  public static final TimingPoint DISPATCH = new TimingPoint(TimingPoint.FINE_TIMING, "Dispatch");

  /**
   * @return the point timing the whole of a request, named by its method and URI
   */
  public static TimingPoint request(final HttpServletRequest request) {
    return new TimingPoint(TimingPoint.REQUEST_TIMING, "Request: " + request.getMethod() + " " + request.getRequestURI());
  }
}
