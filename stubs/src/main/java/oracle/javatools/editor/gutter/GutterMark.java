/* Stand-in for the IDE platform's GutterMark: an icon shown beside one line of an editor. */
package oracle.javatools.editor.gutter;

import javax.swing.Icon;

public class GutterMark {
  private int line;
  private Icon icon;
  private final String style;
  private Object userData;

  public GutterMark(int line, Icon icon, String style) {
    this.line = line;
    this.icon = icon;
    this.style = style;
  }

  public int getLine() { return line; }
  void setLine(int l) { line = l; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon i) { icon = i; }
  public String getStyle() { return style; }
  public Object getUserData() { return userData; }
  public void setUserData(Object o) { userData = o; }
}
