/*
 * Lays out the search fields the subclass asks for, fills the schema box from the connection's
 * metadata, and turns the typed name, chosen schema and chosen type into a parser query whose URLs
 * fill the result list. The connection name, the offered types and the result model are shared
 * between setConnectionName, setTypes and search. updatePanel must run before the panel is shown,
 * since the constructor only sets up the list's renderer.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.dbtools.parser.plsql.Query;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Finds the objects of a connection by name (a LIKE pattern), owner and type through the parser's
 * object query, and lists what it finds, each object by its URL. Subclasses say which fields are
 * offered; the tablespace field only when turned on.
 */
public class SearchPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /** Offered in the type list first: objects of every offered type. */
    public static final String ALL_TYPES = "ALL OBJECTS";
    /**
     * The schema entry standing for every schema; search turns it into a null owner.
     */
    private static final String ALL_SCHEMAS = "";
    /**
     * The default types, which ALL_TYPES expands to until setTypes replaces them.
     */
    private static final String[] TYPES = { "TABLE", "VIEW", "MATERIALIZED VIEW", "INDEX", "SEQUENCE", "SYNONYM",
            "TRIGGER", "PROCEDURE", "FUNCTION", "PACKAGE", "PACKAGE BODY", "TYPE", "TYPE BODY", "MATERIALIZED VIEW LOG",
            "DATABASE LINK", "DIRECTORY", "QUEUE", "QUEUE TABLE" };

    /**
     * Read through isAddTableSpace and isAddMultipleSchemas; subclasses may also set these flags
     * directly.
     */
    protected boolean _isTablespaceEnabled;
    protected boolean _isMultipleSchemasEnabled;
    private String _connName;
    private String[] _types = TYPES;
    private final JTextField _name = new JTextField(20);
    private final JComboBox<String> _schema = new JComboBox<String>();
    private final JComboBox<String> _type = new JComboBox<String>();
    private final JTextField _tablespace = new JTextField(12);
    /**
     * Backs the result list; it is emptied at each search and at each connection change.
     */
    private final DefaultListModel<URL> _found = new DefaultListModel<URL>();
    private final JList<URL> _list = new JList<URL>(_found);

    public SearchPanel() {
        super(new BorderLayout(0, 6));
        // Each entry must be a URL; it is shown as schema.object with the icon its URL maps to.
        _list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                DBObject dbo = new DBObject((URL) value);
                super.getListCellRendererComponent(list, dbo.getSchemaName() + "." + dbo.getObjectName(), index, selected, focus);
                setIcon(DBURLFormatHelper.getIcon((URL) value));
                return this;
            }
        });
    }

    /** Lays the fields out as the subclass offers them; the results below. */
    public void updatePanel() {
        // Clears the old fields so a later call lays the panel out again rather than adding a
        // second set.
        removeAll();
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (isAddSchema()) {
            fields.add(new JLabel("Schema"));
            fields.add(_schema);
        }
        fields.add(new JLabel("Name"));
        fields.add(_name);
        if (isAddType()) {
            fields.add(new JLabel("Type"));
            fields.add(_type);
        }
        if (isAddTableSpace()) {
            fields.add(new JLabel("Tablespace"));
            fields.add(_tablespace);
        }
        JButton search = new JButton("Search");
        search.addActionListener(e -> search());
        // Enter in the name field runs the same search as the button.
        _name.addActionListener(e -> search());
        fields.add(search);
        add(fields, BorderLayout.NORTH);
        _list.setSelectionMode(getSelectionMode());
        attachOnClick(_list);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        // Refills the type box so ALL_TYPES is its first entry before the user first picks a type.
        setTypes(_types);
        revalidate();
    }

    /** The connection searched; its schemas are offered, its user's first. */
    public void setConnectionName(String connName) {
        _connName = connName;
        // The schemas and results of the previous connection are dropped before anything else,
        // even when the new name is null.
        _schema.removeAllItems();
        _found.clear();
        // With no connection the schema box stays empty and search finds nothing.
        if (connName == null) {
            return;
        }
        // When several schemas are allowed, the every-schema entry sits at the top, ahead of the
        // user's own schema.
        if (isAddMultipleSchemas()) {
            _schema.addItem(ALL_SCHEMAS);
        }
        try {
            Connection conn = Connections.getInstance().getConnection(connName);
            // The user's name is added in upper case; a metadata schema equal to it ignoring case
            // is skipped, so a user "scott" shows once, as "SCOTT".
            String user = conn.getMetaData().getUserName();
            if (user != null) {
                _schema.addItem(user.toUpperCase());
            }
            // The result set is closed even when reading a schema row fails.
            try (ResultSet rs = conn.getMetaData().getSchemas()) {
                while (rs.next()) {
                    String schema = rs.getString(1);
                    if (schema != null && !schema.equalsIgnoreCase(user)) {
                        _schema.addItem(schema);
                    }
                }
            }
            // The user's own schema is preselected even when the every-schema entry is listed
            // above it.
            if (user != null) {
                _schema.setSelectedItem(user.toUpperCase());
            }
        } catch (Exception e) {
            // Any failure goes to the handler; schemas added before it stay in the box.
            ExceptionHandler.handleException(e);
        }
    }

    public String getConnectionName() {
        return _connName;
    }

    /** The types the search offers; all of them together first. */
    public void setTypes(String[] types) {
        // Kept for search, where ALL_TYPES expands to exactly these types.
        _types = types;
        _type.removeAllItems();
        _type.addItem(ALL_TYPES);
        for (String type : types) {
            _type.addItem(type);
        }
    }

    public String[] getTypes() {
        return _types;
    }

    public void setAddTableSpace(boolean enabled) {
        _isTablespaceEnabled = enabled;
    }

    public void setAddMultipleSchemas(boolean enabled) {
        _isMultipleSchemasEnabled = enabled;
    }

    public boolean isAddTableSpace() {
        return _isTablespaceEnabled;
    }

    public boolean isAddMultipleSchemas() {
        return _isMultipleSchemasEnabled;
    }

    public String getTableSpaceName() {
        return _tablespace.getText().trim();
    }

    protected boolean isAddConnection() {
        return true;
    }

    protected boolean isAddSchema() {
        return true;
    }

    protected boolean isAddType() {
        return true;
    }

    protected boolean isAddUsage() {
        return true;
    }

    protected boolean isShowSynonyms() {
        return true;
    }

    /**
     * One found object at a time unless a subclass overrides this.
     */
    protected int getSelectionMode() {
        return javax.swing.ListSelectionModel.SINGLE_SELECTION;
    }

    /** Where a subclass hooks a click on a found object. */
    protected void attachOnClick(JList list) {
    }

    /** The query of the search: the connection's objects, seen from the owner. */
    protected Query newQuery(String curConnection, String name) {
        // search passes the chosen owner (null for every schema) as the second argument.
        return new Query(curConnection, name);
    }

    /** The list of the objects found. */
    public JList<URL> getResultList() {
        return _list;
    }

    /** Runs the search: the name as a pattern (a plain name matches as a prefix), of the type chosen, of the schema chosen. */
    public void search() {
        // Cleared first, so a search without a connection ends with an empty list.
        _found.clear();
        if (_connName == null) {
            return;
        }
        // Without the schema field the owner is null and every schema is searched.
        String owner = isAddSchema() ? (String) _schema.getSelectedItem() : null;
        if (ALL_SCHEMAS.equals(owner)) {
            owner = null;
        }
        String name = _name.getText().trim();
        // A name with no wildcard becomes a prefix: "EMP" becomes "EMP%" and matches EMP and
        // EMPLOYEES, while "E_P" and an empty name are used as typed.
        if (!name.isEmpty() && name.indexOf('%') < 0 && name.indexOf('_') < 0) {
            name += "%";
        }
        String type = (String) _type.getSelectedItem();
        Query query = newQuery(_connName, owner);
        // ALL_TYPES, or no selection, searches every offered type; otherwise only the chosen one.
        query.prepareAllObjects(name, type == null || ALL_TYPES.equals(type) ? _types : new String[] { type }, owner);
        // The URLs are listed in the order the query returns them.
        for (URL url : query.fetch(name)) {
            _found.addElement(url);
        }
    }
}
