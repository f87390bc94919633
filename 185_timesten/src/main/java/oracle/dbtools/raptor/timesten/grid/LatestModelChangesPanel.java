/*
 * Shows, in a three-column table, the differences between a grid's current model and its latest
 * model, and asks the user to confirm them in a dialog. The constructor builds the table and then
 * starts a background worker. The worker gets both models in one of two ways: it exports them as
 * JSON through the grid's executor, or it takes them straight from the grid object. Then, on the
 * event thread, it computes the diff, refreshes the table and shows the dialog. The dialog is
 * passed in through setDialog, and done() uses it, so setDialog has to be called right after
 * construction.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.database.WizardMain;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DifferenceObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.Ide;

@SuppressWarnings("serial")
public class LatestModelChangesPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * The logger is named after the package, so it shares its settings with the other classes of
     * this package.
     */
    private static Logger _logger = Logger.getLogger(LatestModelChangesPanel.class.getPackage().getName());

    private JTable                 _table;
    private ModelComparisonTableModel   _model;
    private JLabel                 titleLabel;
    private JScrollPane            _scrollPane;
    /**
     * grid2Compare is the input grid; the worker fills gridLatest and gridCurrent from it.
     */
    private GridObject             grid2Compare;
    private GridObject 			   gridLatest;
    private GridObject 			   gridCurrent;
    /**
     * Written only in done(); the table model reads it, and while it is null the table reports
     * zero rows.
     */
    private DifferenceObject       diff;
    private ModelComparisonWorker  mcw;
    /**
     * When true, the worker exports both models through the executor instead of using the models
     * already held by grid2Compare.
     */
    private boolean loadModels;
    /**
     * Every constructor sets this to true, so the no-changes message is always sent.
     */
    private boolean showNoChangesWarn;
    /**
     * Chooses the title text and, together with database, whether an OK from the dialog applies
     * the model.
     */
    private boolean showChanges;
    private boolean database;

    private JEWTDialog             _dialog;
    
	/**
	 * Column indexes shared by the table model's switch and the renderer's check for the action
	 * column.
	 */
	private final int OBJ_TYPE = 0;
	private final int OBJ_NAME = 1;
	private final int ACTION = 2;

    /**
     * Delegates with showChanges and database both false.
     */
    public LatestModelChangesPanel(GridObject grid2Compare, boolean loadModels) {
    	this(grid2Compare, loadModels, false, false);
    }

    public LatestModelChangesPanel(GridObject grid2Compare, boolean loadModels, boolean showChanges) {
    	this(grid2Compare, loadModels, showChanges, false);
    }
    
    public LatestModelChangesPanel(GridObject grid2Compare, boolean loadModels, boolean showChanges, boolean database) {
    	this.showChanges = showChanges;
        this.grid2Compare = grid2Compare;
        this.loadModels = loadModels;
        this.database = database;
        this.showNoChangesWarn = true;
        init();
    }

    private void init() {

        setLayout(new GridBagLayout());

        _model = new ModelComparisonTableModel();
        _table = new JTable(_model) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent event) {
                // The tooltip is the cell's text. Over empty space rowAtPoint returns -1,
                // getValueAt then throws, and the exception is logged at INFO so the tip stays
                // empty.
                String tip = "";
                Point point = event.getPoint();
                int rowAtPoint = rowAtPoint(point);
                int columnAtPoint = columnAtPoint(point);
                try {
                    tip = _table.getValueAt(rowAtPoint, columnAtPoint).toString();
                } catch (RuntimeException e) {
                    _logger.log(Level.INFO, e.getMessage());
                }
                return tip;
            }
        };

        // Registered for Object.class, so it renders every column, since the model does not
        // override getColumnClass.
        _table.setDefaultRenderer(Object.class, new BackgroundRowColorRenderer());
        _table.setRowSelectionAllowed(false);
        _table.setCellSelectionEnabled(false);

        // title label
        titleLabel = new JLabel(showChanges?
        		(database? Messages.getString("TimesTenGrid.PendingChangesDatabase") : Messages.getString("TimesTenGrid.PendingChanges"))
        		:Messages.getString("TimesTenGrid.CTTable"));
        
        _scrollPane = new JScrollPane(_table);

        // The title row has no vertical weight, so the scroll pane in row 1 takes all extra
        // height.
        add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(_scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));

        // Started last, after _model and _table exist, because done() refreshes both.
        mcw = new ModelComparisonWorker();
        mcw.execute();

    }

    @Override
    public void actionPerformed(ActionEvent ae) {
    }

    private class ModelComparisonTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] HEADER = { Messages.getString("TimesTenGrid.CTObjectType"), Messages.getString("TimesTenGrid.CTObject"), Messages.getString("TimesTenGrid.CTAction") };

        @Override
        public int getRowCount() {
            // One row per entry in the diff; a diff that is not yet set gives an empty table.
            return (diff != null) ? diff.getDiffNumber() : 0;
        }

        @Override
        public int getColumnCount() {
            return HEADER.length;
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
            case OBJ_TYPE:
                return diff.getObjectsChanged().get(row).getObjectType();
            case OBJ_NAME:
                // Instance, installation and connectable objects show their full name; every other
                // type shows its short name.
                if ((diff.getObjectsChanged().get(row) instanceof InstanceObject) || (diff.getObjectsChanged().get(row) instanceof InstallationObject) || (diff.getObjectsChanged().get(row) instanceof ConnectableObject)) {
                    return diff.getObjectsChanged().get(row).getFullName();
                } else {
                    return diff.getObjectsChanged().get(row).getName();
                }

            case ACTION:
                // getOperation and getObjectsChanged are read with the same row index, so the two
                // lists are taken to be parallel.
                return diff.getOperation().get(row);

            default:
                return null;
            }

            
        }

        public Color getRowColor(int rowIndex) {
            // ADDED maps to green, EDITED to orange and REMOVED to red; any other operation
            // returns null, which gives the cell no explicit background.
            switch (diff.getOperation().get(rowIndex)) {
            case ADDED:
                return Color.GREEN;
            case EDITED:
                return Color.ORANGE;
            case REMOVED:
                return Color.RED;
            }
            return null;
        }

        @Override
        public String getColumnName(int column) {
            return HEADER[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    private class BackgroundRowColorRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            ModelComparisonTableModel model = (ModelComparisonTableModel) table.getModel();
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Only the action column is colored by operation; the other columns are reset to
            // white, because the renderer instance is reused for every cell.
            if (column == ACTION) {
                label.setBackground(model.getRowColor(row));
            }else{
                label.setBackground(Color.WHITE);
            }
            
            label.setHorizontalAlignment(SwingConstants.CENTER);
            return label;
        }

    }
    
    public void setDialog(JEWTDialog dialog){
    	_dialog = dialog;
    }

    private class ModelComparisonWorker extends SwingWorker<Void, Void> {

        /**
         * Created together with the worker, so it exists before the constructor registers it as a
         * listener.
         */
        private CustomProgressMonitor progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.comparingModels"), Messages.getString("TimesTenGrid.comparingModels"), null);
        private JsonObject currentModel;
        private JsonObject latestModel;
        private GridCommandException error;

        public ModelComparisonWorker() {

            // Lets the monitor receive the worker's property changes, including the "message"
            // events fired below.
            addPropertyChangeListener(progressMonitor);
            progressMonitor.setSwingWorker(this);
            progressMonitor.setDetailVisible(false);
        }

        @Override
        protected Void doInBackground() throws Exception {
        	
        	progressMonitor.start();
        	
            try {
            	// With loadModels, two executor commands export the latest and the current model.
            	// Each JSON result is wrapped in a new GridObject that shares grid2Compare's
            	// executor.
            	if (loadModels){
            		firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateGridTask"));
                	progressMonitor.updateMessage(Messages.getString("TimesTenGrid.updateGridTask"));
            		
	            	latestModel = grid2Compare.
	            			getExecutor().
	            			executeCommandGetJson(GridCommand.EXPORT_MODEL,false);
	            	
	            	currentModel= grid2Compare.
	            			getExecutor().
	            			executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL,false);
	            	
	            	firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
	            	progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
	            	
	            	gridLatest = new GridObject("latest", grid2Compare.getExecutor());
					gridLatest.setGridComponents(latestModel, false);
	            	
					gridCurrent = new GridObject("current", grid2Compare.getExecutor());
					gridCurrent.setGridComponents(currentModel, false);
            	}else{
            		// Without loadModels, grid2Compare itself is the latest model and its stored
            		// current model is compared against it.
            		gridLatest = grid2Compare;
            		gridCurrent = grid2Compare.getGridCurrentModel();
            	}
            } catch (GridCommandException e) {
            	_logger.log(Level.SEVERE,"Error retrieving grid versions:"+e.getMessage());
            	// Stored rather than rethrown, so that done() can report it on the event thread.
            	error = e;
            }

            return null;
        }

        @Override
        protected void done() {
            try {
                // On failure the monitor is closed and the message is shown; the return still
                // passes through finally, so finish() runs.
                if (error != null) {
                    progressMonitor.close();
                    JOptionPane.showMessageDialog(Ide.getMainWindow(), error.getMessage());
                    return;
                }
                // done() runs on the event dispatch thread, so the diff and every dialog call
                // below happen there. A GridCommandException caught in doInBackground is
                // reported above instead.
                diff = gridCurrent.diff(gridLatest);

                // With no differences the node icon is marked up to date and the dialog is closed
                // without being shown. The monitor is not closed here, so the no-changes message
                // stays visible until finish().
                if (!diff.areDifferences()){
                    grid2Compare.getGridNode().updateIcon(true);
                	_dialog.closeDialog(true); 
                	if(showNoChangesWarn){
                		firePropertyChange("message", null, Messages.getString("TimesTenGrid.MCNoChangesWarning"));
                   		progressMonitor.updateMessage(Messages.getString("TimesTenGrid.MCNoChangesWarning"));
                    }
                }else{
                	
                	// Differences exist, so the icon is marked as not up to date and the monitor
                	// is closed before the table appears.
                	grid2Compare.getGridNode().updateIcon(false);
                	progressMonitor.close();
	                // done() runs on the event thread, so the first branch is the one taken; the
	                // invokeAndWait branch covers calls from any other thread.
	                if (SwingUtilities.isEventDispatchThread()) {
	                	_model.fireTableDataChanged();
	                	TableColumnSizer.setColumnsWidthToFit(_table, true, true);
	                } else {
	                	SwingUtilities.invokeAndWait(() -> {
	                			_model.fireTableDataChanged();
	                			TableColumnSizer.setColumnsWidthToFit(_table, true, true);
	                	});
            		}
                    // The table is refreshed before the dialog is shown. Its OK/Cancel result is
                    // read right after, so this call only returns control once the dialog is
                    // closed.
                    _dialog.setVisible(true);
                    // The model is applied only when the user pressed OK, the panel was built to
                    // show changes, and it is not in database mode.
                    if (_dialog.isOked() && showChanges && !database){
                		grid2Compare.getExecutor().executeApplyModel(grid2Compare);
	                }
                    // In database mode, cancelling also disposes the wizard dialog that is
                    // currently open.
                    if (_dialog.isCancelled() && database){
            			WizardMain.getInstance().getCurrentWizardDialog().dispose();
	                }

                
                }
                
                
            } catch (InterruptedException | InvocationTargetException e) {
            	// These exceptions come from the invokeAndWait call above; their message is shown
            	// over the dialog.
            	JOptionPane.showMessageDialog(_dialog, e.getMessage());
            } finally {
                // Runs on every path: error, no changes, differences shown, or exception.
                progressMonitor.finish();
            }
            super.done();
        }
    }
}
