/* Stand-in for the IDE platform's CodeEditorConstants: the code editor's menu categories. */
package oracle.ide.ceditor;

public final class CodeEditorConstants {
  private CodeEditorConstants() {
  }

  public static final String CATEGORY_SOURCE_MENU = "Source";
}
