/* Stand-in for the IDE platform's menu section weights. */
package oracle.ide.controller;

public final class MenuConstants {
  public static final float SECTION_DYNAMIC_CTXT_MENU = 90.0f;
  public static final float SECTION_EDIT_CTXT_MENU = 20.0f;
  public static final float WEIGHT_ADDITIONAL_MENU = 95.0f;

  private MenuConstants() {
  }
}
