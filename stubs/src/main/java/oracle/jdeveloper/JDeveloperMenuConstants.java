/* Stand-in for the IDE platform's menu section weights. */
package oracle.jdeveloper;

public final class JDeveloperMenuConstants {
  public static final float SECTION_CONNECTION_WINDOW_FILTER_CTXT = 5.0f;
  /** The section of a context menu that its view fills as it opens. */
  public static final float SECTION_DYNAMIC_CTXT_MENU = 2.0f;
  public static final float SECTION_EDIT_PROPERTIES_CTXT_MENU = 95.0f;
  public static final float SECTION_RUN_CTXT_MENU = 40.0f;
  public static final float WEIGHT_RUN_RUN_FILE = 1.0f;
  public static final float SECTION_EDIT_CUT_COPY_PASTE = 10.0f;
  public static final float SECTION_FILE_IMPORT_EXPORT = oracle.ide.controller.MenuConstants.SECTION_FILE_IMPORT_EXPORT;
  public static final float SECTION_FILE_ADDINS = oracle.ide.controller.MenuConstants.SECTION_FILE_ADDINS;
  public static final float SECTION_FILE_ERASE_REMOVE = oracle.ide.controller.MenuConstants.SECTION_FILE_ERASE_REMOVE;
  public static final float SECTION_FILE_EXIT = oracle.ide.controller.MenuConstants.SECTION_FILE_EXIT;

  private JDeveloperMenuConstants() {
  }
}
