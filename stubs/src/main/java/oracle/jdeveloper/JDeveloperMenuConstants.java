/* Stand-in for the IDE platform's menu section weights. */
package oracle.jdeveloper;

public final class JDeveloperMenuConstants {
  public static final float SECTION_CONNECTION_WINDOW_FILTER_CTXT = 5.0f;
  public static final float SECTION_EDIT_PROPERTIES_CTXT_MENU = 95.0f;

  private JDeveloperMenuConstants() {
  }
}
