package oracle.dbtools.raptor.timesten.plsql;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.Editor;

/**
 * A tab of a TimesTen PL/SQL unit's editor: a table whose model the subclass makes from the unit
 * ({@link #theDbObject}), with a Refresh button that has the subclass read it again.
 */
public abstract class BasicPlSqlTab extends Editor {
    private static final Logger LOGGER = Logger.getLogger(BasicPlSqlTab.class.getName());

    /** The unit the tab shows: its connection and its object id ({@link DBObject#getObjectId}). */
    protected static class PlSqlObject extends DBObject {
        PlSqlObject(DBObject obj) {
            super(obj.getURL());
        }
    }

    protected PlSqlObject theDbObject;
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private final JTable m_table = new JTable();

    protected abstract AbstractTableModel initializeModel() throws Exception;

    protected abstract void refreshData() throws Exception;

    @Override
    public void open() {
        theDbObject = new PlSqlObject(new DBObject(getContext().getNode()));
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        JButton refresh = new JButton(Messages.getString("TimesTen.plsql.refresh")); //$NON-NLS-1$
        refresh.addActionListener(e -> {
            try {
                refreshData();
                ((AbstractTableModel) m_table.getModel()).fireTableDataChanged();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            }
        });
        bar.add(refresh);
        m_panel.add(bar, BorderLayout.NORTH);
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
        try {
            m_table.setModel(initializeModel());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    @Override
    public Component getGUI() {
        return m_panel;
    }
}
