/*
 * Shows rows that pair an Oracle source query with a TimesTen target as a Swing table. The rows
 * live in one list that is shared with LoadTableModel; this class changes that list and then fires
 * a model event after each change. Clicks open dialogs for the select query and the create
 * statement, and in grid mode for the distribution scheme. A right-click, Shift+F10 or the Context
 * Menu key opens a popup, and its items route back through actionPerformed to count or delete
 * rows. Row counts run on a SwingWorker, and rows that failed to load can be saved as a JSON
 * profile.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.tablemodels.LoadTableModel;
import oracle.dbtools.raptor.timesten.utils.ButtonCellEditor;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

/**
 * Acts as its own listener for the four popup items; refreshTheCompleteTable and refreshRow near
 * the end let loaders repaint it.
 */
public class LoadTablesTable extends JTable implements ActionListener, TableRefresher {

    private static final long serialVersionUID = 1L;
    private AbstractTableModel _model;
    /**
     * Backing list, held by reference by the model too; every change must be followed by a fire
     * call on _model or the view shows stale rows, and being a LinkedList, get(index) walks the
     * list.
     */
    private List<LoadTableRow> _data;
    private JPopupMenu _popupMenu;
    private JMenuItem _delete;
    private JMenuItem _deleteAll;
    private JMenuItem _count;
    private JMenuItem _countAll;
    /**
     * Host panel: supplies load options for the profile and, when it is a
     * LoadSelectedTraversablePanel, has its controls toggled around name edits.
     */
    private LoaderPanel _loaderPanel;
    /**
     * Source of the connection used for row counts and for the profile's connection name.
     */
    private DBObject _dbObject;
    /**
     * Read once from Common.isGrid() at construction; picks the distribution column and which
     * create statement is shown, while deleteSelectedRows and getJsonProfile call Common.isGrid()
     * again instead.
     */
    private boolean gridTable;
    /**
     * The mouse listener captures the constructor argument of the same name, while the query
     * editor and distribution dialog read this field, so setEditable only changes the latter.
     */
    private boolean editable;

    /**
     * Defaults to an editable table.
     */
    public LoadTablesTable(LoaderPanel p, DBObject obj) {
        this(p, obj, true);
    }

    /*
     * editable controls whether the rows can be edited and the popup menu is shown.
     */
	public LoadTablesTable(LoaderPanel p, DBObject obj, boolean editable) {
        super();
        this._dbObject = obj;
        this.editable = editable;
        // The list is created before the model so both work on the same rows.
        _data = new LinkedList<LoadTableRow>();
        gridTable = Common.isGrid();
        _model = new LoadTableModel(_data, editable, gridTable);
        _popupMenu = new JPopupMenu();
        _loaderPanel = p;
        
        setModel(_model);
        // Adds 8 pixels to JTable's default row height, so 16 becomes 24.
        setRowHeight(getRowHeight() + 8);

        addMouseListener(new MouseAdapter() {
            
        	@Override
        	public void mousePressed(final MouseEvent e) {
        	   // The popup trigger is tested on both press and release because platforms differ on
        	   // which of the two carries it.
        	   if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger()) {
        	     if(editable){
        	       doRightClick(e);
        	     }
        	   }
        	}
        	
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger()) {
                	if(editable){
                		doRightClick(e);
                	}
                }
            }
            
