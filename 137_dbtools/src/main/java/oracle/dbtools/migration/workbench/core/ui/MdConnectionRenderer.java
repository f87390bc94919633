package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.JList;

import oracle.dbtools.metadata.persistence.MdConnection;

/** Shows a migration model in a list by its name, given as its node (by the node's label) or itself. */
public class MdConnectionRenderer extends MigrationConnectionNodeRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object shown = value instanceof MdConnection ? ((MdConnection) value).getName() : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
