/* Stand-in for the IDE platform's Header: a section title that can be expanded or collapsed. */
package oracle.javatools.ui;

import java.awt.Font;

import javax.swing.JLabel;

public class Header extends JLabel {
  private static final long serialVersionUID = 1L;

  public enum Level { TOP, MAIN, SUB }

  private boolean expanded = true;

  public Header() {
    setLevel(Level.MAIN);
  }

  public void setLevel(Level level) {
    setFont(getFont().deriveFont(level == Level.SUB ? Font.BOLD : Font.BOLD, level == Level.SUB ? 11f : 13f));
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    boolean old = this.expanded;
    this.expanded = expanded;
    firePropertyChange("expanded", old, expanded);
  }
}
