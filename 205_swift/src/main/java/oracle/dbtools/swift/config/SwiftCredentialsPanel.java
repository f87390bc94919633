/*
 * Provides a preferences page that lists every stored Swift credential in an editable table and
 * writes the table back to SwiftConnections when the page is left. initUI builds a header, the
 * shared description link, and a GenericTable with an add/delete toolbar that starts on a
 * placeholder model with one blank row. onEntry swaps in a model built from the
 * SwiftConnectionInfo objects returned by SwiftConnections. onExit removes every stored entry and
 * adds each table row back, so the table becomes the whole stored set. A main method shows the
 * panel in a standalone frame.
 */
package oracle.dbtools.swift.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import oracle.bali.ewt.olaf2.OracleLookAndFeel;
import oracle.dbtools.unit_test.editor.ListTableModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.swift.SwiftResources;
import oracle.dbtools.swift.connection.SwiftConnectionException;
import oracle.dbtools.swift.connection.SwiftConnectionInfo;
import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.util.Logger;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.ui.UIBundle;
import oracle.javatools.ui.table.EditableTableModel;
import oracle.javatools.ui.table.EmptyTableTextLayer;
import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.ui.table.GenericTableModel;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;
import oracle.javatools.ui.table.TableToolbar;

public class SwiftCredentialsPanel extends DefaultTraversablePanel implements LayoutControl {
    

    public SwiftCredentialsPanel() {
        // Makes F1 on this page open the credentials help topic.
        setHelpID("f1_swift_credentials_html");
        // A failure while building the UI is logged rather than thrown, so the constructor still
        // completes.
        try {
			initUI();
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}
    }


    @Override
    public void onEntry(TraversableContext tctx) {
        super.onEntry(tctx);

        {
	    	// A fresh model is built on every entry, so the table shows what is stored now rather
	    	// than earlier edits.
	    	SwiftConnectionInfoTableModel model = new SwiftConnectionInfoTableModel( DEFAULT_COLUMNS, DEFAULT_COLUMN_TOOLTIPS);
	    	List<SwiftConnectionInfo> swiftConnectionInfoList = new ArrayList<>();
	    	SwiftConnections swiftConnections = SwiftConnections.getInstance();
	    	String[] namespaceUrls = swiftConnections.listConnections();
	    	
            // Adds one row for each namespace URL that listConnections returns, in that order.
            for (String namespaceUrl : namespaceUrls) {
            	swiftConnectionInfoList.add(swiftConnections.getConnectionInfo(namespaceUrl));
            }
        	model.setRowList(swiftConnectionInfoList);
            // The model is installed first and then given the table. The table is then resized to
            // fit the loaded rows, and editing is turned on last.
            _table.setModel(model);
            model.setTable(_table);
            _table.sizeTableToContents();
            model.setEditable(true);
    	}

    }

    @Override
    public void onExit(TraversableContext tctx) throws TraversalException {

    	// Saving happens only once onEntry has installed the list model. While the placeholder
    	// model is showing, the store is left untouched.
    	if (_table.getModel() instanceof SwiftConnectionInfoTableModel) {
    		SwiftConnectionInfoTableModel model = (SwiftConnectionInfoTableModel) _table.getModel();
	    	SwiftConnections swiftConnections = SwiftConnections.getInstance();
	    	String[] namespaceUrls = swiftConnections.listConnections();
	    	
	    	// clean up existing entries
            for (String namespaceUrl : namespaceUrls) {
            	// Clearing everything before adding means rows deleted in the table leave the
            	// store, and a changed namespace URL does not keep its old key.
            	swiftConnections.removeConnection(namespaceUrl);
            }

            // Each row is saved under its own namespace URL. A row that fails is logged and
            // skipped, and the loop carries on, but that row's earlier entry was already removed
            // above.
            for (SwiftConnectionInfo swiftConnectionInfo : model.getRowList()) {
            	try {
					swiftConnections.addConnection(swiftConnectionInfo.getNamespaceUrl(), swiftConnectionInfo);
				} catch (SwiftConnectionException e) {
					Logger.severe(getClass(), e);
				}
            	
            }
    	}

        // The base class exit runs only after the rows are saved.
        super.onExit(tctx);
    }

    /**
     * Placeholder model shown until onEntry runs. The static DEFAULT_DATA and DEFAULT_COLUMNS it
     * reads are set at class load, before any instance field, even though they are declared
     * further down.
     */
    private TableModel _model = new EditDefaultTableModel( DEFAULT_DATA, DEFAULT_COLUMNS);

    private GenericTable _table;
    private ReorderableTableWithTitleBar _panel;
    private TableToolbar _toolBar;
   
