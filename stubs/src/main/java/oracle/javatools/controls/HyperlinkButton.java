/* Stand-in for the IDE platform's controls HyperlinkButton: the same link button as
   oracle.javatools.ui's. */
package oracle.javatools.controls;

public class HyperlinkButton extends oracle.javatools.ui.HyperlinkButton {
  private static final long serialVersionUID = 1L;

  public HyperlinkButton(String text) {
    super(text);
  }
}
