/*
 * A wizard page that lists the tables, views and materialized views of the connection user's
 * schema in a shuttle, limited to the kinds the list model's DDL types allow. On exit it adds the
 * chosen objects to the list model. onEntry must run first, because it stores the context that
 * getListModel and getConnectionName read. The page relists only when the source connection
 * changes, so choices survive moving back and forth. _objects maps each shuttle label to the
 * object's URL, and onExit uses it to turn labels back into URLs.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * The export wizard's page of the objects to take: the objects of the kinds the list model's
 * types offer (tables, views, ...) in the connection user's schema are shuttled into the chosen
 * list; on leaving, they are the model's objects, their DDL and data extracted.
 */
public class ExtractWizObjectShuttlePanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;

    protected TraversableContext _dataContext;
    protected final JCheckBox cbGoToSummary = new JCheckBox();
    private final ShuttlePanel<String> _shuttle = new ShuttlePanel<String>(null, ExportWizArb.getString("OBJECTS_AVAILABLE"), ExportWizArb.getString("OBJECTS_SELECTED"));
    /** The URL of each listed object, by its SCHEMA.NAME (TYPE) label. */
    private final Map<String, URL> _objects = new LinkedHashMap<String, URL>();
    private String _listedConn;

    public ExtractWizObjectShuttlePanel() {
        setLayout(new BorderLayout());
        add(_shuttle, BorderLayout.CENTER);
        ResourceUtils.resButton(cbGoToSummary, ExportWizArb.getString("GOTO_SUMMARY"));
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.add(cbGoToSummary);
        add(south, BorderLayout.SOUTH);
    }

    /** The connection whose objects are listed: the list model's source. */
    protected String getConnectionName() {
        return getListModel().getSourceConnName();
    }

    protected ExtractListModel getListModel() {
        // The list model is shared through the wizard context under the key "EXTRACT_LIST_MODEL".
        return (ExtractListModel) _dataContext.get("EXTRACT_LIST_MODEL");
    }

    @Override
    public void onEntry(TraversableContext context) {
        _dataContext = context;
        String conn = getConnectionName();
        // A null connection, or the same connection as last time, keeps the current lists and the
        // current choices.
        if (conn != null && !conn.equals(_listedConn)) {
            _listedConn = conn;
            // Relisting empties the chosen side, so a new connection starts with nothing chosen.
            list(conn, getListModel().getDDLTypes());
        }
        context.getWizardCallbacks().wizardEnableButtons(true, true, true);
    }

    private void list(String connName, DDLTypes types) {
        _objects.clear();
        List<String> tableTypes = new ArrayList<String>();
        for (String t : new String[] { "TABLE", "VIEW", "MATERIALIZED VIEW" }) {
            // With no DDL types, all three kinds are listed; otherwise a kind must be both shown
            // and supported.
            if (types == null || (types.isShowType(t) && types.isSupportedType(t))) {
                tableTypes.add(t);
            }
        }
        try {
            Connection conn = Connections.getInstance().getConnection(connName);
            String user = conn.getMetaData().getUserName();
            // The schema pattern is the user name the connection's metadata reports, so only that
            // user's own objects are listed.
            try (ResultSet rs = conn.getMetaData().getTables(null, user, "%", tableTypes.toArray(new String[0]))) {
                while (rs.next()) {
                    String schema = rs.getString("TABLE_SCHEM"), name = rs.getString("TABLE_NAME"), type = rs.getString("TABLE_TYPE");
                    URL folder = DBURLFormatHelper.getURL("sqldev.nav", connName, null, schema, type);
                    // The label reads like "HR.EMP (TABLE)". The object's URL is built under the
                    // URL of its type folder for that schema, and a repeated label replaces the
                    // earlier URL but keeps the earlier position in the map.
                    _objects.put(schema + "." + name + " (" + type + ")", DBURLFormatHelper.getURL(folder, name));
                }
            }
        } catch (Exception e) {
            // The error is reported, and the objects read before it are still offered.
            oracle.dbtools.raptor.utils.ExceptionHandler.handleException(e);
        }
        _shuttle.setLists(new ArrayList<String>(_objects.keySet()), new ArrayList<String>());
    }

    /** The chosen objects become the model's objects. */
    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        List<URL> urls = new ArrayList<URL>();
        for (String label : _shuttle.getToList()) {
            urls.add(_objects.get(label));
        }
        // In context direction 1, leaving with nothing chosen is refused with the NO_OBJECTS
        // message; any other direction leaves with an empty choice.
        if (urls.isEmpty() && context.getDirection() == 1) {
            throw new TraversalException(ExportWizArb.getString("NO_OBJECTS"));
        }
        ExtractListModel model = getListModel();
        for (URL url : urls) {
            // Each chosen object is found or added in the model, and its source connection is
            // taken from its own URL.
            model.getOrAddExtractObject(new DBObject(url)).setSourceConnName(DBURLFormatHelper.getConnectionName(url));
        }
        // The model is given the chosen URLs only after each of them has an object in the model.
        model.setSelectExtractBoth(urls);
    }
}
