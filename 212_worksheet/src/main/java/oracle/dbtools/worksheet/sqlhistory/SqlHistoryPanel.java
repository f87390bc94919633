/*
 * Swing panel that shows the SQL history. It has a toolbar with append, replace and clear actions
 * plus a filter field, and a table built over a TableSorter, which wraps a filter model, which
 * wraps HistoryDBTableModel. getInstance builds it lazily, and createGUI runs init, installToolbar
 * and createTable in that order because each step uses fields set by the one before. An editor
 * listener tracks the active worksheet's connection name, which formatTime uses to choose the
 * timestamp format. Dragging rows copies their SQL, obtained through SqlEditorHistory.getSqlAt.
 */
package oracle.dbtools.worksheet.sqlhistory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDBTableModel;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.sql.TIMESTAMP;

/**
 * SqlHistoryPanel is the ui part of the SqlEditorHistory implementation It
 * provides the display capabilities for the SQL history. This SqlHistory
 * Panel is implemented in Singleton pattern.
 */
public class SqlHistoryPanel extends JPanel implements DragGestureListener,DragSourceListener {
	
	private static final long serialVersionUID = 1L;
	
	private JTable m_table = null;
	private AbstractTableModel m_model;
	private SqlHistoryFilterModel m_sqlHistoryFilterModel;
	private TableSorter m_sorter;
	private Worksheet                     m_editor;
	private  JTextField                     m_filterText;
	private JButton                       m_filterButton;
	private String m_currentConnectionName;
	/**
	 * Compared with m_currentConnectionName in formatTime to decide whether to read the NLS
	 * settings and timestamp format again.
	 */
	private String m_LASTcurrentConnectionName;
	private Toolbar m_toolbar;
	private DragSource m_dragSource; 
	
	private static SqlHistoryPanel INSTANCE = null;

	/**
	 * NLS settings from DBConfig, read in formatTime; it supplies the default timestamp format,
	 * language and territory.
	 */
	private Map<String, String> nlsMap;
	
	private SqlHistoryPanel(AbstractTableModel model) {
		super(new GridBagLayout());
		this.m_model = model;
	}

	public static SqlHistoryPanel getInstance() {
		return getInstance(true);
	}
	

	/**
	 * With create false, this returns the existing instance or null and builds nothing;
	 * SqlEditorHistory.getSqlAt uses that to avoid creating UI.
	 */
	public static SqlHistoryPanel getInstance(boolean create) {
		if (INSTANCE == null && create) {
			INSTANCE = new SqlHistoryPanel(HistoryDBTableModel.getInstance());
			// The controller exists before createGUI runs, because createGUI takes its mouse
			// listener and its actions.
			SQLHistoryController.getInstance();
		}
		// Builds the GUI for an instance that has no table yet.
		if (INSTANCE != null && INSTANCE.m_table == null && create){
			INSTANCE.createGUI();
		} 

		return INSTANCE;
	}
	
