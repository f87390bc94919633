package oracle.dbtools.raptor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon read from a resource URL the first time it is drawn or measured, so bundles can hand
 * out many icons without loading them all.
 */
public class LazyIcon extends ImageIcon {
  private final URL m_url;
  private boolean m_loaded;

  public LazyIcon(URL url) {
    m_url = url;
    setDescription(url.toExternalForm());
  }

  private void load() {
    if (!m_loaded) {
      m_loaded = true;
      super.setImage(Toolkit.getDefaultToolkit().getImage(m_url));
    }
  }

  @Override
  public Image getImage() {
    load();
    return super.getImage();
  }

  @Override
  public int getIconWidth() {
    load();
    return super.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    load();
    return super.getIconHeight();
  }

  @Override
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    load();
    super.paintIcon(c, g, x, y);
  }
}
