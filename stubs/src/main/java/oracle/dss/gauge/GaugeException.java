/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) error of a gauge. */
package oracle.dss.gauge;

public class GaugeException extends Exception {
  private static final long serialVersionUID = 1L;

  public GaugeException(String message, Throwable cause) {
    super(message, cause);
  }
}