    public void init() {
    	// The guard makes repeated calls reuse the filter model and sorter, but the editor
    	// listener and key bindings below are added again on every call.
    	if (m_sqlHistoryFilterModel == null){
        	m_sqlHistoryFilterModel = new SqlHistoryFilterModel(m_model) {
				@Override
				public Class<?> getColumnClass(int columnIndex) {
					String title = this.getColumnName(columnIndex);
					if (Messages.getString("SqlHistoryPanel.0").equals(title)) {
						return java.sql.Timestamp.class; //$NON-NLS-1$
					} else {
						return super.getColumnClass(columnIndex);
					}
				}				
			};
			m_sorter = new TableSorter(m_sqlHistoryFilterModel);

		}
		addSqlEditorListener();
		UIUtils.addIdeKeyBindings(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/worksheet/editor/accelerators.xml");

    }

	protected void createGUI() {
		init();
		installToolbar();
		createTable();
		// Applies the field's current text (empty at first) so the filter model starts out in step
		// with the field.
		m_sqlHistoryFilterModel.setFilter(m_filterText.getText());
        //
        // Behavior to deselect the table when user clicks on the filter
        //
        m_filterText.addMouseListener( new MouseAdapter() {
                public void mouseClicked( final MouseEvent e ) {
                   // Clearing the selection fires the selection listener, which updates the
                   // enabled state of the toolbar actions.
                   m_table.clearSelection( );
                }
            }
        );
        //
        // Behavior to change the filter when user clicks the filter button
        //
        m_filterButton.addActionListener( new ActionListener( ) {
                public void actionPerformed( final ActionEvent e ) {
                   m_sqlHistoryFilterModel.setFilter( 
                                                    m_filterText.getText() );
                }
            }
        );
        //
        // Behavior to change the filter when the user types a key in the
        // filter text field
        //
        m_filterText.addKeyListener( new KeyAdapter() {
                // Filtering again on every key release makes the table follow the field as the
                // user types; the button does the same on demand.
                public void keyReleased(KeyEvent e) {
            		m_sqlHistoryFilterModel.setFilter( 
                                    m_filterText.getText( ) );
                }
            }
        );
		// Add panel to the view
		JScrollPane scrollPane = new JScrollPane(m_table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setSize(m_table.getPreferredSize());
		// Add the Toolbar
		this.add(m_toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		this.setBackground(UIManager.getColor("EWTDialog.background")); //$NON-NLS-1$

		this.setPreferredSize(scrollPane.getPreferredSize());
		// The SQL column gets 80% of the table's preferred width as both minimum and preferred
		// width; for example, 500 px gives 400 px. Auto-resize is off, so this width is kept.
		int totalWidth = m_table.getPreferredSize().width;
		m_table.getColumn(m_table.getColumnName(0)).setMinWidth(
				(int) (0.80 * totalWidth));
		m_table.getColumn(m_table.getColumnName(0)).setPreferredWidth(
				(int) (0.80 * totalWidth));
		m_table.addMouseListener(SQLHistoryController.getMouseListener());
		m_table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						View.updateToolbarActions(m_toolbar);
					}
				});
		UIUtils.addIdeKeyBindings(m_table, JComponent.WHEN_FOCUSED, "oracle/dbtools/worksheet/editor/accelerators.xml");
		
		m_dragSource = new DragSource();
		// Only copy drags are recognised; this panel handles both the gesture and the drag-source
		// events.
		m_dragSource.createDefaultDragGestureRecognizer(m_table, DnDConstants.ACTION_COPY, this);
		
	}

