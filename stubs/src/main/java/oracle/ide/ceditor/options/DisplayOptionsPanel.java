/* Stand-in for the IDE platform's editor display settings page: applies the display options to
   the editors' shared properties. */
package oracle.ide.ceditor.options;

import oracle.javatools.editor.EditorProperties;

public class DisplayOptionsPanel extends oracle.ide.panels.DefaultTraversablePanel {
  /** The editor property holding the wrap column (0: the wrap column does not follow the margin). */
  public static final String WRAP_COLUMN = "wrap-column";
  public static final String RIGHT_MARGIN = "right-margin";

  public static void applyOptions(DisplayOptions options) {
    EditorProperties p = EditorProperties.getProperties();
    p.setProperty(RIGHT_MARGIN, options.getRightMarginColumn());
    p.setProperty(WRAP_COLUMN, options.isRightMarginColumnAtWrap() ? options.getRightMarginColumn() : 0);
  }
}