            @Override
			public void mouseClicked(MouseEvent event) {
            	Point point = new Point(event.getX(), event.getY());
        		int selectedRow = rowAtPoint(point);
        		int selectedColumn = columnAtPoint(point);
        		// rowAtPoint gives -1 for a click below the last row, so such clicks do nothing.
        		if (selectedRow < 0) {
        			return;
        		}

        		if (event.getClickCount() > 0) {
        			// Only the click with count 1 opens the dialog, which includes the first click
        			// of a double-click; outside grid mode this column is never acted on.
        			if (event.getClickCount() == 1 && gridTable && (selectedColumn == Common.ColIdx.DISTRIBUTION.getValue())) {
        				doClickOnDistribution(selectedRow);
        			}       			
				}
        		
        		// A double-click on the query column opens the editable query dialog, and one on
        		// the create column opens the read-only statement; other columns get no dialog.
        		if (event.getClickCount() > 1) {
                        if (selectedColumn == Common.ColIdx.QUERY.getValue()) {
        			    doDoubleClickOnSelectQuery(selectedRow, selectedColumn);
                        } else
                    	if (selectedColumn == Common.ColIdx.CREATE.getValue()) {
                    		doDoubleClickOnCreateStatement(selectedRow, selectedColumn);
        				} 
				}
        	}
        } );

        setupMenuItems();
        setupColumnsWidth();
        
        // Makes JTable end an open edit when focus leaves the table, so a typed name is not left
        // pending.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        //register keyboard action ( Shift+F10 && ContextMenu )to display popup menu
        KeyStroke f10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK, true);
        KeyStroke contextMenu = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				displayPopup();
			}
        };
		// WHEN_FOCUSED limits both keys to when the table itself has keyboard focus.
		registerKeyboardAction(listener, f10, WHEN_FOCUSED);
		registerKeyboardAction(listener, contextMenu, WHEN_FOCUSED);
        
		//set esc key to close popup menu
		_popupMenu.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_popupMenu.setVisible(false);
			}
        }, esc, WHEN_FOCUSED);
        

        // Centers every header by reconfiguring the shared default header renderer.
        DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) this.getTableHeader().getDefaultRenderer();
        headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        
        for (int i = 0; i < _model.getColumnCount(); i++) {
        	if (i == Common.ColIdx.USERNAME.getValue() || i == Common.ColIdx.TABLENAME.getValue()) {
        		this.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        		// Name columns get a centered text editor whose value is trimmed; prepareEditor
        		// disables the host panel's controls while they are edited.
        		this.getColumnModel().getColumn(i).setCellEditor(new CustomCellEditor(this));
			} else
			if (i == Common.ColIdx.QUERY.getValue() || i == Common.ColIdx.ROWCOUNT.getValue() ||
				i == Common.ColIdx.CREATE.getValue() ) {

        		this.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
			} else		
            if (gridTable && i == Common.ColIdx.DISTRIBUTION.getValue()) {
                // Constructed and not stored, so whatever it sets up happens inside its
                // constructor.
                @SuppressWarnings("unused")
				ButtonCellEditor cellDist = new ButtonCellEditor(this, null, i);
            } else
			if (i == Common.ColIdx.STATUS.getValue()
					|| (!gridTable && i + 1 == Common.ColIdx.STATUS.getValue())) {
                IconTextCellRenderer rend = new IconTextCellRenderer();
                rend.setHorizontalAlignment(SwingConstants.CENTER);
                this.getColumnModel().getColumn(i).setCellRenderer(rend);
            } 

        }
        
    }
    
	/**
	 * Changes only this field; the model received editable once at construction.
	 */
	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}

	
	private void setupColumnsWidth(){
    	TableColumnSizer.setColumnsWidthToFit(this, true, true);
    }

    /**
     * Each item hides the popup on Esc and reports to actionPerformed, which tells them apart by
     * event source.
     */
    private void setupMenuItems() {
        //Count, CountAll, Delete, DeleteAll
        _count = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.count"), _popupMenu);
        _countAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.countAll"), _popupMenu);
        _delete = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.delete"), _popupMenu);
        _deleteAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.deleteAll"), _popupMenu);

        _count.addActionListener(this);
        _countAll.addActionListener(this);
        _delete.addActionListener(this);
        _deleteAll.addActionListener(this);

        _popupMenu.add(_count);
        _popupMenu.add(_countAll);
        _popupMenu.add(_delete);
        _popupMenu.add(_deleteAll);
    }

	/**
	 * Edits the row's select query in an SQL editor dialog; on OK the text replaces the query and
	 * only that cell is repainted.
	 */
	private void doDoubleClickOnSelectQuery(int iRow, int iCol) {

		final LoadTableRow table = _data.get(iRow);
		final EditQueryPanel panel = new EditQueryPanel();
		panel.setSQL(table.getSelectQuery().trim());

		final JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.editSelectQuery"), null);
		dialog.setButtonMask(3);

		if (dialog.runDialog()) {

			//a query that doesn't validate is loaded without parallelism
			if (!Common.validQuery(panel.getSQL())) {
				table.setParallelLoads(1);  // Can't do multiple loading
			}
			
			table.setSelectQuery(panel.getSQL());
			_model.fireTableCellUpdated(iRow, iCol);
		} 
	}
	
    /**
     * Shows the grid or plain create statement, whichever matches the mode, read-only with an OK
     * button; nothing is written back to the row.
     */
    private void doDoubleClickOnCreateStatement(int iRow, int iCol) {
            LoadTableRow table = _data.get(iRow);
            final CreateQueryPanel panel = new CreateQueryPanel();
            String mySQL = gridTable ? table.getCreateGridTableStatement() : table.getCreateTableStatement();
            panel.setSQL(mySQL);

            final JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.createStatement"), null);
            dialog.setButtonMask(JEWTDialog.BUTTON_OK);

        if (dialog.runDialog()) {
            }
    	}
    
	/**
	 * Opens the distribution editor; when not editable the panel is disabled and the dialog
	 * listener returns at once without saving.
	 */
	private void doClickOnDistribution(int iRow) {

		final LoadTableRow table = _data.get(iRow);
		final Constraint.DistributionPanel distPanel = new Constraint.DistributionPanel(table);
		if (!editable) {
			distPanel.setEnabled(false);
		}
		
		final JEWTDialog dialog = UIUtils.createPanelDialog(distPanel, Messages.getString("LoadTablesFromOracle.distScheme"), null);
		if(editable){
			dialog.setButtonMask(10);
		} else {
			dialog.setButtonMask(3);
		}
		dialog.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				if(!editable) return;
				
				// An invalid distribution leaves the dialog open and the row unchanged.
				if (distPanel.validTableDistribution()) {

					Constraint.TableDistribution newDist = distPanel.getTableDistribution();					
                    // Moving a row away from REFERENCE distribution needs confirmation; any answer
                    // other than 1 keeps the old scheme and the dialog stays open.
                    if (table.getTableDistribution().getDistributionType() == Constraint.DistributionType.REFERENCE &&
                    		newDist.getDistributionType() != Constraint.DistributionType.REFERENCE) {
                    	int ret = MessageDialog.confirmOrCancel(distPanel, Messages.getString("LoadTablesFromOracle.changeDistSchemeWarning"), Messages.getString("TimesTen.common.warning"));
                    	if (ret != 1) {
                    		return;
                    	}
                    }
                                        				
					// The row takes the new scheme before the dialog is disposed, so it is in
					// place when runDialog returns.
					table.setTableDistribution(newDist);
					dialog.dispose();
                }
        }
		});

		dialog.setPreferredSize(new Dimension(400, 400));
		dialog.runDialog();
	}
	
    /**
     * Selects the row under the pointer before showing the menu, so Count and Delete act on the
     * row that was clicked.
     */
    private void doRightClick(MouseEvent e) {
            Point p = e.getPoint();
            int iRow = rowAtPoint(p);
            getSelectionModel().setSelectionInterval(iRow, iRow);
            _popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    
    /**
     * Keyboard path: anchors the popup at the top-left corner of the selected cell.
     */
    private void displayPopup() {
    	Rectangle cellRect = getCellRect(getSelectedRow(), getSelectedColumn(), false);
    	_popupMenu.show(this, cellRect.x, cellRect.y);
	}
    
    /**
     * Callable from any thread: the row is appended at once, and the insert event is fired
     * directly on the event thread or queued onto it otherwise.
     */
    public void addRow(final LoadTableRow row) {
        _data.add(row);
        if (SwingUtilities.isEventDispatchThread()) {
            _model.fireTableRowsInserted(_data.size() - 1, _data.size() - 1);
        } else {
            final int index = _data.size() - 1;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The index is taken when the row is added, so each queued event reports its
                    // own row.
                    _model.fireTableRowsInserted(index, index);
                }

            });
        }
    }

    /**
     * Counts rows in Oracle for every row or only the selected ones, one query after another on a
     * worker thread, and stores each result in its row.
     */
    private void countRows( final boolean countAll) {
      final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));
      final TimesTenPassthrough passthrough = new TimesTenPassthrough(_dbObject);
      
      // executeTableCountOnOracle should run in background
      SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
        @Override
        protected Void doInBackground() throws Exception {
          // The wait dialog is shown from the worker thread and closed in done().
          waitDialog.display();
          if(countAll){
            for (LoadTableRow ltr : _data) {
              // A failing count stops the loop; rows counted before it keep their new values.
              ltr.setRowCount(passthrough.executeTableCountOnOracle(ltr.getSelectCountSQL()));
            }
          } else {
            // Selected indices are used directly as _data indices.
            int[] indices = LoadTablesTable.this.getSelectedRows();
            for (int index : indices) {
              LoadTableRow ltr = _data.get(index);
              ltr.setRowCount(passthrough.executeTableCountOnOracle(ltr.getSelectCountSQL()));
            }
          }
          return null;
        }
        @Override
        protected void done() {
          waitDialog.close();
          // Repaints even after a failure, so the counts that did finish are shown.
          _model.fireTableDataChanged();
          try {
            get();
          } catch (Exception ex) {
            MessageDialog.error(LoadTablesTable.this, ex.getMessage(), Messages.getString("TimesTen.common.error"), null);
          }
        }
      };
      worker.execute();
    }

    /**
     * Removes rows from the highest selected index down: with {1,3} selected, row 3 goes first,
     * whereas removing 1 first would shift the old row 3 to index 2.
     */
    private void deleteSelectedRows() {
        int[] rows = getSelectedRows();
        List<String> droppedList = new ArrayList<String>();
        // remove from the highest index down so the remaining indices stay valid
        for (int i = rows.length - 1; i >= 0; i--) {
        	droppedList.add(_data.get(rows[i]).getOracleTable());
            _data.remove(rows[i]);
        }
        
        // In grid mode, remaining rows whose checked foreign keys refer to a removed Oracle table
        // are adjusted.
        if (Common.isGrid() && !droppedList.isEmpty()) {
        	refreshConstToBeAdded(droppedList);
        }
        _model.fireTableDataChanged();
    }

    /**
     * Clears the list without asking and without the foreign-key adjustment done for selected
     * deletes; the confirmation lives in actionPerformed.
     */
    public void deleteAllRows() {
        _data.clear();
        _model.fireTableDataChanged();
    }

    /**
     * Returns the live list, not a copy, so callers that change it must also trigger a refresh.
     */
    public List<LoadTableRow> getData() {
        return _data;
    }

    public void actionPerformed(ActionEvent e) {
        
    	// Commits any open cell edit first so the chosen action sees the typed value.
    	if (isEditing()){
    		TableCellEditor cellEditor = getCellEditor();
    		cellEditor.stopCellEditing();
    	}
    	
    	// Dispatches on which popup item fired; only Count runs without a confirmation dialog.
    	if (_count == e.getSource()) {
        	countRows(false);
        } else 
        if (_countAll == e.getSource()) {
            if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.countAllQuestion"),
                    Messages.getString("LoadTablesFromOracle.confirmCount"), null)) {
            	countRows(true);
            }
        } else 
        if (_delete == e.getSource()) {
            if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.deleteRowQuestion"),
                    Messages.getString("LoadTablesFromOracle.confirmDelete"), null)) {
                deleteSelectedRows();
            }
        } else 
        if (_deleteAll == e.getSource()) {
            if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.deleteAllRowsQuestion"),
                    Messages.getString("LoadTablesFromOracle.confirmDelete"), null)) {
                deleteAllRows();
            }
        } 
    }

    /**
     * Status cell: value as text and tooltip, an OK icon for LOADED, a small error icon for four
     * error states and no icon otherwise.
     */
    private class IconTextCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int col) {
            
            // The error icon is scaled to 12x12 anew on every paint.
            Image image = Common.iconToImage(Common.ERROR_ICON).getScaledInstance(12, 12,
                            java.awt.Image.SCALE_SMOOTH);
            
            ImageIcon error_icon = new ImageIcon(image);
            
            JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            renderer.setText(value.toString());
            renderer.setToolTipText(value.toString());
            // The icon is chosen from the row's status in _data by row index, not from the cell
            // value.
            if (_data.get(row).getStatus().getValue() == Common.LoadStatus.LOADED.getValue()) {
                renderer.setIcon(Common.OK_ICON);
            } else 
            if (_data.get(row).getStatus().getValue() == Common.LoadStatus.FATAL_ERROR.getValue() ||   
                _data.get(row).getStatus().getValue() == Common.LoadStatus.ERROR.getValue() ||
                _data.get(row).getStatus().getValue() == Common.LoadStatus.LOADED_ERROR.getValue() ||
                _data.get(row).getStatus().getValue() == Common.LoadStatus.SQL_EXCEPTION.getValue()) {
                renderer.setIcon(error_icon);
            } else {
                renderer.setIcon(null);
            }
            
            return renderer;
        }
    }
    
    /**
     * Builds a fresh centered JTextField for each edit; stopping or cancelling restores its border
     * and re-enables the host controls that prepareEditor turned off.
     */
    private class CustomCellEditor extends AbstractCellEditor implements
            TableCellEditor {

        private static final long serialVersionUID = 1L;
        JComponent component;
		Border defaultBorder;
		LoadTablesTable _table;

		public CustomCellEditor(LoadTablesTable table) {
			_table = table;
		}
        
		public Component getTableCellEditorComponent(final JTable table,
				Object value, boolean isSelected, int row, int column) {

			component = new JTextField();
			((JTextField) component).setText(String.valueOf(value));
			((JTextField) component).setHorizontalAlignment(SwingConstants.CENTER);
			// Keeps the field's own border so stop and cancel can put it back.
			defaultBorder = ((JTextField) component).getBorder();
		
			return component;
		}

			@Override
			public boolean stopCellEditing() {	
				((JTextField) component).setBorder(defaultBorder);
				setEnabledComponents(true);
				// super.stopCellEditing notifies the table, which then reads getCellEditorValue.
				return super.stopCellEditing();
			}

			@Override
			public void cancelCellEditing() {
				((JTextField) component).setBorder(defaultBorder);
				setEnabledComponents(true);
				super.cancelCellEditing();
			}
            
			@Override
            public Object getCellEditorValue() {
            	// Trimmed, so " T1 " is stored as "T1".
            	return ((JTextField) component).getText().trim();
            }		
    }

    /**
     * SQL-highlighted editor with its label on the left; getSQL returns the text untrimmed.
     */
    private class EditQueryPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private BasicEditorPane _editor;
        private JLabel _text;

        public EditQueryPanel() {

            super();

            setLayout(new BorderLayout());

            _text = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery"));
            _editor = EditorFactory.createIdeEditorPane();
            ((BasicDocument) _editor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
            _editor.setPreferredSize(new Dimension(300, 400));

            _text.setVerticalAlignment(JLabel.TOP);
            _text.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

            add(_text, BorderLayout.WEST);
            add(new JScrollPane(_editor,
                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

        }

        public String getSQL() {
            return _editor.getText();
        }

        public void setSQL(String text) {
            _editor.setText(text);
            // Editability follows the table's editable field at the moment the text is set.
            _editor.setEditable(editable);
        }


    }

  /**
   * Same layout as EditQueryPanel, but always read-only and with no getter.
   */
  private class CreateQueryPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private BasicEditorPane _editor;
    private JLabel _text;
    public CreateQueryPanel() {
      super();
      setLayout(new BorderLayout());
      _text = new JLabel(Messages.getString("LoadTablesFromOracle.createStatement"));
      _editor = EditorFactory.createIdeEditorPane();
      ((BasicDocument) _editor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
      _editor.setPreferredSize(new Dimension(300,400));
      _text.setVerticalAlignment(JLabel.TOP);
      _text.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      add(_text, BorderLayout.WEST);
      add(new JScrollPane(_editor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
               BorderLayout.CENTER);
    }
    public void setSQL(String text) {
      _editor.setText(text);
      _editor.setEditable(false);
    }
  }


    public void refreshTheCompleteTable() {
  	  _model.fireTableDataChanged();
    }   
    
    public void refreshStatusCell( int iRow ) {
  }
    /**
     * Repaints one row after a loader updates it.
     */
    public void refreshRow( int iRow ) {
  	  _model.fireTableRowsUpdated(iRow, iRow);
    }   
    
	/**
	 * Editing a user or table name disables the host controls, and editing other columns enables
	 * them; the name editor re-enables them on stop or cancel.
	 */
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
			
		
		setEnabledComponents(column != Common.ColIdx.USERNAME.getValue()
				&& column != Common.ColIdx.TABLENAME.getValue());
			
		return super.prepareEditor(editor, row, column);
	}
    
    
    /**
     * Has an effect only when the host is a LoadSelectedTraversablePanel.
     */
    public void setEnabledComponents(boolean enable){
    	if(_loaderPanel instanceof LoadSelectedTraversablePanel)
    		((LoadSelectedTraversablePanel)_loaderPanel).setEnabledComponents(enable);
    }
    
    /*
     * Methods regarding saving a profile
     */
    public void saveJsonProfile(final File file) {
      // Writes the profile as UTF-8 JSON; try-with-resources closes the writer, and any failure,
      // including a file that cannot be opened, becomes an error dialog naming the file.
      try {
        try (JsonWriter jsonWriter = Json.createWriter(new PrintWriter(file, "UTF-8"))) {
          jsonWriter.writeObject(getJsonProfile());
        }
      } catch (Exception exc) {
        MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), file.getName()) + "\n" + exc.getMessage(), Messages.getString("TimesTen.common.error"), null);
      }
    }
    

    /**
     * Builds a retry profile: connection and load options at the top level, then one entry for
     * each row in ERROR, LOADED_ERROR or FATAL_ERROR that is not create-table-only; SQL_EXCEPTION
     * rows are left out.
     */
    private JsonObject getJsonProfile() {                
        JsonObjectBuilder builder = Json.createObjectBuilder();
        
        List<LoadTableRow> rowsToSave = new ArrayList<>();
        LoadOptions loadOptions = _loaderPanel.getLoadOptions();
        // Ignore-duplicates is switched on before the options are written.
        loadOptions.setIgnoreDuplicates(true);
        for (LoadTableRow ltr : _data) {
          if (ltr.getStatus() == Common.LoadStatus.ERROR || ltr.getStatus() == Common.LoadStatus.LOADED_ERROR
                  || ltr.getStatus() == Common.LoadStatus.FATAL_ERROR) {
            if (!ltr.getCreateTableOnly()) {
              rowsToSave.add(ltr);
            }
          }
        }
          
        builder.add("connectionName", Connections.getDisplayName(_dbObject.getConnectionName()));
        builder.add("indexCreationPolicy", loadOptions.getIndexCreationtPolicy().toString());
        builder.add("createIndexesIfNoErrors", loadOptions.createIndexesIfNoErrors());
        builder.add("numberOfThreads", loadOptions.getNumberOfThreads());
        builder.add("loadOptions", loadOptions.toString());
            
        JsonArrayBuilder jsonRows = Json.createArrayBuilder();
        for (LoadTableRow ltr : rowsToSave) {
          JsonObjectBuilder jsonRowBuilder = Json.createObjectBuilder();
          jsonRowBuilder.add("query", ltr.getSelectQuery());
          // rowCount is stored as a string, not a JSON number.
          jsonRowBuilder.add("rowCount", String.valueOf(ltr.getRowCount()));
          jsonRowBuilder.add("createTableStmt", Common.isGrid() ? ltr.getCreateGridTableStatement() : ltr.getCreateTableStatement());
          jsonRowBuilder.add("ttUser", ltr.getTimesTenUser());
          jsonRowBuilder.add("ttTable", ltr.getTimesTenTable());
          jsonRowBuilder.add("oracleUser", ltr.getOracleUser());
          // oracleTable is parsed from the current query rather than taken from the row.
          jsonRowBuilder.add("oracleTable", Common.getOracleTableFromQuery(ltr.getSelectQuery()));
          // SCN and status come from the row's last load result.
          jsonRowBuilder.add("oracleSCN", ltr.getLoadDataResult().getOracleSCN());
          jsonRowBuilder.add("status", ltr.getLoadDataResult().getErrorCode());
          jsonRows.add(jsonRowBuilder);
        }
        builder.add("loads", jsonRows);
        
        return builder.build();        
      }
    
    /**
     * For each remaining row with constraints, unchecks any checked foreign key whose referenced
     * table name equals a dropped name, and resets that row's distribution to HASH.
     */
    private void refreshConstToBeAdded(List<String> droppedList) {
    
    	for (LoadTableRow ltr : _data) {
    		
    		if(ltr.getConstraints() == null ) continue;
    		
			for (Constraint c : ltr.getConstraints()) {
				
				if ( c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN &&
					 c.addConstraint() &&
					 droppedList.contains(c.getRTableName())) {	
					
					//uncheck constraint
					c.setAddConstraint(false);
					
					//change distribution
					ltr.setTableDistribution(new Constraint.TableDistribution(Constraint.DistributionType.HASH));
				}
			}
		}    	
    }

}
