/* Stand-in for the IDE platform's menu section weights. */
package oracle.jdeveloper;

public final class JDeveloperMenuConstants {
  public static final float SECTION_CONNECTION_WINDOW_FILTER_CTXT = 5.0f;

  private JDeveloperMenuConstants() {
  }
}
