/* Stand-in for the IDE platform's menu section weights. */
package oracle.ide.controller;

public final class MenuConstants {
  public static final float SECTION_DYNAMIC_CTXT_MENU = 90.0f;

  private MenuConstants() {
  }
}
