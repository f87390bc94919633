package oracle.dbtools.raptor.timesten.dialogs.connection;

import javax.swing.JPanel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.advisor.IndexAdvicePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The Class DatabaseCapturePanels.
 */
public class DatabaseCapturePanels {
    private static final String HOME_DIR = System.getProperty("user.home");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final int NUM_PANELS = 1;
    private final JPanel[] _panels = new JPanel[NUM_PANELS];
    private final String[] _titles = { Messages.getString("IndexAdvisor.indexRecommendations") };

    /** The db object. */
    private final DBObject _dbObject;
    private final Connections _connections = Connections.getInstance();
    private String _connectionName;

    /**
     * Instantiates a new database capture panels.
     * @param obj
     *            the obj
     */
    public DatabaseCapturePanels(DBObject obj) {
        _dbObject = obj;
        // Slot 0 always holds an IndexAdvicePanel, which getTheIndexAdvicePanel relies on when it
        // casts.
        _panels[0] = new IndexAdvicePanel(_dbObject.getConnectionName(), _dbObject.getConnection(), null, false);

    }

    /**
     * Gets the panels.
     * @return the panels
     */
    public JPanel[] getPanels() {
        return _panels;
    }

    /**
     * Gets the titles.
     * @return the titles
     */
    public String[] getTitles() {
        return _titles;
    }

    /**
     * Gets the the index advice panel.
     * @return the index advice panel
     */
    public IndexAdvicePanel getTheIndexAdvicePanel() {
        // The cast holds because the constructor fills slot 0 with an IndexAdvicePanel.
        return (IndexAdvicePanel) _panels[0];
    }

}
