package oracle.bali.ewt.chooser.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A button that shows the selected color and lets the user choose another
 * one from a color chooser. Setting the color fires the property
 * <code>"selectedColor"</code>. Without the custom color pane only the
 * chooser's swatches are offered; without the default, no color (null) is
 * not a choice.
 */
public class ColorChoice extends JPanel
{
  public static final String PROPERTY_SELECTED_COLOR = "selectedColor";

  public ColorChoice()
  {
    super(new BorderLayout());
    _button.setIcon(new Swatch());
    _button.addActionListener(e -> _choose());
    add(_button, BorderLayout.CENTER);
  }

  public Color getSelectedColor()
  {
    return _color;
  }

  public void setSelectedColor(Color color)
  {
    if (color == null && !_defaultAllowed)
      return;

    Color old = _color;
    _color = color;
    _button.repaint();
    firePropertyChange(PROPERTY_SELECTED_COLOR, old, color);
  }

  public void setCustomColorPaneSupported(boolean supported)
  {
    _customPane = supported;
  }

  public boolean isCustomColorPaneSupported()
  {
    return _customPane;
  }

  public void setDefaultAllowed(boolean allowed)
  {
    _defaultAllowed = allowed;
  }

  public boolean isDefaultAllowed()
  {
    return _defaultAllowed;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _button.setEnabled(enabled);
  }

  @Override
  public void setToolTipText(String text)
  {
    super.setToolTipText(text);
    _button.setToolTipText(text);
  }

  private void _choose()
  {
    JColorChooser chooser = new JColorChooser(_color == null ? Color.WHITE : _color);
    if (!_customPane)
    {
      // the swatches are the first panel; the others are the custom panes
      AbstractColorChooserPanel[] panels = chooser.getChooserPanels();
      if (panels.length > 1)
        chooser.setChooserPanels(new AbstractColorChooserPanel[] { panels[0] });
    }

    Color[] chosen = new Color[1];
    JDialog dialog = JColorChooser.createDialog(this, getToolTipText(), true, chooser,
                                                e -> chosen[0] = chooser.getColor(), null);
    dialog.setVisible(true);
    dialog.dispose();

    if (chosen[0] != null)
      setSelectedColor(chosen[0]);
  }

  /**
   * Paints the selected color (a crossed box for none).
   */
  private class Swatch implements Icon
  {
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      g.setColor(Color.GRAY);
      g.drawRect(x, y, _SIZE - 1, _SIZE - 1);
      if (_color != null)
      {
        g.setColor(_color);
        g.fillRect(x + 1, y + 1, _SIZE - 2, _SIZE - 2);
      }
      else
      {
        g.drawLine(x, y, x + _SIZE - 1, y + _SIZE - 1);
      }
    }

    public int getIconWidth()
    {
      return _SIZE;
    }

    public int getIconHeight()
    {
      return _SIZE;
    }
  }

  private static final int _SIZE = 14;

  private final JButton _button = new JButton();
  private Color   _color;
  private boolean _customPane = true;
  private boolean _defaultAllowed = true;
}
