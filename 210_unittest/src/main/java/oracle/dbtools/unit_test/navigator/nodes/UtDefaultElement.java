package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

import oracle.ide.model.Node;

/**
 * An element of the unit test navigator: its label (the object's name), tool tip and icon, and the
 * repository id of the object it shows.
 */
public class UtDefaultElement extends Node {
    private String _name;
    private String _toolTip;
    private final Icon _icon;
    private String _id;

    public UtDefaultElement(String name, String toolTip, Icon icon) {
        _name = name;
        _toolTip = toolTip;
        _icon = icon;
    }

    public String getName() {
        return _name;
    }

    /** A rename: the label and the tool tip follow the new name. */
    public void setName(String name) {
        _name = name;
        _toolTip = name;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    @Override
    public String getShortLabel() {
        return _name;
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
        return _name;
    }
}
