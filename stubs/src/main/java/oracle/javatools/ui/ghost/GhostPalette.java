/* Stand-in for the IDE platform's GhostPalette: a small titled panel that floats over the main
   window (in its layered pane) at a location; it may hide when the focus leaves it. */
package oracle.javatools.ui.ghost;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GhostPalette extends JPanel {
  private static final long serialVersionUID = 1L;
  private final Component owner;
  private String title;
  private boolean hideOnLoseFocus;
  private UIConstants.Look look = UIConstants.Look.LIGHT;
  private final transient PropertyChangeListener focusWatch = e -> {
    Object now = e.getNewValue();
    if (hideOnLoseFocus && isShowing() && now instanceof Component && !SwingUtilities.isDescendingFrom((Component) now, this)) {
      hidePanel();
    }
  };

  public GhostPalette() {
    this(null);
  }

  public GhostPalette(Component owner) {
    super(new BorderLayout());
    this.owner = owner;
    setLook(look);
  }

  public Component getOwnerComponent() {
    return owner;
  }

  public void setTitle(String title) {
    this.title = title;
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), title));
  }

  public String getTitle() {
    return title;
  }

  public void setLook(UIConstants.Look look) {
    this.look = look;
    setBackground(look == UIConstants.Look.DARK ? new Color(0x40, 0x40, 0x40) : new Color(0xf4, 0xf4, 0xee));
  }

  public boolean isHideOnLoseFocus() {
    return hideOnLoseFocus;
  }

  public void setHideOnLoseFocus(boolean hide) {
    hideOnLoseFocus = hide;
  }

  public void setHideOnLoseFocus(Boolean hide) {
    setHideOnLoseFocus(hide != null && hide);
  }

  /** Fading is not drawn here; the palette shows and hides at once. */
  public void fadeInOut(boolean fade) {
  }

  /** The panel the palette's content goes in: the palette itself. */
  public JComponent getContentPanel() {
    return this;
  }

  /** Sizes the palette to what its content prefers. */
  public void pack() {
    setSize(getPreferredSize());
    validate();
  }

  /** Shows the palette over the layered pane at its location (relative to the pane's window). */
  public void show(JLayeredPane pane, boolean focus, boolean modal) {
    if (getWidth() == 0 || getHeight() == 0) {
      pack();
    }
    pane.add(this, JLayeredPane.POPUP_LAYER);
    setVisible(true);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusWatch);
    pane.revalidate();
    pane.repaint();
    if (focus) {
      requestFocusInWindow();
    }
  }

  /** Takes the palette off the window. */
  public void hidePanel() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusWatch);
    setVisible(false);
    if (getParent() != null) {
      java.awt.Container p = getParent();
      p.remove(this);
      p.repaint();
    }
  }
}
