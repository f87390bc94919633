package oracle.dbtools.raptor.model;

import javax.swing.Icon;

import oracle.ide.model.DefaultElement;

/**
 * A navigator element without children: a label, its tool tip and an icon (e.g. a message in
 * place of a folder's contents).
 */
public class LeafElement extends DefaultElement {
    private final String _label;
    private final String _toolTip;
    private final Icon _icon;

    public LeafElement(String label, String toolTip, Icon icon) {
        _label = label;
        _toolTip = toolTip;
        _icon = icon;
    }

    @Override
    public String getShortLabel() {
        return _label;
    }

    @Override
    public String getToolTipText() {
        return _toolTip;
    }

    @Override
    public Icon getIcon() {
        return _icon;
    }

    @Override
    public String toString() {
        return _label;
    }
}
