/*
 * Shows an execution plan as a tree table and, for autotrace runs, a filterable table of session
 * statistics below it in a split pane. The plan rows come from a driver-specific
 * AutotraceTreeModel, built by reflection in the constructor; mdlReset, mdlReload, explainPlan and
 * fetchPlan all pass through to it. init sets up renderers for zebra shading, OBJECT_NAME links,
 * search highlighting and hotspot marking. The overridden toolbar hooks share the search and
 * hotSpots fields with those renderers. The panel observes the shared SerializedData settings and
 * rebuilds the table structure on the event thread when they change.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.treetable.SpannedRowsUI;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetFeatures;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.help.HelpSystem;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.controls.HyperlinkButton;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.ghost.GhostPalette;
import oracle.javatools.ui.ghost.UIConstants;
import oracle.javatools.ui.treetable.JTreeTable;

public class AutotracePanel extends AbstractPanel implements Observer {
	private static final long serialVersionUID = 1L;
	Logger logger = Logger.getLogger(AutotracePanel.class.getName());
	public JTreeTable tbl;
	private AutotraceTreeModel mdl = null;
	public JTable mystats;
	public AutotraceTreeModel getATMdl() {return mdl;}
	/**
	 * Backs the statistics table under the plan; it is only shown when the panel is not an explain
	 * plan.
	 */
	public Property mystatsData = new Property();
	JTextField filterWidget;
	SearchPanel search ;
	/**
	 * The model class comes from the connection's driver features and is created reflectively with
	 * this panel as its argument. If the connection info is missing or construction fails, mdl
	 * stays null, but init and observer registration still run.
	 */
	public AutotracePanel(String title, boolean isExplainPlan, WorksheetContext context) {
		super(title, isExplainPlan ? Messages.getString("AutotracePanel.0") : Messages.getString("AutotracePanel.1"));
		setContext(context);
		this.isExplainPlan = isExplainPlan;
		Properties dbcon = Connections.getInstance().getConnectionInfo(context.getConnectionName());
		if( dbcon != null) {
			Constructor m = WorksheetFeatures.getFeatures(dbcon.getProperty("driver")).getAutotraceModelConstructor();
			try {
				this.mdl = (AutotraceTreeModel)m.newInstance(this);
			} catch (Exception e) {
				logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2")+" " + e.getMessage());
			}
		}
		init();
		oracle.dbtools.raptor.SerializedData.getInstance().addObserver(this);
	    try {
			// Registering the help topic can fail outside the full IDE, so the failure is only
			// printed and the panel stays usable.
			HelpSystem.getHelpSystem().registerTopic(this, "f1_autotrace_html");
		} catch (Exception e1) {
			System.err.println("Fine if standalone test : " + e1.getMessage());
		}

	}
	
	/**
	 * Same setup as the context constructor, but the caller names the driver directly. No
	 * worksheet context is set, so getContext() stays unset and the OBJECT_NAME navigation and
	 * link styling, which require a context, stay off.
	 */
	public AutotracePanel(String title, boolean isExplainPlan, String driver) {
		super(title, isExplainPlan ? Messages.getString("AutotracePanel.0") : Messages.getString("AutotracePanel.1"));
		this.isExplainPlan = isExplainPlan;
		Constructor m = WorksheetFeatures.getFeatures(driver).getAutotraceModelConstructor();
		try {
			this.mdl = (AutotraceTreeModel)m.newInstance(this);
		} catch (Exception e) {
			logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2")+" " + e.getMessage());
		}
		init();
		oracle.dbtools.raptor.SerializedData.getInstance().addObserver(this);
	    try {
			HelpSystem.getHelpSystem().registerTopic(this, "f1_autotrace_html");
		} catch (Exception e1) {
			System.err.println("Fine if standalone test : " + e1.getMessage());
		}

	}

	public void mdlReset() {
		getATMdl().reset();
	}
	public void mdlReload(String sql,String filename, Connection connection) {
		getATMdl().reload(sql,filename, connection);
	}
	public void explainPlan(String sql,String filename, Connection connection) {
		getATMdl().explainPlan(sql, filename, connection);
	}
	/**
	 * After the model fetches the plan, reload is given the tree so the nodes are rebuilt in the
	 * visible JTree.
	 */
	public void fetchPlan(String sql,String filename, Connection connection) {
		getATMdl().fetchPlan(sql,filename, connection);
		getATMdl().reload(this.tbl.getTree());
	}
    private void init() {
        tbl = new JTreeTable(mdl){
            // Zebra shading is read from configuration on every render, so changing the setting
            // takes effect on the next repaint.
            protected Boolean isZebraRows(){
            	return DBConfig.getInstance().getBoolean ("ZEBRA_ROWS");
            }
            

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            	Component comp = super.prepareRenderer(renderer, row, column);
            	int modelColumn = tbl.convertColumnIndexToModel(column);
            	if ("OPERATION".equals(mdl.getColumnName(modelColumn, false)))
            		return comp;
            	if( column != 0  && isZebraRows() && 
            			!isCellSelected (row, column)) {
            		if ((row) % 2 == 0 && (column) % 2 == 0)
            			comp.setBackground (RaptorGridTable.color00);
            		else if ((row ) % 2 == 0 && (column) % 2 == 1)
            			comp.setBackground (RaptorGridTable.color10 );
            		else if ((row ) % 2 == 1 && (column) % 2 == 0)
            			comp.setBackground (RaptorGridTable.color01);
            		else if ((row ) % 2 == 1 && (column) % 2 == 1)
            			comp.setBackground (RaptorGridTable.color11);
            	}
            	return comp;
            }
        };
        
        tbl.setUI(new SpannedRowsUI(tbl));
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.setCellSelectionEnabled(false);
        tbl.setColumnSelectionAllowed(false);
        tbl.setRowSelectionAllowed(false);
        tbl.addMouseListener(new MouseAdapter() {
        	 // Double clicks are left to other listeners. A single click only navigates when it
        	 // lands on a non-empty OBJECT_NAME cell that is not the "..." placeholder.
        	 public void mouseClicked(MouseEvent e) {
        		 if(e.getClickCount() == 2)
        			 return;
        		 int row = tbl.rowAtPoint(new Point(e.getX(),e.getY()));
        		 int col = tbl.columnAtPoint(new Point(e.getX(),e.getY()));
        		 int currentCol = tbl.convertColumnIndexToModel(col);
        		 String name = mdl.getColumnName(currentCol, false);
        		 if (! "OBJECT_NAME".equals(name))
        			 return;
        		 String value = (String)tbl.getValueAt(row, col);
        		 if(value == null || "...".equals(value) || value.length() == 0)
        			 return;
				if (getContext() != null)
					IdentifierDefinitionLookup.goTo(DBObject.getDBObjectForName(value, getContext().getConnectionName(), true).getURL(), false);
 		 
        	 }
       });
        tbl.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent event) {
            	int row = tbl.rowAtPoint(new Point(event.getX(),event.getY()));
        		 int col = tbl.columnAtPoint(new Point(event.getX(),event.getY()));
        		 if (row == -1 || col == -1) {
        			 tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        			 return;
        		 }
        		 int currentCol = tbl.convertColumnIndexToModel(col);
        		 String name = mdl.getColumnName(currentCol, false);
        		 if (! "OBJECT_NAME".equals(name)) {
        			 tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        			 return;
        		 }
        		 String value = (String)tbl.getValueAt(row, col);
        		 if(value == null || "...".equals(value) || value.length() == 0) {
        			 tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        			 return;
        		 }
        		 tbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
        		 
                
            }
        });

        JScrollPane scroller = new JScrollPane(tbl);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Starts at 1 because column 0 holds the tree, which is drawn by the tree cell renderer
        // installed below.
        for(int colNbr=1; colNbr<tbl.getColumnModel().getColumnCount();colNbr++) {
        	tbl.getColumnModel().getColumn(colNbr).setCellRenderer(cellRenderer);
         }

    	JTree tree = tbl.getTree();
    	
    	// Render the tree nodes with search highlighting
    	tree.setCellRenderer(new HighlightNodeRenderer(tbl));
    	tree.setShowsRootHandles(true);
        // Copies the table background to the scroll pane and viewport so the empty area under
        // short plans matches the rows.
        Color winC = tbl.getBackground();
        scroller.setBackground(winC);
        scroller.getViewport().setBackground(winC);
       	
        tbl.addMouseListener(
        	new PopupAction(tbl, this.mdl));
        
        tbl.getTableHeader().addMouseListener(
        		new HeaderPopup(tbl, this.mdl));
        
        this.setLayout(new BorderLayout());
       	// Applies the saved column widths before the panel is added, so the first layout already
       	// uses them.
       	SerializedData.initColumnWidths(tbl);
        if(isExplainPlan)
        	this.add(scroller, BorderLayout.CENTER);
        else {
        	// Autotrace layout: the plan goes on top of a split pane, and the statistics table
        	// with its name filter goes underneath.
        	this.mystats = new JTable(mystatsData);
            JScrollPane scroller2 = new JScrollPane(this.mystats);	
        	JPanel split2 = new JPanel();
        	split2.setLayout(new BoxLayout(split2, BoxLayout.PAGE_AXIS));
        	JPanel filterPanel = new JPanel();
        	filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.LINE_AXIS));
        	filterPanel.add(Box.createRigidArea(new Dimension(10,0)));
        	filterPanel.add("V$STATNAME Name", new JLabel(OracleIcons.getIcon("filter.png")));
         	filterPanel.add(Box.createRigidArea(new Dimension(10,0)));
        	filterWidget = new JTextField(20);
        	filterWidget.addKeyListener(new KeyAdapter() {
        		// Clearing the row mapping makes the Property model rebuild its filtered rows on
        		// the next getRowCount, using the current filter text.
        		public void keyTyped(KeyEvent e) {
        			mystatsData.nonZeroValuedRow2ActualRow = null;
        			mystats.revalidate();        		
        	}});
        	filterPanel.add(filterWidget);
        	split2.add(filterPanel);
        	
        	split2.add(scroller2);
           JSplitPane split = new JSplitPane(
        		   JSplitPane.VERTICAL_SPLIT, scroller, split2);
           split.setOneTouchExpandable(true);
           split.setDividerLocation(SerializedData.getInstance().dividerLocation);
           split.addPropertyChangeListener(new PropertyChangeListener() {
			// The divider position is only stored when it moves more than 10 pixels from the saved
			// value, which ignores small layout jitter. The settings are still written on every
			// property change.
			public void propertyChange(PropertyChangeEvent evt) {
				int pos = ((JSplitPane)evt.getSource()).getDividerLocation();
				SerializedData app = SerializedData.getInstance();
				if(Math.abs(pos - app.dividerLocation) >10) {
					app.dividerLocation = pos;
				}
				SerializedData.write();
			}
        	   
           });
           this.add(split, BorderLayout.CENTER);
        }

        initToolbar();
    }
	@Override
	void addSQLbutton() {
		// Opens a floating palette with the SQL behind this plan, wrapped to fit, plus a link that
		// copies that SQL.
		HyperlinkButton btnSQL = new HyperlinkButton("SQL");
		btnSQL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GhostPalette palette = new GhostPalette();
				palette.setHideOnLoseFocus(true);
				palette.fadeInOut(true);
				palette.setLook(UIConstants.Look.LIGHT);

				// The palette is anchored at the panel's top-left corner, converted into the
				// coordinates of the panel's root component. It is sized to half the panel's width
				// and height.
				Point p = new Point(0, 0);
				p = SwingUtilities.convertPoint(AutotracePanel.this, p, null);
				palette.setLocation(p);
				palette.setTitle(AutotracePanel.this.getTabLabel()+" SQL");
				MultiLineLabel msgLabel = new MultiLineLabel();
				msgLabel.setTextWrapper(WordWrapper.getTextWrapper());
				msgLabel.setText(AutotracePanel.this.getATMdl().originalSQL);
		        JScrollPane msgScroller = new JScrollPane(msgLabel, 
		        		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
		        		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		        msgScroller.setPreferredSize(
		        	new Dimension(
		        		AutotracePanel.this.getSize().width/2, 
		        		AutotracePanel.this.getSize().height/2));
		        HyperlinkButton fixSQLCopy = new HyperlinkButton(Messages.getString("StatementRunnerResultsPanel.2"));

		        fixSQLCopy.setBorder(BorderFactory.createEmptyBorder());
		        fixSQLCopy.addActionListener(new ActionListener() {
		            public void actionPerformed(java.awt.event.ActionEvent e) {
		        		StringSelection contents = new StringSelection(AutotracePanel.this.getATMdl().originalSQL);
		        		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		        		// Saves the current clipboard contents on the IDE clipboard stack before
		        		// replacing them with the SQL text.
		        		ClipboardStack.pushCurrentClipboard();

		        		cb.setContents(contents, contents);
		        		fixSQLCopy.setSelected(false);
		            }
		          });



				JPanel outerPanel = new JPanel(new BorderLayout());
				outerPanel.add(msgScroller, BorderLayout.CENTER);
				outerPanel.add(fixSQLCopy, BorderLayout.SOUTH);
				
				palette.add(outerPanel);
				palette.setSize(msgScroller.getPreferredSize());
				palette.show(oracle.ide.Ide.getMainWindow().getLayeredPane(), false, false);
		}});
		_toolbar.add(btnSQL);
	}
	/**
	 * Maps tree row index to the kind of hotspot found on that row. It stays null until the
	 * hotspot button is first clicked.
	 */
	Map<Integer,HOTSPOT> hotSpots = null;
	enum HOTSPOT {cardMismatch, runtime};
	Map<HOTSPOT, Integer> hotSpotColumns = new HashMap<HOTSPOT, Integer>(); // view column index of each hotspot kind
	@Override
	void addHotspotButton() {
		HyperlinkButton btnHotSpot = new HyperlinkButton(Messages.getString("AutotracePanel.HotSpot")); 
		btnHotSpot.setToolTipText(Messages.getString("AutotracePanel.HotSpotTooltip"));
		btnHotSpot.addActionListener(new ActionListener() {
			// Remembers the last row jumped to, so that each click moves to the next hotspot row
			// below it.
			int currentHotSpot = -1 ;
			public void actionPerformed(ActionEvent ev) {
				JTree innerTree = tbl.getTree();
				// Hotspots are computed only on the first click. Later clicks reuse the stored
				// rows and just cycle through them.
				if (hotSpots == null) { //if null Calculate hotspots and display
					// enables extra columns if not already enabled
					oracle.dbtools.raptor.SerializedData.getInstance().autotraceOptions.put("LAST_ELAPSED_TIME", true);
					oracle.dbtools.raptor.SerializedData.getInstance().autotraceOptions.put("LAST_OUTPUT_ROWS", true);
					oracle.dbtools.raptor.SerializedData.getInstance().autotraceOptions.put("CARDINALITY", true);
					oracle.dbtools.raptor.SerializedData.getInstance().notifyObservers();
					// locate the hotspot columns
					hotSpots = new TreeMap<Integer, HOTSPOT>();
					// Records the view index of the runtime and cardinality columns; the renderer
					// and the scroll target use them to find which cell to mark.
					for (int i =  0; i < tbl.getColumnCount(); i++) {
						int  currentCol = tbl.convertColumnIndexToModel(i);
						String colName = mdl.getColumnName(currentCol, false);
						if("LAST_ELAPSED_TIME".equals(colName)){
							hotSpotColumns.put(HOTSPOT.runtime, i);
						} else if("CARDINALITY".equals(colName)){
							hotSpotColumns.put(HOTSPOT.cardMismatch, i);
						}
					}
				
					// RunTime hotspot algorithm : keep only runtimes of at least 1000, at most 3 candidates
					Map<Integer,Long> hotSpotCandidates = new TreeMap<Integer, Long>();
					
					// Each non-spanned row with an individual runtime of at least 1000 is compared
					// only with the candidate at the lowest row index. It is kept only if its
					// runtime is larger; once three candidates exist, that lowest-row candidate is
					// evicted. Example: rows 1=1200, 3=2500, 5=1500 are all kept, then row 7=4000
					// evicts row 1, leaving {3,5,7}.
					for (int rownb = 0; rownb < innerTree.getRowCount(); rownb++) {
						TreePath currentPath = innerTree.getPathForRow(rownb);
						RowSrcNode currentRow = (RowSrcNode)currentPath.getLastPathComponent();
						if(!currentRow.isSpanned()) {
							Long nodeRunTime = currentRow.individualRunTime();
							if (nodeRunTime >= 1000) {
								int firstHotKey = -1;
								Iterator<Integer> it = hotSpotCandidates.keySet().iterator();
								if (it.hasNext()) {
									int candidateKey = it.next();
									Long firstCandidate = hotSpotCandidates.get(candidateKey);
									if(firstCandidate < nodeRunTime) {
										firstHotKey = candidateKey;
									}else {
										nodeRunTime = null;
									}
								}
								if (firstHotKey != -1 && 3 <= hotSpotCandidates.size()) {
									hotSpotCandidates.remove(firstHotKey);
								}
								if (nodeRunTime != null) {
									hotSpotCandidates.put(rownb, nodeRunTime);
								}
							}
						}
					}
					for (int rownb : hotSpotCandidates.keySet()) {
						hotSpots.put(rownb, HOTSPOT.runtime);
					}
					// Cardinality hotspot algorithm : keep at most 3 by ratio(CARDINALITY, LAST_OUTPUT_ROWS)
					Map<Integer,Double> hotSpotCandidatesCardinality = new TreeMap<Integer, Double>();
					for (int rownb = 0; rownb < innerTree.getRowCount(); rownb++) {
						TreePath currentPath = innerTree.getPathForRow(rownb);
						RowSrcNode currentRow = (RowSrcNode)currentPath.getLastPathComponent();
						// Rows where estimated and actual row counts are equal, or where either is
						// missing, are never cardinality hotspots.
						if(currentRow.rows() != null && currentRow.cardinality() != null && !currentRow.rows().equals(currentRow.cardinality())) {
							// Adding 1 to both counts avoids dividing by zero, and inverting
							// ratios below 1 makes over- and under-estimates comparable. For
							// example, 99 actual against 9 estimated gives 100/10 = 10, and 9
							// against 99 gives 0.1, which becomes 10.
							Double nodeRatio = (currentRow.rows() + 1.0) / (currentRow.cardinality() + 1);
							if(nodeRatio < 1) 
								nodeRatio = 1/nodeRatio;
							int firstHotKey = -1;
							Iterator<Integer> it = hotSpotCandidatesCardinality.keySet().iterator();
							if (it.hasNext()) {
								int candidateKey = it.next();
								Double firstCandidate = hotSpotCandidatesCardinality.get(candidateKey);
								// A new ratio must be more than 1.5 times the ratio of the
								// lowest-row candidate to be kept, and three candidates at most
								// are held, as in the runtime pass.
								if(firstCandidate * 1.5 < nodeRatio ) {
									firstHotKey = candidateKey;
								}else {
									nodeRatio = null;
								}
							}
							if (firstHotKey != -1 && 3 <= hotSpotCandidatesCardinality.size()) {
								hotSpotCandidatesCardinality.remove(firstHotKey);
							}
							if (nodeRatio != null) {
								hotSpotCandidatesCardinality.put(rownb, nodeRatio);
							}
						}
					}
					// These entries are added after the runtime ones, so a row found by both
					// passes ends up marked as a cardinality mismatch.
					for (int rownb : hotSpotCandidatesCardinality.keySet()) {
						hotSpots.put(rownb, HOTSPOT.cardMismatch);
					}
				}
				if ("true".equals(HiddenParameters.parameters.get("debugHotspot"))) {
					System.out.println(hotSpots);
				}
				// hotSpots is a TreeMap, so rows come in ascending order. The first row past
				// currentHotSpot is scrolled into view at its hotspot column and selected.
				for (int rownb : hotSpots.keySet()) {
					TreePath hsTp = innerTree.getPathForRow(rownb);
					if (currentHotSpot < rownb) {
						currentHotSpot = rownb;
						if ("true".equals(HiddenParameters.parameters.get("debugHotspot"))) {
							System.out.println("hotSpotRow ="+currentHotSpot);
						}
						HOTSPOT hs = hotSpots.get(rownb);
						tbl.scrollToVisible(currentHotSpot, hotSpotColumns.get(hs));
						tbl.setRowSelectionInterval(currentHotSpot, currentHotSpot);
						return;
					}
				}
				// When no row lies past the last one visited, the position resets, so the next
				// click starts again from the top.
				currentHotSpot = -1;
				return;
			}
		});
		_toolbar.add(btnHotSpot);
	}

	@Override 
	void addSearchPanel() {
		
		// Starts out holding only the search button. Triggering the search action adds the
		// separators and a SearchPanel, which the renderers then read through the search field.
		final JPanel chameleonPanel = new JPanel();
		_toolbar.add(chameleonPanel);

		int searchCmdID = Ide.findOrCreateCmdID("Worksheet.SearchExplainplan");
		IdeAction ideac = IdeAction.find(searchCmdID);
		IdeAction.addController(searchCmdID, new Controller() {
			// Builds a new SearchPanel each time the action fires, replacing whatever the
			// chameleon panel held before.
			public boolean handleEvent(IdeAction ideAction, Context context) {
				chameleonPanel.removeAll();
				chameleonPanel.add(Box.createHorizontalStrut(5));
				chameleonPanel.add(new JSeparator(JSeparator.VERTICAL));
				chameleonPanel.add(Box.createHorizontalStrut(5));

				search = new SearchPanel(tbl);
				chameleonPanel.add(search);
				chameleonPanel.add(Box.createHorizontalStrut(5));
				chameleonPanel.add(new JSeparator(JSeparator.VERTICAL));
				chameleonPanel.add(Box.createHorizontalStrut(5));

				_toolbar.revalidate();
				return false;
			}

			public boolean update(IdeAction ideAction, Context context) {
				return false;
			}
		});
		Worksheet.setupAcceleratorToolTip (ideac);
		ToolButton btnSearch = new ToolButton(ideac);

		chameleonPanel.add(btnSearch);

	}
    final   TableCellRenderer cellRenderer = new CellRenderer();
	/**
	 * Table model for the statistics view. Display rows are indexes into
	 * nonZeroValuedRow2ActualRow, which maps each visible row to a statistic key in names and
	 * values.
	 */
	public final class Property extends AbstractTableModel {
		public Map<Integer, String> names = new HashMap<Integer, String>();
		public Map<Integer, Long> values = new TreeMap<Integer, Long>();
		/**
		 * Null means the filtered row mapping is out of date. It is rebuilt lazily by
		 * nonFilteredNonZeroValuedRowsCount.
		 */
		private Map<Integer,Integer> nonZeroValuedRow2ActualRow = null;

		public int nonFilteredNonZeroValuedRowsCount() {
			if (nonZeroValuedRow2ActualRow == null) 
				calculateNonZeroValuedRow2ActualRow();
			return nonZeroValuedRow2ActualRow.size();			
		}

		/**
		 * Walks the statistic keys in map order. Zero values are dropped when abbrevStat is on,
		 * and only names containing the filter text (ignoring case) are kept. Example: values
		 * {3:0, 7:5, 9:2} with abbrevStat on and an empty filter give {0:7, 1:9}. Depends on
		 * filterWidget, which init creates only for autotrace panels.
		 */
		public void calculateNonZeroValuedRow2ActualRow() {
			nonZeroValuedRow2ActualRow = new HashMap<Integer, Integer>();
			int pos = -1;
			for (int key : values.keySet()) {
				if (oracle.dbtools.raptor.SerializedData.getInstance().abbrevStat && values.get(key) == 0)
					continue;
				if(names.get(key).toLowerCase().contains(filterWidget.getText().toLowerCase())){
					nonZeroValuedRow2ActualRow.put(++pos, key);
				}
			}
		}

		/**
		 * Clears both maps and marks the row mapping as out of date, so the next row count
		 * rebuilds it from the new data.
		 */
		public void reset() {
			names = new HashMap<Integer, String>();
			values = new HashMap<Integer, Long> ();
			nonZeroValuedRow2ActualRow = null;
		}
        @Override
        public String getColumnName(int column) {
        	if( column == 0)
        		return "V$STATNAME Name"; 
        	else
        		return "V$MYSTAT Value";
        }		
		public int getRowCount() {return nonFilteredNonZeroValuedRowsCount();}
		public int getColumnCount() {return 2;}
		@Override
		public Object getValueAt(int row, int col) {
			// Assumes getRowCount has already built the row mapping; JTable calls it before asking
			// for values.
			if (col == 1)
				return values.get(nonZeroValuedRow2ActualRow.get(row));
			else
				return colorize(names.get(nonZeroValuedRow2ActualRow.get(row)), filterWidget.getText());
		}
		
	}
	/**
	 * Renders the plan's data columns: numbers right-aligned, a "name=value" tooltip, link styling
	 * for OBJECT_NAME, search highlighting, and hotspot marks.
	 */
	private class CellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		CellRenderer() {
      		setHorizontalAlignment(LEFT);
      	}
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          String colValue = (String)value;
          try{
              // Any value that parses as a long is right-aligned; anything else, including null,
              // falls back to left alignment.
              Long.valueOf(colValue);
              component.setHorizontalAlignment(RIGHT);
          }
          catch(Exception ex){
              component.setHorizontalAlignment(LEFT);
          }
          String toolTip = null;
          if(colValue == null || "".equals(colValue.trim()))
        	  toolTip = null;
          else {
          
          int modelColumn = tbl.convertColumnIndexToModel(column);
          toolTip = mdl.getColumnName(modelColumn, false) + "="+colValue;
          
          	component.setToolTipText(toolTip);
          }
          TreePath tp = tbl.getTree().getPathForRow(row);
          RowSrcNode rowData = (RowSrcNode)tp.getLastPathComponent();
          // The foreground and icon are reset on every call because the renderer component is
          // reused across cells.
          component.setForeground(Color.black);
          component.setIcon(null);
          
          int  currentCol = tbl.convertColumnIndexToModel(column);
          String colName = mdl.getColumnName(currentCol, false);
          if("OBJECT_NAME".equals(colName) &&
        		  colValue != null &&
        		  !"...".equals(colValue) && getContext() != null){
      		HashMap<TextAttribute, Integer> fontAttr = 
      				new HashMap<TextAttribute, Integer>();
      		fontAttr.put(TextAttribute.UNDERLINE, 	TextAttribute.UNDERLINE_ON);
      		component.setForeground(Color.blue);
          	Font font = component.getFont ();
    		component.setFont (font.deriveFont(fontAttr));
          }
          //search highlighting row & col
          if(((search != null) && (search.isMatched(row, column)))) {
                // Wraps the first case-insensitive occurrence of the search term in a green
                // background. If the term is not found in the value, the highlight starts at the
                // first character instead.
                int start = colValue.toLowerCase().indexOf(search.getTerm().toLowerCase());
                if (start < 0) start = 0;
                int end = start + search.getTerm().length();
                component.setText("<html>" + 
                		colValue.substring(0, start) + 
                		"<font bgcolor=#bbffbb>" + 
                		colValue.substring(start,end) + 
                		"</font>" + 
                		colValue.substring(end));  			
          }
          // Hotspot tooltips and icon for rows 
          if(hotSpots != null && rowData != null) {
        	  // hs is the hotspot kind of this row, if any. It decides whether the tooltip value
        	  // and the warning icon are shown in red.
        	  HOTSPOT hs = hotSpots.get(row);
        	  // runtime and cardinality tooltips
        	  for(HOTSPOT hsk: hotSpotColumns.keySet()) {
        		  // The runtime tooltip is only replaced when the cell already has a normal
        		  // tooltip. The cardinality column always gets the estimated-versus-actual
        		  // tooltip once hotspots exist.
        		  if (hsk == HOTSPOT.runtime && column == hotSpotColumns.get(hsk) && toolTip != null) {
	        		  component.setToolTipText(
	        				  colorizeRunTime(
	        						  toolTip, rowData,(hs != null && column == hotSpotColumns.get(hs))));
        		  } else if (hsk == HOTSPOT.cardMismatch && column == hotSpotColumns.get(hsk)){
        			  component.setToolTipText(colorizeCard(rowData, (hs != null && column == hotSpotColumns.get(hs))));
        			  
        		  }
        	  }
        	  // hotspot icon
        	  if (hs!= null && column == hotSpotColumns.get(hs)) {
	          	component.setForeground(Color.red);
	          	component.setIcon(OracleIcons.getIcon("warning.png"));
        	  } 
          }
          return component;
        }
        /**
         * Shows the runtime with the millions part in bold and the remainder zero-padded to six
         * digits. For example, 3000005 becomes <b>3</b>000005, while 4567 stays 4567 with no bold
         * part.
         */
        private String colorizeRunTime(String toolTip, RowSrcNode rowData, boolean isHotSpotRow) {
        	String color = "blue";
        	if(isHotSpotRow) {
        		color = "red";
        	}
        	long runTime = rowData.individualRunTime();
        	String hundreds = "";
        	if(0< runTime/1000000) {
        		hundreds = "<b>"+runTime/1000000+"</b>";
        	}
        	String dozens = hundreds.length() > 0 ? String.format("%06d", runTime % 1000000) : runTime % 1000000 +"";
        	return "<html><font color=blue>"+Messages.getString("AutotracePanel.IndividualRuntime")+"=<font color="+color+">" + hundreds + dozens +   "<br><font color=black>" + toolTip + "</html>";
		}
		/**
		 * A missing cardinality or row count is shown as the literal text <NULL>.
		 */
		private String colorizeCard(RowSrcNode rowData, boolean isHotSpotRow) {
        	String color = "blue";
        	if(isHotSpotRow) {
        		color = "red";
        	}
			return "<html><font color=blue>CARDINALITY=<font color="+color+">" + 
        	(rowData.cardinality() == null ? "<NULL>" : rowData.cardinality() ) +  "<br><font color=black>LAST_OUTPUT_ROWS=" + 
        	(rowData.rows() == null ? "<NULL>" : rowData.rows()) + "</html>";
		}
		
      } 
	/**
	 * Gives the tree column the same search highlighting as the data cells, using the node's text
	 * as column 0.
	 */
	private class HighlightNodeRenderer extends NodeRenderer{

		public HighlightNodeRenderer(JTreeTable treeTable) {
			super(treeTable);
		}


		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			JLabel component = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		      String text =  ((RowSrcNode)value).toString();

			//search highlighting row & col on the tree
		      if((search != null) && (search.isMatched(row, 0))) {
		                int start = 0;
		                int colValue = text.toLowerCase().indexOf(search.getTerm().toLowerCase());
		                int end = colValue + search.getTerm().length();
		              text = ("<html>" + 
		                		text.substring(0, colValue) + 
		                		"<font bgcolor=#bbffbb>" + 
		                		text.substring(colValue,end) + 
		                		"</font>" + 
		                		text.substring(end));  			
		        }
		      component.setText(text);
		return component;
		}
		
	} 
	/**
	 * An empty term returns the value unchanged. Otherwise an HTML StringBuilder is returned with
	 * each case-insensitive match shown in blue; for example, "logical reads" with term "read"
	 * gives "<html>logical <font color=blue>read</font>s".
	 */
	static Object colorize(Object value, String term) {
		if(term.length() == 0)
			return value;
		String oValue = value.toString();
		StringBuilder buf = new StringBuilder("<html>");
		int previous = 0;
		int index = oValue.toLowerCase().indexOf(term.toLowerCase());
		if(0 <= index) 
			buf.append(oValue.substring(0, index));
		else 
			buf.append(oValue);
		
		while( 0 <= index) {
			buf.append("<font color=blue>");
			buf.append(term);
			buf.append("</font>");
			previous = index + term.length();
			index = oValue.toLowerCase().indexOf(term.toLowerCase(), previous);
			
			if(0 <= index)
				buf.append(oValue.substring(previous, index));
			else
				buf.append(oValue.substring(previous));
		}
		
		return buf;
	}
	public static boolean showMyStat() {
		return oracle.dbtools.raptor.SerializedData.getInstance().myStat;
	}
	public String getSQL() {
		return getATMdl().getSQL();
	}

	@Override
	public Icon getTabIcon() {
		// A tab icon from the superclass takes precedence; otherwise the icon depends on whether
		// this is an explain plan or autotrace.
		Icon icon = super.getTabIcon();
		if (icon != null) {
			return icon;
		} 
		return isExplainPlan ? OracleIcons.getIcon("explain.png") : RaptorImagesArb.getIcon("AUTOTRACE");		
	}

	/**
	 * Reapplies the saved column widths and clears the model, ready for a new run in this panel.
	 */
	public void open() {
		SerializedData.initColumnWidths(tbl);
		mdlReset();
	}
	
	@Override
	public JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] panels) {
		// Builds one "Compare with" item for each autotrace panel among the given panels. Choosing
		// an item compares this panel with that one.
		List<JMenuItem> tabs = new LinkedList<JMenuItem>();
		for (WorksheetResultPanel panel : panels) {
			if(panel instanceof AutotracePanel){
				final AutotracePanel other = (AutotracePanel)panel;
				JMenuItem item = new JMenuItem(Messages.getString("Compare_with")+" " + panel.getTabLabel());
				item.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						AutotracePanel.this.cmp(other);
					}
				});
				tabs.add(item);
			}
		}
		return tabs.toArray(new JMenuItem[0]);
	}

	protected void cmp(AutotracePanel other) {
		WorksheetContext context = getContext();
		ComparisonPanel panel = new ComparisonPanel(this,other);
		// The comparison is shown through the worksheet's callback, so this needs the context set
		// by the context constructor.
		context.getCallback().showResultPanel(panel);
	}
	public boolean isExplainPlanGetter(){
		return this.isExplainPlan;
	}

	@Override
	public void update(Observable o, Object arg) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				AbstractTableModel mdl = (AbstractTableModel)tbl.getModel();
				mdl.fireTableStructureChanged();
				tbl.revalidate();
				SerializedData.initColumnWidths(tbl);
			}
		};
		if(SwingUtilities.isEventDispatchThread()) {
			runner.run();
		} else {
			SwingUtilities.invokeLater(runner);
		}
	}
}
