package oracle.dbtools.raptor;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon whose image is read from its URL the first time it is asked for.
 */
public class LazyIcon extends ImageIcon {
    private final URL m_url;
    private boolean m_loaded = false;

    public LazyIcon(URL url) {
        m_url = url;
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
}
