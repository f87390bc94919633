/* Stand-in for the IDE platform's editor font settings. */
package oracle.ide.ceditor.options;

import java.io.Serializable;

public class FontSizeOptions implements Serializable {
  private String fontFamily = java.awt.Font.MONOSPACED;
  private int fontSize = 13;

  public String getFontFamily() { return fontFamily; }
  public void setFontFamily(String f) { fontFamily = f; }
  public int getFontSize() { return fontSize; }
  public void setFontSize(int s) { fontSize = s; }
}
