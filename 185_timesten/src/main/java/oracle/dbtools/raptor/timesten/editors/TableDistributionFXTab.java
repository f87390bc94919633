/*
 * Shows how a TimesTen table is distributed across a grid database and how its rows are spread
 * over the grid's elements, using an embedded JavaFX scene; on a non-grid connection it shows a
 * Swing label saying the feature is not supported. createViewerUI creates the JFXPanel, and
 * setupFX builds the scene on the FX thread. updateContent, which the toolbar refresh action also
 * calls, runs setChart and then fillInfo; fillInfo fills the distribution tab according to the
 * partition type and queues a DataCollectionTask. That task queries the grid in the background and
 * fills shared fields (replicaDataSpaceInfo, dataspaceGroupCount, rowCountCompleteness, subTotal
 * and the two counts). When it finishes, updateDistributionView runs on the FX thread and rebuilds
 * the tables and chart from those fields, so setupFX must have run before fillInfo, and the charts
 * only show data after a task has completed.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SortEvent;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.javafx.ui.JFXPanelFactory;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement.TTPartitionType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.Column;
import oracle.javatools.db.DBException;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.NameBasedID;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.icons.OracleIcons;

/** 
 * Side Editor to display TimesTen table partitioning and distribution information.  The content of the editor is dependent
 * on the type of table partitioning: hash distributed tables show their distribution columns, referenced tables show
 * the referenced relationship, and the row counts per element are shown as a table and a chart.
 */
public class TableDistributionFXTab extends AsynchronousViewerEditor {
    
    private static final Logger LOGGER = Logger.getLogger(TableDistributionFXTab.class.getPackage().getName());
	/**
	 * Row-count template: checkDistribution replaces #owner# and #table# with double-quoted,
	 * quote-escaped identifiers, and the query returns one row per reporting element with its
	 * element id and row count, ordered by element id.
	 */
	private static final String SELECT_ROW_COUNT_GRID = "SELECT /*+ TT_PartialResult(1) TT_GRIDQUERYEXEC(GLOBAL) */  ELEMENTID# , count(*) from #owner#.#table# GROUP BY ELEMENTID# ORDER BY  ELEMENTID#;";
    /**
     * Looked up or created once, when the class loads, and shared by every instance; the
     * constructor turns it into a local action bound to one editor.
     */
    static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_TE_Editor");
	/**
	 * Returns one row per element id that answers; checkDistribution runs it only when fewer
	 * elements reported row counts than replica sets times dataspace groups.
	 */
	private static final String ELEMENT_STATUS_QUERY = "select /*+ TT_GridQueryExec(Global) TT_PartialResult(1) */ elementid# from sys.dual group by elementid#";
    private TabPane distributionTabPane;
    private TabPane distributionDetailsTabPane;

	private Tab distributionTab;
	private Tab detailsTab;
	private Tab detailsSummaryTab;
	private BorderPane mainFxPane;
    
   
    /**
     * Columns are read by position in checkDistribution: element id, dataspace group, replica set,
     * host name, instance name.
     */
    private final String DISTRIBUTION_QUERY = "SELECT MAPPEDELEMENTID, DATASPACE, REPSET, HOSTNAME, INSTANCENAME from SYS.V$DISTRIBUTION_CURRENT";
	
    private JFXPanel jfxPanel;
    private JPanel mainPane;
    private BarChart<String, Number> barChart;
    private PieChart pieChart;
    /**
     * Used as the axis and column title, and also as the prefix of every pie selector item;
     * changePie strips it off again to recover the group number.
     */
    private String DATA_SPACE_GROUP = Messages.getString("PartitionTablePanel.dataspaceGroup");
    /**
     * DATA_SPACE_GROUP_N and REPLICA_SET_N are MessageFormat patterns, formatted with a group or
     * replica set number when chart categories and series are named.
     */
    private String DATA_SPACE_GROUP_N = Messages.getString("TimesTenGrid.DBDSG");
    private String REPLICA_SET_N = Messages.getString("TimesTenGrid.DBReplicaSet");
    /**
     * Total row count per dataspace group, keyed 1..noDataSpaceGroups; the task rebuilds it on
     * each run, and the distribution fractions, subtotals and pie selector all read it.
     */
    private HashMap<Integer, Long> dataspaceGroupCount = new HashMap<>();
    private final String DUPLICATE = Messages.getString("PartitionTablePanel.duplicate");
    private final String DISTRIBUTED_BY_HASH = Messages.getString("PartitionTablePanel.distributedByHash");
    private final String DISTRIBUTED_BY_REFERENCE = Messages.getString("PartitionTablePanel.distributedByReference");
    private final String NOT_DISTRIBUTED = Messages.getString("PartitionTablePanel.notDistributed");
    private final String NOT_SUPPORTED = Messages.getString("TimesTen.common.featureNotSupported");
    private IdeAction refreshAction;
    
