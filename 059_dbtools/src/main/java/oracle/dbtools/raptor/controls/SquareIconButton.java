package oracle.dbtools.raptor.controls;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A small button showing only an icon, as wide as it is high (the "..." buttons of cell editors).
 */
public class SquareIconButton extends JButton {
    public SquareIconButton(Icon icon) {
        super(icon);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        int side = Math.max(d.width, d.height);
        return new Dimension(side, side);
    }
}