	public void installToolbar(){
		m_toolbar = new Toolbar();
		m_toolbar.add(SQLHistoryController.getAppendAction());
		m_toolbar.add(SQLHistoryController.getReplaceAction());
		m_toolbar.add(SQLHistoryController.getClearAction());

		// These four next and previous actions are placed on the toolbar but hidden; add may
		// return null, hence each check.
		ToolButton result = m_toolbar.add(IdeAction.get(SQLHistoryController.APPEND_NEXT_FROM_HISTORY_ACTION_CMD_ID));
		if (result != null){
			result.setVisible(false);	
		}		
		result = m_toolbar.add(IdeAction.get(SQLHistoryController.APPEND_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID));
		if (result != null){
			result.setVisible(false);	
		}		
		result = m_toolbar.add(IdeAction.get(SQLHistoryController.REPLACE_NEXT_FROM_HISTORY_ACTION_CMD_ID));
		if (result != null){
			result.setVisible(false);	
		}		
		result = m_toolbar.add(IdeAction.get(SQLHistoryController.REPLACE_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID));
		if (result != null){
			result.setVisible(false);	
		}		
		m_toolbar.addSeparator();

		// The filter field and button are created here, so installToolbar must run before
		// createGUI attaches its listeners to them.
		m_filterText = new JTextField("");
	       m_toolbar.add( m_filterText );
	       
	       m_filterButton = new JButton( Messages.getString("SqlHistoryPanel.7") ); //$NON-NLS-1$
	       m_toolbar.add( m_filterButton );

	}
	protected void createTable() {
		// The table's model is the sorter, so the row indices it reports are view rows, which
		// getSQLAt and getSQLTypeAt resolve through the same sorter.
		m_table = new JTable(m_sorter) {
			private static final long serialVersionUID = 1L;
			
		       protected void processKeyEvent( final KeyEvent ePar )
		        {
		          super.processKeyEvent( ePar );
		        }
				// Uses the default editor for the value's class and makes text editors read-only,
				// so a cell can be opened and its text selected but not changed.
				public Component prepareEditor(TableCellEditor editor, int row, int column) {
					Object o = getValueAt(row, column);
					Component c = getDefaultEditor(o.getClass()).getTableCellEditorComponent(this, o, isCellSelected(row, column), row, column);
					if (c instanceof JTextComponent) {
					   ((JTextComponent) c).setEditable(false); 
					}
					return c;
				}
				// Sets each cell's tooltip as HTML. Integers are shown whole; other values are cut
				// to 200 characters plus "\n...", so a 250-character statement shows its first
				// 200. Escaping < and > happens before newlines become <br>, so the inserted tags
				// are not escaped themselves.
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					try{
		                Component c = super.prepareRenderer(renderer, row, column);
		                if( c instanceof JComponent ){
		                	JComponent jcomponent = (JComponent)c;
		                	final Object value = getValueAt( row, column );
		                	if( value instanceof Integer ){
		            		jcomponent.setToolTipText( "<html>"+( (Integer)value ).toString().replaceAll( "\n", "<br>" ).replaceAll( "<", "&lt;" ).replaceAll( ">", "&gt;" ) +"</html>" );
		                	}else if( value != null ){
			                	String val = value.toString( );
			                	int valueSize = 200;
			                	if(  val.length( ) > valueSize  ){
			                		val = val.substring(0,valueSize)+"\n...";
			                	}
			                	jcomponent.setToolTipText( "<html>"+val.replaceAll( "<", "&lt;" ).replaceAll( ">", "&gt;" ).replaceAll( "\n", "<br>" )+"</html>" );
			                }
		                }
		                return c; 
					}catch (Exception e) {
						e.printStackTrace();
					}
					return null;	
				}
		};
		m_sorter.setTableHeader(m_table.getTableHeader());
		// Initially sorted descending on column index 2.
		m_sorter.setSortingStatus(2,
				TableSorter.DESCENDING);
		m_table.setCellSelectionEnabled(false);
		m_table.setRowSelectionAllowed(true);
		