    public TableDistributionFXTab() {
        super();
        setEditorAttribute("scrollable", false);
        
        // The action is made local to this editor, so its controller refreshes this instance only.
        refreshAction = IdeAction.findOrCreate(REFRESH_EDITOR_CMD_ID, null, //$NON-NLS-1$
                Messages.getString("TimestenGrid.refresh"), //$NON-NLS-1$
                null, null, OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this); //$NON-NLS-1$
        // handleEvent forces a full refresh through updateContent(true) and reports the event as
        // handled; update returns false and does not change the action's state.
        refreshAction.addController(new Controller() {

            public boolean handleEvent(IdeAction ideAction, Context context) {
                updateContent(true);
                return (true);
            }

            public boolean update(IdeAction ideAction, Context context) {
                return (false);
            }
        });
        // The toolbar is searched for inside the fixed top margin only after a repaint;
        // findFirstOfType returns the first Toolbar found below that component.
        invokeLaterAfterRepaint(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = UIUtils.findFirstOfType((JComponent)getFixedTopMargin(), Toolbar.class);
                toolbar.add(refreshAction);

            }
        });
    }
   
    /**
     * Chooses the view from the current connection; each panel is built once and returned again on
     * later calls. The grid view's JFXPanel is returned before its scene exists, because setupFX
     * fills it later on the FX thread.
     */
    @Override
    protected JComponent createViewerUI() {
        if (TimesTenPlugInDatabaseImpl.isGridDatabase(getCurrentConnection())) {
            if (jfxPanel == null) {
                createGridView();
            }
            return jfxPanel;
        }
        else {
            if (mainPane == null) {
                createClassicView();
            }
            return mainPane;
        }
    }

    private void createClassicView() {
        mainPane = new JPanel(new BorderLayout());
        JPanel panel = new JPanel (new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(NOT_SUPPORTED));
        mainPane.add(panel);
    }

	/**
	 * Must run on the FX thread, as createGridView arranges. Lays out the chart pane on the left
	 * and a vertical split on the right, with the distribution-details tab pane above and the
	 * row-distribution and summary tabs below. It also creates chartTypes and replicaSetComboBox,
	 * which fillInfo, setChart and getDistributionTable all use.
	 */
	private void setupFX() {
		mainFxPane = new BorderPane();
        jfxPanel.setScene(new Scene(mainFxPane));
        distributionTab = new Tab(Messages.getString("PartitionTablePanel.distributionDetails"));
        distributionTab.setId("PartitionTablePanel.distributionDetails");
        distributionTab.setClosable(false);
        detailsTab = new Tab(Messages.getString("PartitionTablePanel.rowDistribution"));
        detailsTab.setId("PartitionTablePanel.rowDistribution");
        detailsTab.setClosable(false);
		SplitPane mainSplit = new SplitPane();

        distributionTabPane = new TabPane(distributionTab);
        distributionDetailsTabPane = new TabPane(detailsTab);
        detailsSummaryTab = new Tab(Messages.getString("TimesTenGrid.summary"));
        detailsSummaryTab.setId("PartitionTablePanel.summary");
        detailsSummaryTab.setClosable(false);
        distributionDetailsTabPane.getTabs().add(detailsSummaryTab);

        mainSplit.setOrientation(Orientation.HORIZONTAL);
		// The chart side gets 35% of the width, and the distribution tab pane gets the top 25% of
		// the right side.
		mainSplit.setDividerPosition(0, 0.35); 
		SplitPane rightSplit = new SplitPane();
		rightSplit.setOrientation(Orientation.VERTICAL);
		rightSplit.setDividerPosition(0, 0.25);
		chartPane = new BorderPane ();
		rightSplit.getItems().addAll(distributionTabPane, distributionDetailsTabPane);
		mainSplit.getItems().addAll(chartPane, rightSplit);
		
		// create tool bar with the chart type and dataspace group selectors and set it as the top of the chart area
		HBox tools = new HBox (15);
		// An empty region that grows horizontally pushes the two selectors to the right edge of
		// the tool bar.
		Region region = new Region();
		HBox.setHgrow(region, Priority.ALWAYS);
		chartTypes = new ComboBox<String>();
		replicaSetComboBox = new ComboBox<String>();

		// populate list
		chartTypes.getItems().addAll(Messages.getString("PartitionTablePanel.columnChart") , Messages.getString ("PartitionTablePanel.pieChart"));
		// Bar chart is the default; this selection happens before the listener below is attached,
		// so it does not trigger setChart.
		chartTypes.getSelectionModel().select(0);
		// Any change to the chart type redraws the chart, including the clearing and re-adding of
		// choices that fillInfo does on each refresh.
		chartTypes.valueProperty().addListener(new ChangeListener<String> () {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue,
					String newValue) {
				setChart ();
			}			
		});
		// A change of dataspace group redraws the pie; changePie reads the selection model instead
		// of the new value passed in here.
		replicaSetComboBox.valueProperty().addListener(new ChangeListener<String> () {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue,
					String newValue) {
				changePie();
			}			
		});
		
		tools.getChildren().addAll(region,chartTypes, replicaSetComboBox);
		chartPane.setTop(tools);
		mainFxPane.setCenter(mainSplit);
	}
	
	/**
	 * Runs on the FX thread after setupFX. It reads the table's TimestenElement, resets the chart
	 * choices and fills the distribution tab for the partition type, then queues the background
	 * task that gathers element row counts. The partition type is kept in a field and also passed
	 * to the task, which uses it for subtotals and column choice.
	 */
	private void fillInfo() {
		Table tableObject = getTableObject();
		// The table object's TIMESTENELEMENT property holds the TimesTen partitioning details.
		TimestenElement tte = (TimestenElement) tableObject.getProperty("TIMESTENELEMENT");
		tablePartitionType = tte.getTimestenPartitionType();
		// Every refresh rebuilds both chart choices and re-enables the selector, because an
		// earlier refresh of a duplicate or non-distributed table may have narrowed or disabled
		// it.
		chartTypes.setDisable(false);
		chartTypes.getItems().clear();
		chartTypes.getItems().addAll(Messages.getString("PartitionTablePanel.columnChart") , Messages.getString ("PartitionTablePanel.pieChart"));
		chartTypes.getSelectionModel().select(0);

        // A duplicate table keeps only the bar chart choice; the tab shows just its title, with no
        // content.
        if (tablePartitionType == TTPartitionType.DUPLICATE) {
        	distributionTab.setContent(null); 
        	distributionTab.setText(DUPLICATE);
        	chartTypes.getItems().clear();
        	chartTypes.getItems().addAll(Messages.getString("PartitionTablePanel.columnChart"));
    		chartTypes.getSelectionModel().select(0);
        }
        else if (tablePartitionType == TTPartitionType.HASH) {
        	distributionTab.setText(DISTRIBUTED_BY_HASH);
        	distributionTab.setContent(getHashTable(tte));
        }
        else if (tablePartitionType == TTPartitionType.REFERENCE) {
        	distributionTab.setText(DISTRIBUTED_BY_REFERENCE);
        	distributionTab.setContent(getReferenceTable(tableObject, tte));
        }
        else if (tablePartitionType == TTPartitionType.NONE) {
        	distributionTab.setText(NOT_DISTRIBUTED);
        	distributionTab.setContent(null);
        	chartTypes.getItems().clear();
        	chartTypes.getSelectionModel().clearSelection();
        	chartTypes.setDisable(true);
        }
        // spawn background task to collect the data
        DataCollectionTask task = new DataCollectionTask("Distribution Data", true, IRaptorTaskRunMode.IDE_STATUSBAR, tablePartitionType);
        RaptorTaskManager.getInstance().addTask(task);
	}

    /**
     * One-column table listing the columns that hash-distributed rows are keyed on, taken from
     * tte.getColumns() in their order; null entries are skipped.
     */
    private TableView<HashData> getHashTable(final TimestenElement tte) {
    	TableView<HashData> tv = new TableView<HashData>();
    	tv.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    	TableColumn<HashData, String> hashTableCol0 = new TableColumn<HashData, String>(Messages.getString("PartitionTablePanel.selectedColumns"));
    	hashTableCol0.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<HashData,String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<HashData, String> param) {
				return new ReadOnlyObjectWrapper<String>(param.getValue().getColumnName());
			}
		});
    	tv.getColumns().add(hashTableCol0);

    	Column[] partitioningColumns = tte.getColumns();
    	for (Column column : partitioningColumns) {
    		if (column != null) {
    			tv.getItems().add(new HashData(column.getName()));
    		}
    	}
    	return tv;
	}

    /**
     * Builds a two-column table that pairs each local foreign-key column with the column it
     * references, matched by position. The foreign key is found by the name in tte. If the
     * referenced primary key does not resolve, the remote names fall back to an "unavailable"
     * placeholder, which the catalog-based index lookup then tries to replace. On DBException the
     * stack trace is printed and the table is returned with whatever rows were added, possibly
     * none.
     */
    private TableView<ReferenceData> getReferenceTable(final Table baseTable, final TimestenElement tte) {
    	TableView<ReferenceData> tv = new TableView<ReferenceData>();
    	tv.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    	TableColumn<ReferenceData, String> tableCol0 = new TableColumn<ReferenceData, String>(Messages.getString("PartitionTablePanel.localColumn"));
    	tableCol0.setId("PartitionTablePanel.localColumn");
    	tableCol0.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ReferenceData,String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<ReferenceData, String> param) {
				return new ReadOnlyObjectWrapper<String>(param.getValue().getLocal());
			}
		});
    	TableColumn<ReferenceData, String> tableCol1 = new TableColumn<ReferenceData, String>(Messages.getString("PartitionTablePanel.referencedColumn"));
    	tableCol1.setId("PartitionTablePanel.referencedColumn");
    	tableCol1.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ReferenceData,String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<ReferenceData, String> param) {
				return new ReadOnlyObjectWrapper<String>(param.getValue().getRemote());
			}
		});
    	tv.getColumns().addAll(tableCol0, tableCol1);

        // get the reference list for the view
        // from the base table, get the foreign key
        FKConstraint fkconstraint = (FKConstraint) baseTable.getConstraint(tte.getForeignKey());
        PKConstraint pkconstraint;
        Column[] oracleCols;
        Column[] remoteCols;
		try {
			// resolveID returns the referenced constraint, which is cast to a primary key; a null
			// result leads to the index fallback.
			pkconstraint = (PKConstraint) fkconstraint.getReferenceID().resolveID();
			oracleCols = fkconstraint.getColumns();
			if (pkconstraint != null) {
				remoteCols = pkconstraint.getColumns();
			}
			else {
				// Constraint cannot be resolved; simulate via index
				remoteCols = new Column[oracleCols.length];
				for (int i=0; i<oracleCols.length; i++) {
					remoteCols[i] = new Column();
					remoteCols[i].setName(Messages.getString("TimesTen.common.unavailable"));					
				}
				// The referenced ID's name is used as an index name and its parent as the remote
				// table and schema for the catalog lookup.
				NameBasedID remoteConstraintID = (NameBasedID) fkconstraint.getReferenceID();
				String indexName = remoteConstraintID.getName();
				NameBasedID parent = (NameBasedID) remoteConstraintID.getParent();
				String remoteTableName = parent.getName();
				String schemaName = parent.getSchemaName();
				String[] columnsFromIndex;
				try {
					columnsFromIndex = getColumnsFromIndex(schemaName, indexName, remoteTableName);
					// Null means the catalog has no matching index, so every placeholder stays as
					// "unavailable"; a SQLException is printed and also leaves the placeholders.
					if (columnsFromIndex != null ) {
						for (int i=0; i<columnsFromIndex.length; i++) {
							remoteCols[i].setName(columnsFromIndex[i]);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
            // Pairs columns by position: local column i references remote column i.
            for (int i=0; i<oracleCols.length; i++) {
            	tv.getItems().add(new ReferenceData(oracleCols[i].getName(), remoteCols[i].getName()));
            }
		} catch (DBException e) {
			e.printStackTrace();
		}
    	return tv;
		
	}
    /**
     * Resolves an index's key column names from the TimesTen catalog in two queries under the
     * connection lock. The first query gets the table id, column count, key count and the packed
     * key column numbers. The second maps 1-based column numbers to names, and the packed numbers
     * are then translated into names in key order. Returns null when no index matches the name,
     * owner and table.
     */
    private String[] getColumnsFromIndex(String schemaName, String indexName, String tableName) throws SQLException {
        Connection timesTenConn = null;
        try {
        	PreparedStatement query = null;
            String[] columnNames = null;        
            timesTenConn = getCurrentConnection();
            // The lock covers both queries and is released in the outer finally, including on the
            // early null return.
            Connections.getInstance().lock(timesTenConn);
            int tblId=0,numcols=0,keycnt=0;
            byte keycols[] = null;
            try {
                // Index name and owner are compared after rtrim, the table name as given; the join
                // on tblid ties the index to its table.
                query = timesTenConn.prepareStatement("SELECT t.tblid, numcols, keycnt, keycols from sys.tables t, sys.indexes i where rtrim(ixname) = ? and rtrim(ixowner) = ? and tblname = ? and t.tblid = i.tblid");
                query.setString(1, indexName);
                query.setString(2, schemaName);
                query.setString(3, tableName);

                ResultSet rs = query.executeQuery();
                // returns tableId, column count, key count and key columns
                if (rs.next()) {
                	tblId = rs.getInt(1);
                	numcols = rs.getInt(2);
                	keycnt = rs.getInt(3);
                	keycols = rs.getBytes(4);
                }
                else {
                	// No matching index; the inner finally closes the statement and the outer
                	// finally unlocks the connection before null reaches the caller.
                	return null;
                }
            } finally {
            	if (query != null) {
            		query.close();
            	}
            }

            // Sized by the table's column count, because colnum is 1-based and stored at colnum-1;
            // for example, colnum 3 lands in index 2.
            columnNames = new String[numcols];
            
            try {
                query = timesTenConn.prepareStatement("SELECT colnum, rtrim(COLNAME) from SYS.COLUMNS where ID= ?");
                query.setInt(1, tblId);
                ResultSet rs = query.executeQuery();
                while (rs.next()) {
                	columnNames[rs.getInt(1)-1] = rs.getString(2);
                }
                // using key cols and arrays to get keycols names
                ByteBuffer byteBuf = ByteBuffer.wrap(keycols);
                byteBuf.order(ByteOrder.nativeOrder());

                String[] indexcols = new String[keycnt];
                for (int i=0; i<keycnt; i++) {
                	indexcols[i] = columnNames[byteBuf.getShort()-1];
                }
                 
                return indexcols;
                
            } finally {
            	query.close();
            }
        } finally {
            Connections.getInstance().unlock(timesTenConn);
        }
    }

	/**
	 * Builds the row-distribution table and the summary table once, with their columns, cell
	 * factories and a shared backing list. tableData is the single source: the main table shows it
	 * through a filter and a sort, and the summary table shows only its subtotal rows. The columns
	 * are kept in fields so that getDistributionTable can choose which ones to show for each
	 * partition type.
	 */
	private void setupDistributionTable() {
		replicaSetComboBox.getItems().clear();
		final NumberFormat nf = NumberFormat.getInstance();
		final NumberFormat pf = NumberFormat.getPercentInstance();
		tableView = new TableView<ElementInfo>();
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// set up the table
		tableView.setRowFactory(new Callback<TableView<ElementInfo>, TableRow<ElementInfo>>() {
			@Override
			public TableRow<ElementInfo> call(TableView<ElementInfo> param) {
				return new TableRow<ElementInfo> () {
					@Override
					protected void updateItem(ElementInfo item, boolean empty) {
						super.updateItem(item, empty);
						// The style is reset to normal before the checks because rows are reused
						// for different items, and a reused row must not stay bold.
						setStyle("-fx-font-weight: normal;");
						if (empty || item == null) {
							return;
						}
						// summary rows have a negative dataspace group and are shown in bold
						if (item.dataSpaceGroup > 0) {
							return;
						}
						setStyle("-fx-font-weight: bold;");
					}
				};
			}
		});
		// Chain tableData -> filteredData -> sortedData; binding the comparator lets header clicks
		// reorder the view without changing tableData's insertion order.
		tableData = FXCollections.observableArrayList();
		filteredData = new FilteredList<ElementInfo>(tableData);
		sortedData = new SortedList<ElementInfo>(filteredData);
		// sorting by a column other than the dataspace group hides the summary rows
		tableView.setOnSort(new EventHandler<SortEvent<TableView<ElementInfo>>> () {
			@Override
			public void handle(SortEvent<TableView<ElementInfo>> param) {
				// The predicate is rebuilt on every sort. For example, sorting by row count alone
				// shows only element rows; adding the dataspace group column to the sort order, or
				// clearing the sort, shows the subtotal rows again.
				filteredData.setPredicate(new Predicate<ElementInfo>() {
					@Override
					public boolean test(ElementInfo t) {
						if (!tableView.getSortOrder().contains(dataSpaceGroupColumn) && !tableView.getSortOrder().isEmpty()) {
							return t.dataSpaceGroup > 0;
						}
						return true;
					}
				});
			}
		});
		tableView.setItems(sortedData);
		sortedData.comparatorProperty().bind(tableView.comparatorProperty());

		// set up the summary table
		summaryTableView = new TableView<ElementInfo>();
		summaryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// Fixed filter on the same tableData, so the summary tab follows each refill by
		// getDistributionTable and shows only subtotal rows, whose group is negative.
		summaryFilteredData = new FilteredList<ElementInfo>(tableData, new Predicate<ElementInfo> () {
				@Override
				public boolean test(ElementInfo t) {
					return t.dataSpaceGroup < 0;
				}
			});
		summarySortedData = new SortedList<ElementInfo>(summaryFilteredData);
		summaryTableView.setItems(summarySortedData);
		summarySortedData.comparatorProperty().bind(summaryTableView.comparatorProperty());
		elementIdColumn = new TableColumn<ElementInfo, Integer>(Messages.getString("CountTableRows.elemenId"));
		elementIdColumn.setId("CountTableRows.elemenId");
		elementIdColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Integer>, ObservableValue<Integer>>() {
			@Override
			public ObservableValue<Integer> call(CellDataFeatures<ElementInfo, Integer> param) {
				return new ReadOnlyObjectWrapper<Integer>(param.getValue().getElementId());
			}			
		});

		replicaSetColumn = new TableColumn<ElementInfo, Integer>(Messages.getString ("TimesTenGrid.replicaSet"));
		replicaSetColumn.setId("TimesTenGrid.replicaSet");
		replicaSetColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Integer>, ObservableValue<Integer>>() {
			@Override
			public ObservableValue<Integer> call(CellDataFeatures<ElementInfo, Integer> param) {
				return new ReadOnlyObjectWrapper<Integer>(param.getValue().getReplicaSet());
			}			
		});

		// Row count column; the value -1 is how checkDistribution marks an element or subtotal
		// whose count could not be obtained.
		rowCountColumn = new TableColumn<ElementInfo, Long>(Messages.getString("CountTableRows.rowCount"));		
		rowCountColumn.setId("CountTableRows.rowCount");
		rowCountColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Long>, ObservableValue<Long>>() {
			@Override
			public ObservableValue<Long> call(CellDataFeatures<ElementInfo, Long> param) {
				return new ReadOnlyObjectWrapper<Long>(param.getValue().getValue());
			}			
		});
		
		rowCountColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Long>, TableCell<ElementInfo, Long>>() {
			@Override
			public TableCell<ElementInfo, Long> call(TableColumn<ElementInfo, Long> param) {
				return new TableCell<ElementInfo, Long>() {
					@Override
				    protected void updateItem(Long item, boolean empty) {
				        super.updateItem(item, empty);
				    	// The right alignment is applied on every update, empty cells included, so
				    	// reused cells keep it.
				    	setStyle("-fx-alignment: center-right;");
						if (empty || item == null) {
				        	setText(null);
				        	setGraphic(null);
				        } else {
				        	// -1 is shown as "unavailable"; any other count uses the locale number
				        	// format, for example 1234567 becomes "1,234,567" in an English
				        	// locale.
				        	if (item == -1) {
				        		setText (Messages.getString("TimesTen.common.unavailable"));
				        	}
				        	else {
				        		setText(nf.format(item));
				        	}
				        }					 
				    }	
				};
			}
		});
		
		// Distribution holds the element's fraction of its group's rows; a negative value marks a
		// group whose counts are incomplete.
		distributionColumn = new TableColumn<ElementInfo, Double>(Messages.getString("CountTableRows.distribution"));			
		distributionColumn.setId("CountTableRows.distribution");
		distributionColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Double>, ObservableValue<Double>>() {
			@Override
			public ObservableValue<Double> call(CellDataFeatures<ElementInfo, Double> param) {
				return new ReadOnlyObjectWrapper<Double>(param.getValue().getDistribution());
			}			
		});

		distributionColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Double>, TableCell<ElementInfo, Double>>() {
			@Override
			public TableCell<ElementInfo, Double> call(TableColumn<ElementInfo, Double> param) {
				return new TableCell<ElementInfo, Double>() {
		        @Override
		        protected void updateItem(Double item, boolean empty) {
		            super.updateItem(item, empty);
		            if (empty || item == null) {
		                setText(null);
		                setGraphic(null);
		            }
		            else {
		            	if (item < 0.0) {
		            		setText (Messages.getString("TimesTen.common.unavailable"));
		            	}
		            	else {
				            // Percent formatting multiplies by 100, so a fraction of 0.25 is shown
				            // as "25%".
				            setText(pf.format(item));
				            setGraphic(null);
		            	}
		            }
		        }	
				};
			}
		});
		
		nameColumn = new TableColumn<ElementInfo,String>(Messages.getString("PartitionTablePanel.name"));
		nameColumn.setId("PartitionTablePanel.name");
		nameColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<ElementInfo, String> param) {
				return new ReadOnlyObjectWrapper<String>(param.getValue().getName());
			}			
		});


		dataSpaceGroupColumn = new TableColumn<ElementInfo, Integer>(DATA_SPACE_GROUP);
		dataSpaceGroupColumn.setId("PartitionTablePanel.dataspaceGroup");
		dataSpaceGroupColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Integer>, ObservableValue<Integer>>() {
			@Override
			public ObservableValue<Integer> call(CellDataFeatures<ElementInfo, Integer> param) {
				return new ReadOnlyObjectWrapper<Integer>(param.getValue().getDataSpaceGroup());
			}			
		});
		// A negative group number belongs to a subtotal row, so the cell shows the summary label
		// instead of the number.
		dataSpaceGroupColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Integer>, TableCell<ElementInfo, Integer>>() {
			@Override
			public TableCell<ElementInfo, Integer> call(TableColumn<ElementInfo, Integer> param) {
				return new TableCell<ElementInfo, Integer> () {
			        @Override
			        protected void updateItem(Integer item, boolean empty) {
			            super.updateItem(item, empty);
		            if (empty || item == null) {
		                setText(null);
		                setGraphic(null);
		            } else {
		            	if (item < 0) {
		            		setText(Messages.getString("TimesTenGrid.summary"));
		            	}
		            	else {
		            		setText(item.toString());
		            	}
		            }
			        }
				};
			}
		});
		
		// orders by the magnitude of the dataspace group; within a group the summary row (negative group)
		// stays after the element rows in both sort directions
		dataSpaceGroupColumn.setComparator(new Comparator<Integer> () {
			@Override
			public int compare(Integer o1, Integer o2) {
				// Worked example with groups 1, -1, 2, -2: ascending gives 1, -1, 2, -2, since
				// compare(1, -1) = -1 - 1 = -2. Descending reverses the comparator: compare(1, -1)
				// = 2 and compare(2, 1) = 1, giving 2, -2, 1, -1. Rows of the same group from
				// different replica sets compare equal.
				int o1M = Math.abs(o1);
				int o2M = Math.abs(o2);
				if (o1M == o2M) {
					if (dataSpaceGroupColumn.getSortType() == SortType.ASCENDING) {
						return o2 - o1;
					}
					return o1 - o2;
				}
				return o1M - o2M;
			}
		});
		// The summary rows all have negative groups, so this column shows and sorts by the
		// magnitude, for example -2 is shown as 2.
		summaryDataSpaceGroupColumn = new TableColumn<ElementInfo,Integer>(DATA_SPACE_GROUP);
		summaryDataSpaceGroupColumn.setId("PartitionTablePanel.dataspaceGroupSummary");
		summaryDataSpaceGroupColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Integer>, ObservableValue<Integer>>() {

			@Override
			public ObservableValue<Integer> call(CellDataFeatures<ElementInfo, Integer> param) {
				return new ReadOnlyObjectWrapper<Integer>(param.getValue().getDataSpaceGroup());
			}
		});
		summaryDataSpaceGroupColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Integer>, TableCell<ElementInfo, Integer>>() {
			@Override
			public TableCell<ElementInfo, Integer> call(TableColumn<ElementInfo, Integer> param) {
				return new TableCell<ElementInfo, Integer> () {
			        @Override
			        protected void updateItem(Integer item, boolean empty) {
			            super.updateItem(item, empty);
		            if (empty || item == null) {
		                setText(null);
		                setGraphic(null);
		            }
		            else {
		            	setText(Integer.toString(Math.abs(item)));
		            }
			        }
				};
			}
		});
		summaryDataSpaceGroupColumn.setComparator(new Comparator<Integer> () {

			@Override
			public int compare(Integer o1, Integer o2) {
				return Math.abs(o1) - Math.abs(o2);
			}			
		});
		// The summary count and distribution columns render exactly like the main ones, with -1
		// and negative fractions shown as "unavailable".
		summaryRowCountColumn = new TableColumn<ElementInfo, Long> (Messages.getString("CountTableRows.rowCount"));
		summaryRowCountColumn.setId("CountTableRows.rowCountSummary");
		summaryRowCountColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Long>, ObservableValue<Long>>() {
			@Override
			public ObservableValue<Long> call(CellDataFeatures<ElementInfo, Long> param) {
				return new ReadOnlyObjectWrapper<Long>(param.getValue().getValue());
			}			
		});
		summaryRowCountColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Long>, TableCell<ElementInfo, Long>>() {
			@Override
			public TableCell<ElementInfo, Long> call(TableColumn<ElementInfo, Long> param) {
				return new TableCell<ElementInfo, Long> () {
					@Override
				    protected void updateItem(Long item, boolean empty) {
				        super.updateItem(item, empty);
				    	setStyle("-fx-alignment: center-right;");
						if (empty || item == null) {
				        	setText(null);
				        	setGraphic(null);
				        }
						else {
				        	if (item == -1) {
				        		setText (Messages.getString("TimesTen.common.unavailable"));
				        	}
				        	else {
				        		setText(nf.format(item));
				        	}
				        }
					}					
				};
			}
		});
		summaryDistributionColumn = new TableColumn<ElementInfo, Double> (Messages.getString("CountTableRows.distribution"));
		summaryDistributionColumn.setId("CountTableRows.distributionSummary");
		summaryDistributionColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ElementInfo,Double>, ObservableValue<Double>>() {
			@Override
			public ObservableValue<Double> call(CellDataFeatures<ElementInfo, Double> param) {
				return new ReadOnlyObjectWrapper<Double>(param.getValue().getDistribution());
			}			
		});
		summaryDistributionColumn.setCellFactory(new Callback<TableColumn<ElementInfo, Double>, TableCell<ElementInfo, Double>>() {
			@Override
			public TableCell<ElementInfo, Double> call(TableColumn<ElementInfo, Double> param) {
				return new TableCell<ElementInfo, Double> () {
					@Override
				    protected void updateItem(Double item, boolean empty) {
				        super.updateItem(item, empty);
						if (empty || item == null) {
				        	setText(null);
				        	setGraphic(null);
				        }
						else {
			            	if (item < 0.0) {
			            		setText (Messages.getString("TimesTen.common.unavailable"));
			            	}
			            	else {
					        	setText(pf.format(item));
					        	setGraphic(null);
			            	}
				        }
					}					
				};
			}
		});

		// The summary columns are fixed here, once; the main table's columns are chosen on each
		// refresh in getDistributionTable.
		summaryTableView.getColumns().addAll(summaryDataSpaceGroupColumn, summaryRowCountColumn, summaryDistributionColumn);
	}

	/**
	 * Lazily builds the tables, then clears columns and data and refills them from the last task
	 * run. Duplicate tables get no distribution column, and non-distributed tables get only
	 * element id, name and count. The pie selector lists only groups whose counts are complete.
	 * Rows are added group by group: for 2 groups and 3 replica sets the order is rs1/g1, rs2/g1,
	 * rs3/g1, subtotal g1, then the same for g2, giving 8 rows for distributed tables.
	 */
	private TableView<ElementInfo> getDistributionTable(TTPartitionType type) {
		if (tableView == null) {
			setupDistributionTable();
		}
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tableView.getColumns().clear();
		tableData.clear();
		if (type == TTPartitionType.DUPLICATE) {
			tableView.getColumns().addAll(dataSpaceGroupColumn, replicaSetColumn, elementIdColumn, nameColumn, rowCountColumn);
		}
		else if (type == TTPartitionType.NONE) {
			tableView.getColumns().addAll(elementIdColumn, nameColumn, rowCountColumn);
		}
		else {
			tableView.getColumns().addAll(dataSpaceGroupColumn, replicaSetColumn, elementIdColumn, nameColumn, rowCountColumn, distributionColumn);
		}
		replicaSetComboBox.getItems().clear();
		for (int dataspaceGroup: dataspaceGroupCount.keySet()) {
			// rowCountCompleteness is indexed by group minus 1, so group 1 reads entry 0.
			if (rowCountCompleteness[dataspaceGroup-1]) {
				replicaSetComboBox.getItems().add(DATA_SPACE_GROUP + dataspaceGroup);
			}
		}
		
		for (int dataSpaceGrp=1; dataSpaceGrp<= noDataSpaceGroups; dataSpaceGrp++) {
			for (int replicaSet = 1; replicaSet <= noReplicaSets; replicaSet++) {
				// Relies on the map being keyed by replica sets 1..noReplicaSets and groups
				// 1..noDataSpaceGroups.
				ElementInfo elementInfo = replicaDataSpaceInfo.get(replicaSet).get(dataSpaceGrp);
				tableData.add(elementInfo);
			}	
			if (type != TTPartitionType.DUPLICATE && type != TTPartitionType.NONE) {
				tableData.add(subTotal[dataSpaceGrp-1]);
			}
		}
		return tableView;
	}

	/**
	 * Recovers the group number by removing the label prefix, for example the prefix followed by 2
	 * becomes "2", which draws the pie for group 2. An empty remainder leaves the pie unchanged,
	 * and no selection clears the pie's data.
	 */
	private void changePie() {
		String value = replicaSetComboBox.getSelectionModel().getSelectedItem();
		if (value != null) {
			value = value.replace(DATA_SPACE_GROUP, "");
			if (!value.isEmpty()) {
				createPieChart(Integer.parseInt(value));
			}
		}
		else {
			cleanPieChart();
		}
		
	}

	/**
	 * Index 0 draws the bar chart, index 1 the pie chart, and anything else (-1 when the choices
	 * were cleared for a non-distributed table) empties the chart area.
	 */
	private void setChart() {
		int index = chartTypes.getSelectionModel().getSelectedIndex();
		if (index == 0) {
			// this is the bar chart; the dataspace group selector only applies to the pie chart
			createBarchart();
			// The dataspace group selector applies only to the pie, so it is disabled while the
			// bar chart is shown.
			replicaSetComboBox.setDisable(true);
			chartPane.setCenter(barChart);			
		}
		else if (index == 1) {
			// Selecting the first group may already fire the selector's listener; changePie is
			// then called directly so the pie is built even when the selection did not change.
			replicaSetComboBox.getSelectionModel().select(0);
			replicaSetComboBox.setDisable(false);
			changePie();
			chartPane.setCenter(pieChart);
		}
		else {
			chartPane.setCenter(null);
		}
	}
	
	/**
	 * Number of replica sets found by the last distribution query, or 0 after that query fails.
	 */
	private int noReplicaSets;

	/**
	 * Number of dataspace groups, counted from replica set 1's entries; 0 after the distribution
	 * query fails.
	 */
	private int noDataSpaceGroups;

	private TableView<ElementInfo> tableView;

	/**
	 * Shared backing list for both tables: element rows plus, for distributed tables, one subtotal
	 * row per group.
	 */
	private ObservableList<ElementInfo> tableData;

	private FilteredList<ElementInfo> filteredData;

	private SortedList<ElementInfo> sortedData;

	private TableView<ElementInfo> summaryTableView;

	private FilteredList<ElementInfo> summaryFilteredData;

	private SortedList<ElementInfo> summarySortedData;

	private TableColumn<ElementInfo, Integer> elementIdColumn;

	private TableColumn<ElementInfo, Integer> replicaSetColumn;

	private TableColumn<ElementInfo, Long> rowCountColumn;

	private TableColumn<ElementInfo, Double> distributionColumn;

	private TableColumn<ElementInfo, String> nameColumn;

	private TableColumn<ElementInfo, Integer> dataSpaceGroupColumn;

	private TableColumn<ElementInfo, Integer> summaryDataSpaceGroupColumn;

	private TableColumn<ElementInfo, Long> summaryRowCountColumn;

	private TableColumn<ElementInfo, Double> summaryDistributionColumn;

	private TTPartitionType tablePartitionType;

	private BorderPane chartPane;

	private ComboBox<String> chartTypes;
	
	private ComboBox<String> replicaSetComboBox;

	// Key is replica set and then data space group
	private HashMap<Integer, HashMap<Integer, ElementInfo>> replicaDataSpaceInfo = new HashMap<Integer, HashMap<Integer, ElementInfo>>();

	/**
	 * One flag per dataspace group, indexed by group minus 1; false when any element of the group
	 * did not answer the status query.
	 */
	private Boolean rowCountCompleteness[];

	/**
	 * Subtotal row per dataspace group, indexed by group minus 1, each carrying the negated group
	 * number.
	 */
	private ElementInfo subTotal[] = null;
    
    /**
     * A table row: one grid element, or a group subtotal with a negative dataSpaceGroup and no
     * element id or name. value -1 and distribution -1.0 mark counts that could not be obtained.
     * active is set only by the element status query, and the getters feed the cell value
     * factories.
     */
    public class ElementInfo {
    	Integer elementId;
    	Long value;
    	Integer replicaSet;
    	Integer dataSpaceGroup;
    	String name;
    	Double distribution;
    	Boolean active;
    	
		public Double getDistribution() {
			return distribution;
		}
		
		public Integer getElementId() {
			return elementId;
		}
		
		public Long getValue() {
			return value;
		}
		
		public Integer getReplicaSet() {
			return replicaSet;
		}
		
		public Integer getDataSpaceGroup() {
			return dataSpaceGroup;
		}
		
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "ElementInfo [elementId=" + elementId + ", value=" + value
					+ ", replicaSet=" + replicaSet + ", dataSpaceGroup="
					+ dataSpaceGroup + ", name=" + name + ", distribution="
					+ distribution + "]";
		}    	
    }
    
 /**
  * Runs checkDistribution off the FX thread to fill the shared result fields; when the task
  * finishes, its listener hands those results to the view on the FX thread.
  */
 private class DataCollectionTask extends RaptorTask<Void> {

	private final TTPartitionType partitionType;
	private TableView<ElementInfo> dataModel;
		   
	/**
	 * The listener is attached in the constructor, so it is in place before fillInfo queues the
	 * task.
	 */
	public DataCollectionTask(String name, boolean indeterminate, IRaptorTaskRunMode runMode, TTPartitionType type) {
	        super(name, indeterminate, runMode);
	        partitionType = type;
	        addListener();
	    }

		@Override
		protected Void doWork() throws TaskException {
			checkDistribution();
			return null;
		}

		/**
		 * Clears the previous results, then, under the connection lock, builds the replica set ->
		 * group -> element map, adds each element's row count and group totals, checks which
		 * elements answered when some counts are missing, and finally computes each element's
		 * fraction of its group and the group subtotals. The connection is unlocked in the outer
		 * finally on every path.
		 */
		private void checkDistribution() {
	        dataspaceGroupCount.clear();
	        replicaDataSpaceInfo.clear();
	        DBObject tableObject = getViewerNode().getDBObject(); // to get the schema and table name
	        Connection connection = null;
	        try {
	            connection = tableObject.getConnection();
	            Connections.getInstance().lock(connection);    
	            
	            // Identifiers are wrapped in double quotes with embedded quotes doubled, for
	            // example a table named My"Tab becomes "My""Tab".
	            String rowTableQuery = SELECT_ROW_COUNT_GRID.replace ("#owner#", "\"" + tableObject.getSchemaName().replace("\"", "\"\"") + "\"");
	            rowTableQuery = rowTableQuery.replace("#table#", "\"" + tableObject.getObjectName().replace("\"", "\"\"") + "\"");
	            PreparedStatement queryStmt = null;

	            // The later finest log lines all measure from this point, so they report the
	            // cumulative time since the first query started.
	            long time = System.currentTimeMillis();
	            try {
	            	// Get data space information model for each element
	            	queryStmt = connection.prepareStatement(DISTRIBUTION_QUERY);
	            	ResultSet rs = queryStmt.executeQuery();
	            	while (rs.next()) {
	            		int elementId = rs.getInt(1);
	            		int dataspaceGroup = rs.getInt(2);
	            		int replicaSet = rs.getInt(3);
	            		String hostName = rs.getString(4);
	            		String instance = rs.getString(5); 

	            		// Keyed by replica set, then dataspace group; a second row for the same
	            		// pair replaces the first.
	            		HashMap<Integer, ElementInfo> replicaSetData = replicaDataSpaceInfo.get(replicaSet);
	            		if (replicaSetData == null) {
	            			replicaSetData = new HashMap<>();
	            			replicaDataSpaceInfo.put(replicaSet, replicaSetData);
	            		}
	            		ElementInfo eInfo = new ElementInfo();
	            		eInfo.dataSpaceGroup = dataspaceGroup;
	            		eInfo.elementId = elementId;
	            		eInfo.replicaSet = replicaSet;
	            		eInfo.name = hostName+"."+instance;
	            		// Counts start at 0, so an element that answers but is absent from the
	            		// count result shows 0 rows.
	            		eInfo.value = 0L;
	            		replicaSetData.put(dataspaceGroup, eInfo);
	            	}
	            }
	            catch (SQLException e) {
	            	LOGGER.log(Level.WARNING, "Cannot get element names", e);
	            	// Zero counts make getDistributionTable add no rows; the return skips
	            	// everything else, while the outer finally still unlocks.
	            	noReplicaSets = 0;
	            	noDataSpaceGroups = 0;
	            	return;
	            }
	            finally {
	            	if (queryStmt != null) {
	            		try {
	            			queryStmt.close();
	            		} catch (SQLException e) {
	            		}
	            	}
	            }
	            LOGGER.finest("Elapsed time for distribution map query: " + ((System.currentTimeMillis() - time)/1000.0));
	            // Replica sets are counted from the map's keys; groups are counted from replica
	            // set 1 alone.
	            noReplicaSets = replicaDataSpaceInfo.values().size();
	            noDataSpaceGroups = replicaDataSpaceInfo.get(1).keySet().size();
	            LOGGER.finest("No. of replica sets: " + noReplicaSets + " No. of data space groups: " + noDataSpaceGroups);
	            int rowReportingElements = 0;
	            // get dataspace group counts
	            for (int i=1; i<= noDataSpaceGroups; i++) {
	            	dataspaceGroupCount.put(i, 0L);
	            }

	            try {
	            	queryStmt = connection.prepareStatement(rowTableQuery);
	            	ResultSet rs = queryStmt.executeQuery();
	            	while (rs.next()) {
	            		// Counts result rows, including rows whose element id is not in the
	            		// distribution map.
	            		++rowReportingElements;
	            		Integer elementId = rs.getInt(1);
	            		ElementInfo elementInfo = getElementData (elementId);
	            		if (elementInfo != null) {
	            			elementInfo.value = rs.getLong(2);
	            			// Accumulates the group's total, for example group 1 elements with 400
	            			// and 600 rows give 1000.
	            			Long dataspaceCount = dataspaceGroupCount.get(elementInfo.dataSpaceGroup);
	            			if (dataspaceCount == null) {
	            				dataspaceGroupCount.put(elementInfo.dataSpaceGroup, elementInfo.value);
	            			}
	            			else {
	            				dataspaceGroupCount.put(elementInfo.dataSpaceGroup, dataspaceCount+elementInfo.value);
	            			}
	            		}
	            		else {
	            			LOGGER.warning("Element : " + elementId.intValue() + " is not available; it may be down");            			
	            		}
	            	}
	            }
	            catch (SQLException e) {
	            	LOGGER.log(Level.SEVERE, "Cannot obtain row count for table, " + e.getLocalizedMessage(), e);
	            }
	            finally {
	            	if (queryStmt != null) {
	            		try {
	            			queryStmt.close();
	            		} catch (SQLException e) {
	            		}
	            	}
	            }
	            LOGGER.finest("Elapsed time for count query: " + ((System.currentTimeMillis() - time)/1000.0));
	            LOGGER.finest("No. of row count reporting elements: " + rowReportingElements);

	            // if row count reporting elements != total expected elements then need to query the actual elements
	            rowCountCompleteness = new Boolean[noDataSpaceGroups];
	            Arrays.fill(rowCountCompleteness, Boolean.TRUE);	            
	            // Expected elements are replica sets times groups, for example 2 x 3 = 6; if only
	            // 5 rows came back, the status query finds which elements answer.
	            if (rowReportingElements != noReplicaSets * noDataSpaceGroups) {
	            	Statement stmt = null;
	            	try {
	            		stmt = connection.createStatement();
	            		ResultSet rs = stmt.executeQuery(ELEMENT_STATUS_QUERY);
	            		while (rs.next()) {
	            			getElementData(rs.getInt(1)).active = Boolean.TRUE;
	            		}
	            		Collection<HashMap<Integer, ElementInfo>> values = replicaDataSpaceInfo.values();
	            		for (HashMap<Integer, ElementInfo> on : values) {
	            			for (ElementInfo info : on.values()) {
	            				// An element not returned by the status query gets count -1, and
	            				// its whole group is marked incomplete.
	            				if (info.active == null) {
	            					rowCountCompleteness[info.dataSpaceGroup-1] = Boolean.FALSE;
	            					LOGGER.warning ("Row count information is not available for element: " + info.elementId + " ; element may be down");
	            					info.value = -1L;
	            				}
	            			}
	            		}
	            	}
	            	catch (SQLException e) {
	            		LOGGER.log(Level.SEVERE, "Cannot ascertain element status", e);
	            	}
	            	finally {
	            		if (stmt != null) {
	            			try {
								stmt.close();
							} catch (SQLException e) {
							}
	            		}
	            	}
	            	LOGGER.finest("Elapsed time for element status query: " + ((System.currentTimeMillis() - time)/1000.0));
	            }

	            // dgSums holds each group's sum of fractions, where a fraction is element rows
	            // divided by group rows, for example 250 / 1000 = 0.25; a group total of 0 gives
	            // 0.0 for every element.
	            double dgSums[] = new double[noDataSpaceGroups];
	            Collection<HashMap<Integer, ElementInfo>> values = replicaDataSpaceInfo.values();
	            for (HashMap<Integer, ElementInfo> on : values) {
	            	for (ElementInfo info : on.values()) {
	            		if (!rowCountCompleteness[info.dataSpaceGroup-1]) {
	            			// In an incomplete group every element's fraction is -1.0, and the
	            			// subtotal below uses -1.0 rather than this sum.
	            			info.distribution = -1.0;
	            			dgSums[info.dataSpaceGroup-1] += info.distribution;
	            		}
	            		else {	        
		            		Long rowsForDataspaceGroup = dataspaceGroupCount.get(info.dataSpaceGroup);
		            		if (rowsForDataspaceGroup != null && rowsForDataspaceGroup > 0) {
		            			info.distribution = ((double)info.value/rowsForDataspaceGroup);
		            		}
		            		else {
		            			info.distribution = 0.0;
		            		}
		            		dgSums[info.dataSpaceGroup-1] += info.distribution;
	            		}

	            	}
	            }
	            // create the subtotals per dataspace group
	            if (subTotal == null) {
	            	subTotal = new ElementInfo[noDataSpaceGroups];
	            }
	            for (int i=1; i<= noDataSpaceGroups; i++) {
	            	// Subtotals are built for all types except duplicate and none; group i's
	            	// subtotal gets dataSpaceGroup -i, for example -2 for group 2, which the
	            	// filters, comparators and bold rows rely on.
	            	if (partitionType != TTPartitionType.DUPLICATE && partitionType != TTPartitionType.NONE) {
	            		subTotal[i-1] = new ElementInfo();
	            		subTotal[i-1].dataSpaceGroup = -i;
	            		if (rowCountCompleteness[i-1]) {
		            		// A complete group's subtotal carries its total rows and its summed
		            		// fractions, which come to about 1.0 when the group has rows and 0.0
		            		// when it is empty.
		            		subTotal[i-1].value = dataspaceGroupCount.get(i);
		            		subTotal[i-1].distribution = dgSums[i-1];
	            		}
	            		else {
	            			subTotal[i-1].value = -1L;
		            		subTotal[i-1].distribution = -1.0;
	            		}	            		
	            	}
	            }
	        } finally {
	            if (connection !=null) {
	                Connections.getInstance().unlock(connection);
	            }
	        }
		}

		/**
		 * Only taskFinished does work; cancelled and failed just call the adapter, so the view
		 * keeps its previous content. updateDistributionView changes JavaFX nodes, so it is moved
		 * to the FX thread when the event arrives on another thread.
		 */
		private void addListener() {
			RaptorTaskAdapter listener = new RaptorTaskAdapter() {

			        /**
			         * {@inheritDoc}
			         */
			        @Override
			        public void taskCancelled(RaptorTaskEvent taskEvent) {
			            super.taskCancelled(taskEvent);
    				}


			        /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void taskFailed(RaptorTaskEvent taskEvent) {
                        super.taskFailed(taskEvent);
                    }
                    
                    
			        /**
			         * {@inheritDoc}
			         */
			        @Override
			        public void taskFinished(RaptorTaskEvent taskEvent) {
	            	if (Platform.isFxApplicationThread()) {
			        	updateDistributionView();
	            	}
	            	else {
			        	Platform.runLater(new Runnable() {
							@Override
							public void run() {
								updateDistributionView();
							}
			        	});
			        }
    				}
	        };
	        getDescriptor().addListener(listener);

		}

		/**
		 * Refills the row table from the latest results, puts both tables into their tabs and
		 * redraws the chart with the same data.
		 */
		private void updateDistributionView() {
			dataModel = getDistributionTable(partitionType);
			TableDistributionFXTab.this.detailsTab.setContent(dataModel);
			TableDistributionFXTab.this.detailsSummaryTab.setContent(TableDistributionFXTab.this.summaryTableView);
			setChart();
		}
	}

	/**
	 * Linear search over every replica set's elements; returns null for an id missing from the
	 * distribution map, such as an element reported by a later query.
	 */
	private ElementInfo getElementData(Integer elementId) {
		Collection<HashMap<Integer, ElementInfo>> values = replicaDataSpaceInfo.values();
		for (HashMap<Integer, ElementInfo> on : values) {
			for (ElementInfo info : on.values()) {
				if (info.elementId.equals(elementId)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Row model for the hash distribution key table, one per key column name.
	 */
	public class HashData {
    	private String columnName;

		public HashData(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnName() {
			return columnName;
		}    	
    }
    /**
     * Row model for the reference table: a local foreign-key column and the remote column it
     * references.
     */
    public class ReferenceData {
		String local;
    	String remote;
    	public ReferenceData(String local, String remote) {
    		this.local = local;
    		this.remote = remote;
    	}
		public String getLocal() {
			return local;
		}
		public String getRemote() {
			return remote;
		}
		
    	
    }

	/**
	 * The panel is created on the calling thread, while its scene is built later on the FX thread,
	 * so the panel is empty until setupFX runs.
	 */
	private void createGridView() {
        jfxPanel = JFXPanelFactory.createJFXPanel();
        Platform.runLater(new Runnable() {
			@Override
			public void run() {
		        setupFX();
			}
		});		
	}

	@Override
    protected void updateContent(boolean force) {
		// A non-grid connection needs no refresh, because the classic view only shows a fixed
		// label; the force flag is not consulted.
		if (TimesTenPlugInDatabaseImpl.isGridDatabase(getCurrentConnection())) {
			if (Platform.isFxApplicationThread()) {
		        // setChart first draws the chart with whatever data is already held; fillInfo then
		        // resets the chart type selector and starts the data task.
		        setChart();
		        fillInfo();
			}
			else {
	        	Platform.runLater(new Runnable() {
					@Override
					public void run() {
				        setChart();
				        fillInfo();
					}
	        	});
	        }
		}
    }
	
	@Override
	protected void cleanUp() {
		// nothing to do yet
	}

	/**
	 * @return null
	 */
    @Override
    public Object getPrintable() {
        return (null);
    }
    
	/**
	 * Builds a new chart on every call: one series per replica set and one bar per dataspace
	 * group, with the title formatted from the object's name.
	 */
	private void createBarchart() {
		CategoryAxis xAxis = new CategoryAxis();
		NumberAxis yAxis = new NumberAxis();
		barChart = new BarChart<String, Number> (xAxis, yAxis);
		xAxis.setLabel (DATA_SPACE_GROUP);
		xAxis.setId("Dataspace Group");
		yAxis.setLabel(Messages.getString("CountTableRows.rowCount"));
		yAxis.setId("CountTableRows.rowCount");
		barChart.setTitle(MessageFormat.format(Messages.getString("PartitionTablePanel.tableDistributionEnhanced"), getViewerNode().getDBObject().getObjectName()));
		barChart.setId("PartitionTablePanel.tableDistributionEnhanced");
		
		barChart.getData().clear();
		
		for (Integer replicaSet : replicaDataSpaceInfo.keySet()) {
			HashMap<Integer, ElementInfo> replicaSetData = replicaDataSpaceInfo.get(replicaSet);
			XYChart.Series<String, Number> series = new XYChart.Series<String, Number> ();
    		series.setName(MessageFormat.format(REPLICA_SET_N, replicaSet));
			for (Integer dataspaceGroup : replicaSetData.keySet()) {
				ElementInfo elementInfo = replicaSetData.get(dataspaceGroup);
				String name = MessageFormat.format(DATA_SPACE_GROUP_N, elementInfo.dataSpaceGroup);
				// Unavailable counts (-1) are drawn as bars of height 0.
				series.getData().add(new XYChart.Data<String, Number> (name, elementInfo.value<0?0:elementInfo.value));
			}
			barChart.getData().add(series);
		}
	}

	/**
	 * Builds a new pie with one slice per replica set for the given group, sized by that element's
	 * row count; it is placed in the chart area only while the pie type is selected.
	 */
	private void createPieChart(int dataspaceGroup) {
		
		pieChart = new PieChart();
		pieChart.setLegendSide(Side.BOTTOM);
		ObservableList<PieChart.Data> pieChartData = pieChart.getData();
		for (HashMap<Integer, ElementInfo> replicaSetData : replicaDataSpaceInfo.values()) {
			ElementInfo elementInfo = replicaSetData.get(dataspaceGroup);
			String replicaSet = MessageFormat.format(REPLICA_SET_N, elementInfo.getReplicaSet());
			pieChartData.add(new PieChart.Data(replicaSet, elementInfo.getValue()));
		}
		if (chartTypes.getSelectionModel().getSelectedIndex() == 1) {
			chartPane.setCenter(pieChart);
		}
	}
	
	private void cleanPieChart() {
		// Nothing to clear before the first pie is built.
		if (pieChart == null || pieChart.getData() == null) {
			return;
		}
		pieChart.getData().clear();
	}

    /**
     * Adjusts the category gap so each bar's width approaches desiredWidth. Width is (catSpace -
     * (categoryGap + barGap)) / series - barGap; with catSpace 100, gap 10, barGap 4 and 2 series
     * that is 86 / 2 - 4 = 39. For desiredWidth 20 the first loop sets the gap to 100 - 24 * 2 - 4
     * = 48, giving (100 - 52) / 2 - 4 = 20 and ending the loop. The second loop then widens bars
     * up to desiredWidth while the gap stays above minCategoryGap.
     */
    private void setMaxBarWidth(double desiredWidth, double minCategoryGap, BarChart<String, Number> barChart, CategoryAxis xAxis, NumberAxis yAxis) {
        double categoryGap = 0;
        double barWidth = 0;
        double catSpace = 0;
        
        // calculate the available space for each bar if max bar width is bigger than desired
        // then we need to adjust the gap
        do {
            catSpace = xAxis.getCategorySpacing();   //available space between categories (ie groups of bars)
            categoryGap = barChart.getCategoryGap(); //gap between groups of bars
            barWidth = (catSpace - (categoryGap + barChart.getBarGap())) / barChart.getData().size()-barChart.getBarGap();  //available space for bars per group
            if (barWidth > desiredWidth ) {
                barChart.setCategoryGap(catSpace - ((desiredWidth + barChart.getBarGap()) * barChart.getData().size()) - barChart.getBarGap());
            }
        }  while (barWidth > desiredWidth);

        // if there is too much space consider there is enough gap in between bar groups
        // if max bar width calculated width is smaller than the desired and the bar group gap if bigger than the minimum
        // then we should adjust the gap
        do {
            catSpace = xAxis.getCategorySpacing(); //available space between categories (ie groups of bars)
            barWidth = Math.min(desiredWidth, (catSpace - (minCategoryGap + barChart.getBarGap())) / barChart.getData().size()-barChart.getBarGap()); //available space for bars per group

            barChart.setCategoryGap(catSpace - ((barWidth + barChart.getBarGap()) * barChart.getData().size()) - barChart.getBarGap());
        } while (barWidth < desiredWidth && barChart.getCategoryGap() > minCategoryGap);
    }
	/**
	 * The connection comes from the viewer node's database object; both view selection and the
	 * catalog lookup use it.
	 */
	private Connection getCurrentConnection() {
		return getViewerNode().getDBObject().getConnection();
	}

	/**
	 * A materialized view is built as a schema object through the TimesTen database implementation
	 * and cast to Table; a DBException is logged and yields null. Other objects use the node's own
	 * schema object.
	 */
	private Table getTableObject() {
		DBObject viewerNode = getViewerNode().getDBObject(); // to get the schema and table name
	    if (viewerNode.getObjectType().equalsIgnoreCase("MATERIALIZED VIEW")) {
	    	try {
				return (Table) ((TimesTenPlugInDatabaseImpl) viewerNode.getDatabase()).createSchemaObject(viewerNode.getSchemaName(), viewerNode.getObjectName(), viewerNode.getObjectType());
			} catch (DBException e) {
                LOGGER.log(Level.SEVERE, "Internal error, cannot get schema object",e);
				return null;
			}
	    }
	    else {
			return (Table) viewerNode.getSchemaObject();
	    }
	}
}
