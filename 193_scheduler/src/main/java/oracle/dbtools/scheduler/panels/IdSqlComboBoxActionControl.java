package oracle.dbtools.scheduler.panels;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Identifier;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;

/**
 * A drop-down list of database object names read by a query (binds by name, ":NAME"): each row
 * is an identifier, and the entry is the chosen name as it is written in a statement (quoted where
 * it must be).
 */
public class IdSqlComboBoxActionControl extends SqlComboBoxActionControl {
    private final Connection connection;
    private final String query;
    private final Map<String, ?> substitutionMap;
    private final String identifier;
    private boolean raiseError = true;
    private SQLComboxModel model;

    public IdSqlComboBoxActionControl(String name, String description, Connection connection, String query,
            Map<String, ?> substitutionMap, String identifier) {
        this(name, description, connection, query, substitutionMap, identifier, false, false);
    }

    public IdSqlComboBoxActionControl(String name, String description, Connection connection, String query,
            Map<String, ?> substitutionMap, String identifier, boolean editable) {
        this(name, description, connection, query, substitutionMap, identifier, editable, false);
    }

    public IdSqlComboBoxActionControl(String name, String description, Connection connection, String query,
            Map<String, ?> substitutionMap, String identifier, boolean editable, boolean delayLoading) {
        super(name, description, connection, null, null, identifier, editable, true); // the given one shown until the rows are read
        this.connection = connection;
        this.query = query;
        this.substitutionMap = substitutionMap;
        this.identifier = identifier;
        if (!delayLoading) {
            refresh();
        }
    }

    /** Whether a failing query is reported as a warning; a control that can do without its rows turns it off. */
    public void setRaiseError(boolean raiseError) {
        this.raiseError = raiseError;
    }

    /** The choice a row's name stands for: an identifier. */
    protected Object convertToElement(Object element) {
        return element instanceof String ? new IdentifierImpl((String) element) : element;
    }

    /** The model of the choices: the query's rows as identifiers, the given one chosen. */
    protected SQLComboxModel createModel(String comboboxName, String query, Map<String, Object> substitutionMap,
            String identifier) {
        List<Object> binds = new ArrayList<Object>();
        String sql = toPositional(query, substitutionMap, binds);
        SQLComboxModel m = new SQLComboxModel(connection, sql, binds, identifier) {
            @Override
            protected Object convert(Object value) {
                return convertToElement(value);
            }
        };
        m.setRaiseError(raiseError);
        return m;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void refresh() {
        if (query == null) {
            return;
        }
        model = createModel(getName(), query, (Map<String, Object>) substitutionMap, identifier);
        model.load();
        if (identifier == null || identifier.isEmpty()) { // none chosen but by the user (a new job's program is ""): the list chose its first row, unseen by the control's listeners
            model.setSelectedItem(null);
        }
        ((JComboBox) getUI()).setModel(model);
    }

    @Override
    public Boolean isLoaded() {
        return model == null ? null : model.isLoaded();
    }

    @Override
    public void setSelected(String item) {
        if (model == null || item == null) {
            super.setSelected(item);
            return;
        }
        Object choice = convertToElement(item);
        for (int i = 0; i < model.getSize(); i++) {
            if (choice.equals(model.getElementAt(i))) {
                model.setSelectedItem(model.getElementAt(i));
                return;
            }
        }
        if (getUI().isEditable()) {
            model.setSelectedItem(item);
        }
    }

    @Override
    public String getSelected() {
        Object chosen = getUI().isEditable() ? getUI().getEditor().getItem() : getUI().getSelectedItem();
        if (chosen instanceof Identifier) {
            return ((Identifier) chosen).getId();
        }
        return chosen != null ? chosen.toString() : null;
    }
}
