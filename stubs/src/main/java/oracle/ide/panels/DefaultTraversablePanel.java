/* Stand-in for the IDE platform's DefaultTraversablePanel: a Swing panel that is a settings page
   (no-op entry and exit), with the grid bag helper pages lay themselves out with. */
package oracle.ide.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;

public class DefaultTraversablePanel extends JPanel implements Traversable {
  private static final long serialVersionUID = 1L;

  public void onEntry(TraversableContext context) {
  }

  public void onExit(TraversableContext context) throws TraversalException {
  }

  /** The transition a wizard takes when it leaves the page; none by default. */
  public Object getExitTransition() {
    return null;
  }

  public Component getComponent() {
    return this;
  }

  /** The page's help topic; the stand-in has no help system, so it is only kept. */
  public void setHelpID(String helpID) {
    putClientProperty("helpID", helpID);
  }

  /** The page's title; kept as a client property, as the stand-in's pages take their titles from the manifests. */
  public void setDefaultTitle(String title) {
    putClientProperty("defaultTitle", title);
  }

  protected static GridBagConstraints gbc(int x, int y, int w, int h, double wx, double wy, int anchor, int fill,
      Insets insets) {
    return new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill, insets, 0, 0);
  }

  // The program's own layout helper's forms (LayoutControl.GBC), which this member would hide.
  protected static GridBagConstraints gbc(int x, int y, int w, int h, GBC.Inset inset) {
    return GBC.gbc(x, y, w, h, inset);
  }

  protected static GridBagConstraints gbc(int x, int y, int w, int h, GBC.Inset inset, GBC.Fill fill) {
    return GBC.gbc(x, y, w, h, inset, fill);
  }

  protected static GridBagConstraints gbc(int x, int y, int w, int h, GBC.Inset inset, GBC.Fill fill,
      GBC.Spring spring) {
    return GBC.gbc(x, y, w, h, inset, fill, spring);
  }
}