		m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);	
		// The stored value is a millisecond count that formatTime turns into text; if formatting
		// throws a checked error, the raw string is displayed.
		m_table.getColumn(Messages.getString("SqlEditorHistory.2")).setCellRenderer(new DefaultTableCellRenderer(){

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				String timestamp = String.valueOf( value );
				try {
					timestamp = formatTime( timestamp );
				} catch (DBException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return (JLabel)super.getTableCellRendererComponent(table, timestamp, isSelected, 
						hasFocus, row, column);
			}
		});
		m_table.getColumn(Messages.getString("SqlEditorHistory.5")).setCellRenderer(new DefaultTableCellRenderer(){
			
			public String getText() {
				String elapsedTime = super.getText();
				// An elapsed time of -1.0 is shown as an empty cell.
				if (elapsedTime.equals("-1.0")){
					elapsedTime = "";						
				}
				return elapsedTime;
			}
		});
		
		m_sorter.setColumnComparator(Timestamp.class, new Comparator<Long>( ){
			@Override
			public int compare(Long o1, Long o2) {
				// Nulls sort before any value: null against 5 gives -1, and two nulls are equal.
				if( o1 == null && o2 == null ){
					return 0;
				}
				if( o1 != null && o2 == null ){
					return 1;
				}
				if( o1 == null && o2 != null ){
					return -1;
				}
				return o1.compareTo( o2 );
			}
		});
	}

	
	/**
	 * When no NLS map is cached or the connection comparison fails, the map is read and a format
	 * chosen: the current connection's timestamp format if it has one, else NLS_TS_FORM. If a
	 * named connection is not open, the raw string is returned. Otherwise F and S characters are
	 * removed, then any punctuation run followed by X; for example, "DD-MON-RR HH.MI.SSXFF AM"
	 * becomes "DD-MON-RR HH.MI.X AM" and then "DD-MON-RR HH.MI AM".
	 */
	private String formatTime( String timestamp ) throws DBException, ParseException{
		String format= null;
		OraTIMESTAMPFormat ts_fmt = null;
		if ( nlsMap == null || m_LASTcurrentConnectionName == null || !m_LASTcurrentConnectionName.equals( m_currentConnectionName)) {
			nlsMap = DBConfig.getInstance().getNLSMap();
			
			String nlsTimestampFormat = nlsMap.get("NLS_TS_FORM");
			
			if( m_currentConnectionName != null ){
				Connection conn = null;
				conn = Connections.getInstance().getConnection( m_currentConnectionName,false);
				if( conn == null ){
					return timestamp;
				}
				nlsTimestampFormat = NLSUtils.getTimeStampFormat( conn );
			}
			format = nlsTimestampFormat.replaceAll("[FS]", "").replaceAll("[\\p{Punct}]++X++", "");
			ts_fmt = new OraTIMESTAMPFormat(format, OraLocaleInfo.getInstance( nlsMap.get("NLS_LANG"), nlsMap.get("NLS_TERR") ));				
		} 

		if( timestamp == null || timestamp.length() == 0 ){
			return "";
		}
		
		long value =  Long.parseLong(timestamp);
		Date d = new Date( value );

		// When the format branch above was skipped, format stays null here and the locale default
		// date text is used.
		if (format == null || format.length() == 0) {
			timestamp = d.toLocaleString();
		}else {
			String temp = ts_fmt.format(new TIMESTAMP(new Timestamp(d.getTime())));
			// Falls back to the raw millisecond string when the formatter yields nothing.
			timestamp = (temp == null || temp.length() <= 0)? timestamp: temp ;
		}

		return timestamp;
	}

	/**
	 * Opening or activating a Worksheet records its connection name and the editor; any other
	 * editor, or closing an editor, clears both, and deactivation leaves them unchanged.
	 */
	protected void addSqlEditorListener() {

		EditorManager.getEditorManager().addEditorListener(new EditorListener() {

			@Override
			public void editorActivated(Editor editor) {
				if( editor instanceof Worksheet  )  {
			        m_currentConnectionName =  ((Worksheet)(editor)).getConnectionName();
					m_editor = (Worksheet)editor;
				} else{
					m_currentConnectionName = null;
					m_editor = null;
				}
			}

			@Override
			public void editorClosed(Editor editor) {
				m_currentConnectionName = null;
				m_editor = null;
			}

			@Override
			public void editorDeactivated(Editor editor) {

			}

			@Override
			public void editorOpened(Editor editor) {
				if( editor instanceof Worksheet  )  {
			        m_currentConnectionName =  ((DbEditor)editor).getConnectionName();
					m_editor = (Worksheet)editor;
				} else{
					m_currentConnectionName = null;
					m_editor = null;
				}			
			}
		});		
	}
	public Toolbar getToolbar() {
		if (m_toolbar == null){
			installToolbar();
		}
		return m_toolbar;
	}

	
	public JTable getTable() {
		return m_table;
	}


	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		StringBuffer sb = new StringBuffer();
        // The selected rows are view rows; each getSqlAt result ends in a newline, so the dragged
        // text has one entry per line, and currentSelectedRow is left at the last row.
        int[] rows = m_table.getSelectedRows();
        for (int currentRow :rows) {
		sb.append(SqlEditorHistory.getInstance().getSqlAt(currentRow));
        }
        StringSelection dragContent = new StringSelection(sb.toString());
        m_dragSource.startDrag(dge, DragSource.DefaultCopyDrop,dragContent, this);
		
	}
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		
	}
	
	/**
	 * Reads column 0 through the sorter, so the row is a view row; surrounding whitespace is
	 * trimmed.
	 */
	public String getSQLAt( int row ){
		return m_sorter.getValueAt( row, 0 ).toString( ).trim( );
	}
	
	/**
	 * Reads column 4 through the sorter for the same view row.
	 */
	public String getSQLTypeAt( int row ){
		return m_sorter.getValueAt( row, 4 ).toString( ).trim( );
	}
}
