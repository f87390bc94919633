/* Stand-in for the IDE platform's menu section weights. */
package oracle.ide.controller;

public final class MenuConstants {
  public static final float SECTION_DYNAMIC_CTXT_MENU = 90.0f;
  public static final float SECTION_EDIT_CTXT_MENU = 20.0f;
  public static final float WEIGHT_ADDITIONAL_MENU = 95.0f;
  public static final float SECTION_FILE_IMPORT_EXPORT = 30.0f;
  public static final float SECTION_FILE_ADDINS = 40.0f;
  public static final float SECTION_FILE_ERASE_REMOVE = 50.0f;
  public static final float SECTION_FILE_EXIT = 60.0f;
  public static final float SECTION_ADDITIONAL_CTXT_MENU = 80.0f;
  public static final float SECTION_LOG_WINDOW_CTXT_MENU = 85.0f;
  public static final float WEIGHT_LOG_WINDOW_SAVE_AS = 1.0f;
  public static final float SECTION_EDIT_PROPERTIES_CTXT_MENU = 95.0f;
  public static final float SECTION_WINDOW_CTXT_MENU = 10.0f;
  public static final float SECTION_CONNECTION_WINDOW_FILTER_CTXT = 15.0f;

  private MenuConstants() {
  }
}
