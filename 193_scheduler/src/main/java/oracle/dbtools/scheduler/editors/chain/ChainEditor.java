/*
 * Shows a scheduler chain as a graph: createViewerUI builds the model and viewer, and then
 * updateContent fills the model with the chain's step rows and rule rows, read under the
 * connection's lock, and passes the chain object to the viewer. Editing is a Boolean editor
 * attribute that the edit action flips and isEditable reads.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * The Chain tab of a scheduler chain's viewer: the chain drawn by {@link ChainGraphViewer}, its
 * steps (ALL_SCHEDULER_CHAIN_STEPS) as nodes and its rules (ALL_SCHEDULER_CHAIN_RULES) as edges.
 * The Edit action of the graph's menu turns editing on and off; while it is on, the menu also
 * adds and deletes steps and rules.
 */
public class ChainEditor extends ViewerEditor {
    /**
     * The binds OWNER and CHAIN_NAME come from the map built in updateContent; the ten columns are
     * passed to addStep by position, so reordering them changes which argument each value lands
     * in.
     */
    private static final String STEP_QUERY =
        "select step_name, program_name, event_schedule_name, step_type, owner, chain_name, program_owner, skip, pause, restart_on_failure " + //$NON-NLS-1$
        "from all_scheduler_chain_steps where owner = :OWNER and chain_name = :CHAIN_NAME"; //$NON-NLS-1$
    private static final String RULE_QUERY =
        "select owner, chain_name, rule_owner, rule_name, condition, action, comments " + //$NON-NLS-1$
        "from all_scheduler_chain_rules where owner = :OWNER and chain_name = :CHAIN_NAME"; //$NON-NLS-1$

    /**
     * The label is a message with its mnemonic marker removed.
     */
    final Action _editAction = new AbstractAction(StringUtils.stripMnemonic(Messages.getString("ChainEditor.0"))) { //$NON-NLS-1$
        @Override
        public void actionPerformed(ActionEvent e) {
            setEditorAttribute(ChainGraphViewer.CHAIN_EDITOR_IS_EDITABLE, Boolean.valueOf(!isEditable()));
        }
    };

    /**
     * Both are set by createViewerUI, which must run before updateContent uses them.
     */
    private ChainGraphModel _model;
    private ChainGraphViewer _viewer;

    @Override
    protected JComponent createViewerUI() {
        DBObject object = getViewerNode().getDBObject();
        _model = new ChainGraphModel(object.getObjectName());
        _viewer = new ChainGraphViewer(_model, object, this, this);
        return _viewer.getGui();
    }

    /** Reads the chain's steps and rules again and draws them. */
    @Override
    public void updateContent(boolean refresh) {
        DBObject object = getViewerNode().getDBObject();
        // Clearing first keeps a refresh from adding rows twice; if the connection is missing or
        // can't be locked, the model stays empty.
        _model.clear();
        Connection conn = object.getConnection();
        Map<String, Object> binds = new HashMap<String, Object>();
        binds.put("OWNER", object.getSchemaName()); //$NON-NLS-1$
        binds.put("CHAIN_NAME", object.getObjectName()); //$NON-NLS-1$
        if (conn != null && Connections.getInstance().lock(conn)) {
            ResultSet rs = null;
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                rs = dbUtil.executeQuery(STEP_QUERY, binds);
                while (rs != null && rs.next()) {
                    _model.addStep(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
                        rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10));
                }
                // The step result set is closed before rs is reused for the rules; the finally
                // block closes the rules result set, or the step one if the failure came first.
                DBUtil.closeResultSet(rs);
                rs = dbUtil.executeQuery(RULE_QUERY, binds);
                if (rs != null) {
                    _model.fillRuleDataList(rs);
                }
            } catch (SQLException e) {
                Logger.warn(getClass(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                // Unlock only runs after a successful lock, because the whole try sits inside that
                // test.
                Connections.getInstance().unlock(conn);
            }
        }
        if (!_viewer.setTopology(object)) {
            _viewer.clear();
        }
    }

    public boolean isEditable() {
        // An unset attribute counts as not editable, so editing starts off.
        return Boolean.TRUE.equals(getEditorAttribute(ChainGraphViewer.CHAIN_EDITOR_IS_EDITABLE));
    }

    public ChainGraphViewer getChainGraphViewer() {
        return _viewer;
    }
}
