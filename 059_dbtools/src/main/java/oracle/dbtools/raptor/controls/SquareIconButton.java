package oracle.dbtools.raptor.controls;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/** A button showing only an icon, as wide as it is high (the height of the row it sits in). */
public class SquareIconButton extends JButton {
    public SquareIconButton(Icon icon) {
        super(icon);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(d.height, d.height);
    }
}
