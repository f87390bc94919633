package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with a small number drawn at its lower right (e.g. a column's place in a sort).
 */
public class NumberOverlayIcon implements Icon {
    private final Icon m_icon;
    private final int m_number;

    private NumberOverlayIcon(Icon icon, int number) {
        m_icon = icon;
        m_number = number;
    }

    /** The icon with the number over it; the icon itself when it is null. */
    public static Icon getIcon(Icon icon, int number) {
        return icon == null ? null : new NumberOverlayIcon(icon, number);
    }

    public int getIconWidth() {
        return m_icon.getIconWidth() + 6;
    }

    public int getIconHeight() {
        return m_icon.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        m_icon.paintIcon(c, g, x, y);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        g.drawString(Integer.toString(m_number), x + m_icon.getIconWidth(), y + getIconHeight());
    }
}