    /**
     * Lays out the title on row 0 and the description on row 1. Row 2 holds the table panel, which
     * fills and springs on both axes to take the extra space.
     */
    private void initUI() throws Exception {


    	setLayout(new BorderLayout());
    	JPanel updatedPanel = GBC.createPanel();
    	int row = 0;
    	updatedPanel.add(
    			new JLabel(SwiftResources.get(SwiftResources.ORACLE_SWIFT_INFO)), 
    			GBC.gbc(0, row, 1, 1,GBC.Inset.FIRST_LINE_START_COMP,GBC.Fill.X));
        
    	row++;
    	// Reuses the linked description from AddSwiftCredentialPanel, with the text for this page.
    	JComponent swiftStorageDescription = AddSwiftCredentialPanel.getDesc(SwiftResources.ORACLE_SWIFT_DESC);
		updatedPanel.add(swiftStorageDescription, GBC.gbc(
				0, row, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X));
    	row++;

    	_table = new GenericTable(_model);
        JScrollPane sp = new JScrollPane(_table);
        // The layer paints the "no data" text over the scroll pane while the table has no rows.
        JLayer<JComponent> sp_emptyDecorator = new JLayer<JComponent>(sp,
                new EmptyTableTextLayer(_table, UIBundle.get("TABLE_NO_DATA")));
        JPanel decoratedPanel = new JPanel(new BorderLayout());
        decoratedPanel.add(sp_emptyDecorator);
        
        // create the default title panel and toolbar
        _panel = new ReorderableTableWithTitleBar(_table, decoratedPanel,
                false, true);
        // apply custom config to GenericTable
        _configureGenericTable();
        // apply custom config to TableToolbar
        _configureToolbar();
        // _configureToolbar has to run after _panel exists, because it reads the toolbar from that
        // panel.
        updatedPanel.add(_panel, 
				GBC.gbc(0, row, 1, 1, GBC.Inset.LINE_START_COMP,GBC.Fill.XY, GBC.Spring.XY));
        this.add(updatedPanel);
        
    }
    
    /**
     * Runs once against the placeholder model. onEntry sizes the table again after swapping
     * models.
     */
    private void _configureGenericTable() {
        // give the table a row header enabled with selection
        _table.setRowHeader(_table.createDefaultRowHeader());
        // disable "select all" upper-left corner replacement
        _table.setSelectAllEnabled(false);
        // disable column selector
        _table.setColumnSelectorAvailable(false);
        // auto-size rows and columns
        _table.sizeTableToContents();
    }

    /**
     * Only add and delete stay visible. The hidden actions still get their default actions
     * assigned.
     */
    private void _configureToolbar() {
        _toolBar = _panel.getTableToolbar();
        // enable add rows, assign default action
        _toolBar.setAddVisible(true);
        _toolBar.setDefaultAddAction(_toolBar
                .getDefaultAction(TableToolbar.ToolAction.ADD_ROW));
        // enable delete rows, assign default action
        _toolBar.setDeleteVisible(true);
        _toolBar.setDefaultDeleteAction(_toolBar
                .getDefaultAction(TableToolbar.ToolAction.DELETE_ROW));
        // disable clear action
        _toolBar.setClearVisible(false);
        _toolBar.setDefaultClearAction(_toolBar.getDefaultAction(TableToolbar.ToolAction.CLEAR));
        // disable copy
        _toolBar.setCopyVisible(false);
        _toolBar.setDefaultCopyAction(_toolBar.getDefaultAction(TableToolbar.ToolAction.COPY));
        // disable paste
        _toolBar.setPasteVisible(false);
        _toolBar.setDefaultPasteAction(_toolBar
                .getDefaultAction(TableToolbar.ToolAction.PASTE));
        // disable duplicate rows
        _toolBar.setDuplicateVisible(false);
        _toolBar.setDefaultDuplicateAction(_toolBar.getDefaultAction(TableToolbar.ToolAction.DUPLICATE_ROW));
        
    }
    
    /**
     * Maps each SwiftConnectionInfo to four columns: namespace URL, user name, secret and enabled
     * flag. The column indexes match DEFAULT_COLUMNS.
     */
    @SuppressWarnings("serial")
	private class SwiftConnectionInfoTableModel extends ListTableModel<SwiftConnectionInfo> implements
            EditableTableModel {

        public SwiftConnectionInfoTableModel( String[] columnNames,
                String[] columnTooltips) {
            super( columnNames, columnTooltips);
        }

        /**
         * Columns 0 to 2 are text, and column 3 is Boolean so the table can show it as a checkbox.
         * Other indexes fall back to the base class.
         */
        @Override
        public Class<?> getColumnClass(int col) {
            Class<?> type = null;
        	switch (col) {
			case 0: {
                type = String.class;
                break;
            }
            case 1: {
                type = String.class;
                break;
            }
            case 2: {
                type = String.class;
                break;
            }
            case 3: {
                type = Boolean.class;
                break;
            }
            default:
                type = super.getColumnClass(col);
                break;
            }
            return type;
        }
        
        @Override
        protected Object getValueAt(SwiftConnectionInfo rowObject, int col) {
            Object value = null;
            switch (col) {
            case 0: {
                value = rowObject.getNamespaceUrl();
                break;
            }
            case 1: {
                value = rowObject.getUserName();
                break;
            }
            case 2: {
                // The secret column always shows eight asterisks, whatever the stored secret's
                // length, and also when it is empty.
                value = "********";
                break;
            }
            case 3: {
                value = rowObject.isEnabled();
                break;
            }
            default:
                value = null;
                break;
            }
            return value;
        }
 
        @Override
        protected void setValueAt(Object aValue, SwiftConnectionInfo rowObject, int col) {
            switch (col) {
            case 0: {
                rowObject.setNamespaceUrl((String) aValue);
                break;
            }
            case 1: {
                rowObject.setUserName((String) aValue);
                break;
            }
            case 2: {
                // A committed edit replaces the stored secret with the typed text, turned into a
                // char array.
                rowObject.setUserData(((String)aValue).toCharArray());
                break;
            }
            case 3: {
                // Unboxes the Boolean from the checkbox column into the entry's enabled flag.
                rowObject.setEnabled((Boolean)aValue);
                break;
            }
            }
        }

        @Override
		protected boolean isCellEditable(SwiftConnectionInfo rowObject, int col) {
			// Every cell, including the namespace URL used as the save key, can be edited.
			return true;
		}

        /**
         * rowValues is ignored. A blank SwiftConnectionInfo is appended, and the whole table is
         * told its data changed.
         */
        public void addRow(Object[] rowValues) {
        	getRowList().add(new SwiftConnectionInfo());
        	fireTableDataChanged();
        }


		/**
		 * The column methods do nothing, because the four columns are fixed.
		 */
		@Override
		public void addColumn(Object columnHeader, Object[] rowValues) {
		}

		@Override
		public void insertRow(int row, Object[] rowValues) {
        	// The blank entry goes in at index row, shifting the later rows down by one.
        	getRowList().add(row,new SwiftConnectionInfo());
        	fireTableDataChanged();
		}

		@Override
		public void insertColumn(int column, Object columnHeader,
				Object[] rowValues) {
			
		}

		@Override
		public void removeRow(int row) {
        	// Only the table's list loses the row. The store changes when onExit rebuilds it.
        	getRowList().remove(row);
        	fireTableDataChanged();
		}

		@Override
		public void removeColumn(int column) {
			
		}

		/**
		 * Duplication is not supported: it returns 0 and changes nothing. The toolbar hides the
		 * duplicate action.
		 */
		@Override
		public int duplicateRow(int row, int newIndex) {
			return 0;
		}

		@Override
		public int duplicateColumn(int column, int newIndex) {
			return 0;
		}
        
    }
    
    /**
     * Placeholder model built on DefaultTableModel. It provides the editable and generic table
     * interfaces that GenericTable and the toolbar work with before onEntry installs the real
     * model.
     */
    @SuppressWarnings("serial")
	private class EditDefaultTableModel extends DefaultTableModel implements
            EditableTableModel, GenericTableModel {
        
        public EditDefaultTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        /**
         * Every column is left-aligned, and canHide below keeps every column visible.
         */
        public int getColumnAlignment(int col) {
        	return SwingConstants.LEFT;
        }
        
        public boolean canHide(int col) {
            return false;
        }

		@Override
		public void insertColumn(int column, Object columnHeader,
				Object[] rowValues) {
			
		}


		@Override
		public void removeColumn(int column) {
			
		}


		@Override
		public int duplicateRow(int row, int newIndex) {
			return 0;
		}


		@Override
		public int duplicateColumn(int column, int newIndex) {
			return 0;
		}    
        
    }

    /**
     * Four headers, resolved once at class load. Their order must match cases 0 to 3 in the list
     * model.
     */
    private static String[] DEFAULT_COLUMNS = new String[] {
    	SwiftResources.get(SwiftResources.NAMESPACE_URL),
    	SwiftResources.get(SwiftResources.USER_NAME),
        SwiftResources.get(SwiftResources.PASSWORD),
        SwiftResources.get(SwiftResources.ENABLED) 
    };
    private static String[] DEFAULT_COLUMN_TOOLTIPS = new String[] {
		SwiftResources.get(SwiftResources.NAMESPACE_URL_TOOLTIP),
		SwiftResources.get(SwiftResources.USER_NAME_TOOLTIP),
		SwiftResources.get(SwiftResources.PASSWORD_TOOLTIP),
		SwiftResources.get(SwiftResources.ENABLED_TOOLTIP)
	};

    
    /**
     * One row of four empty strings, matching the four columns of the placeholder table.
     */
    private static String[][] DEFAULT_DATA = { new String[]{ "", "", "", "" }
            };

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // If the look and feel cannot be set, the error is printed and the demo continues with
            // the default look and feel.
            UIManager.setLookAndFeel( new OracleLookAndFeel() );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        final JFrame frame = new JFrame( "Generic Table Demo" );
        frame.add( new SwiftCredentialsPanel() );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.pack();
        // The frame is clamped to the screen before centering, so its location is never negative.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();        
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
        	frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
        	frameSize.width = screenSize.width;
        }

        // Centers the frame: on a 1920x1080 screen an 800x600 frame is placed at (560, 240).
        frame.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2 );
        frame.setVisible( true );
    }

}
