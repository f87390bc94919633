/*
 * Shows a REST handler's parameters as rows in an editable Swing table and writes the edited rows
 * back to the handler. initialize builds the toolbar buttons, the table and its per-column
 * editors, then loads rows through addParameters; it must run before any method that reads _table.
 * Enum values sit in the table as their NLS display strings, and getIndex maps them back to enum
 * ordinals. tableChanged listens to the model so that changing a row's access method resets its
 * source type. getParameters rebuilds the handler's whole parameter list from the current rows.
 */
package oracle.dbtools.rest.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestHandlerParameter.ACCESS_METHOD_TYPE;
import oracle.dbtools.rest.model.RestHandlerParameter.DATA_TYPE;
import oracle.dbtools.rest.model.RestHandlerParameter.SOURCE_TYPE;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Holds one handler at a time, which is both where rows are loaded from and where edited rows are
 * written back.
 */
public class RestParametersPanel extends JPanel implements TableModelListener
{
	private RestResourceHandler _handler;
	private HandlerParametersView _view = null;
	/**
	 * Decides whether a sixth comments column exists, so every row-building and row-reading step
	 * must check it.
	 */
	private boolean _showComments;
	
	// Table constants
	private static final int COL_NAME          = 0;
	/**
	 * Indexes follow the order of addColumn calls in initialize, and COL_COMMENTS is valid only
	 * when _showComments is true.
	 */
	private static final int COL_BIND_PARAM    = 1;
	private static final int COL_ACCESS_METHOD = 2;
	private static final int COL_SOURCE_TYPE   = 3;
	private static final int COL_DATA_TYPE     = 4;
	private static final int COL_COMMENTS      = 5;
	
	// Table components
	private JTable _table;
	private DefaultTableModel _tableModel;
	
	public RestParametersPanel( RestResourceHandler handler, boolean showComments )
	{
		super();
		_handler = handler;
		_showComments = showComments;
	}
	
	/**
	 * Call once before using the panel; the model listener is added last, so loading the initial
	 * rows does not trigger tableChanged.
	 */
	public void initialize( Toolbar toolbar )
	{
		setLayout( new BorderLayout() );
		
		// Add and remove buttons go on the specified toolbar
		JButton addButton = new JButton();
		Icon addIcon = OracleIcons.getIcon( "add.png" ); // $NON-NLS-1$
		addButton.setIcon( addIcon );
		addButton.setToolTipText( RestArb.getString("ADD_PARAMETER_BUTTON") );
		JButton removeButton = new JButton();
		Icon removeIcon = OracleIcons.getIcon( "delete.png" ); // $NON-NLS-1$
		removeButton.setIcon( removeIcon );
		removeButton.setToolTipText( RestArb.getString("REMOVE_PARAMETER_BUTTON") );
		// Create toolbar
		toolbar.addSeparator();
		toolbar.add( addButton );
		toolbar.add( removeButton );
			
		_view = new HandlerParametersView(toolbar);
		add( _view.getToolbar(), BorderLayout.NORTH );
		
		// Create the data model
		_tableModel = new DefaultTableModel();
		_tableModel.addColumn( RestArb.getString("NAME_PARAM") );
		_tableModel.addColumn( RestArb.getString("BIND_PARAM") );
		_tableModel.addColumn( RestArb.getString("ACCESS_METHOD") );
		_tableModel.addColumn( RestArb.getString("PARAM_SOURCE_TYPE") );
		_tableModel.addColumn( RestArb.getString("DATA_TYPE") );
		// Comments column only when requested
		if ( _showComments )
		{
			String title = StringUtils.stripMnemonic(DDLResources.getString("GEN_COMMENTS"));
			_tableModel.addColumn( title );
		}
		
		// Define CellEditor for different types of editing
		_table = new JTable( _tableModel )
		{
			@Override
			public TableCellEditor getCellEditor( int row, int column )
			{
				// A new editor is built on every request, so each combo reflects the handler's
				// current method and source type when editing starts.
				switch ( column )
				{
					case COL_NAME:
						return new DefaultCellEditor( new JTextField() );
					case COL_BIND_PARAM:
						return new DefaultCellEditor( new JTextField() );
					case COL_ACCESS_METHOD:
						// A GET handler whose source type is not PLSQL offers only IN here; see
						// getNLSValues.
						JComboBox ac_combo = new JComboBox( getNLSValues( COL_ACCESS_METHOD ) );
						ac_combo.setSelectedIndex(0);
						return new DefaultCellEditor( ac_combo );
					case COL_SOURCE_TYPE:
						JComboBox st_combo = new JComboBox( getNLSValues( COL_SOURCE_TYPE ) );
						st_combo.setSelectedIndex(0);
						// Uses the custom editor so the source choices depend on the row's access
						// method.
						return new SourceTypeComboCellEditor( st_combo );
					case COL_DATA_TYPE:
						JComboBox dt_combo = new JComboBox( getNLSValues( COL_DATA_TYPE ) );
						dt_combo.setSelectedIndex(0);
						return new DefaultCellEditor( dt_combo );
					case COL_COMMENTS:
						return new DefaultCellEditor( new JTextField() );
					default:
						return new DefaultCellEditor( new JTextField() );
				}
			}
			
			@Override
			public TableCellRenderer getCellRenderer( int row, int column )
			{
				// A new renderer per cell; it colours only the focused cell and ignores selection.
				return new CustomCellRenderer();
			}
		};
		
		// Add any parameters to table
		addParameters();
	
		JScrollPane scrollPane = new JScrollPane( _table );
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		_table.setPreferredScrollableViewportSize( new Dimension( 200, 200 ) );
		add( scrollPane, BorderLayout.CENTER );
		
		// Focus listener to stop editing if focus lost
		_table.addFocusListener( new FocusListener()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				// Nothing to do
			}
			
			@Override
			public void focusLost( FocusEvent e )
			{
				// Force editing stop when focus is lost, but not when it moves into the cell's own editor
				if ( _table.getEditingColumn() > -1 && _table.getEditingRow() > -1
					&& ( e.getOppositeComponent() == null || !SwingUtilities.isDescendingFrom( e.getOppositeComponent(), _table ) ) )
				{
					stopCellEditing();
				}
			}
		});
		
		addButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// New rows start as IN, HTTP header and string, with empty name, bind variable and
				// comments for the user to fill in.
				addRow( null, null, ACCESS_METHOD_TYPE.IN.getNLS(), SOURCE_TYPE.HTTP_HEADER.getNLS(), DATA_TYPE.STRING.getNLS(), null );
			}
		});
		
		removeButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Ensure that any cell editing is stopped first
				stopCellEditing();
				// Remove all selected rows
				while ( _table.getSelectedRowCount() > 0 )
				{
					_tableModel.removeRow( _table.getSelectedRow() );
				}
			}
		});
		
		_tableModel.addTableModelListener( this );
	}

	private void addRow( String name, String bindVariable, String accessMethod, String sourceType, String dataType, String comments )
	{
		// The array length must match the column count, five or six.
		if ( _showComments )
			_tableModel.addRow( new Object[] { name, bindVariable, accessMethod, sourceType, dataType, comments } );
		else
			_tableModel.addRow( new Object[] { name, bindVariable, accessMethod, sourceType, dataType } );
	}
	
	public void removeAllRows()
	{
		if (_tableModel != null) {
			// Ensure that any cell editing is stopped first
			stopCellEditing();
		
			// Removing from the end avoids shifting the remaining rows on each pass.
			while ( _tableModel.getRowCount() > 0 )
				_tableModel.removeRow( _tableModel.getRowCount() - 1 );
		}
	}
	
	private void stopCellEditing()
	{
		if ( _table != null )
		{
			// stopCellEditing pushes the editor's value into the model, so later reads of the
			// model see the user's last input.
			if ( _table.getCellEditor() != null && _table.isEditing() )
			{
				_table.getCellEditor().stopCellEditing();
			}
		}
	}
	
	@Override
	public void tableChanged( TableModelEvent e )
	{
		// Only an edit of the access method cell matters here. The setValueAt below fires an
		// update for the source type column, which fails this test, so it does not recurse.
		if ( e.getType() == TableModelEvent.UPDATE && e.getColumn() == COL_ACCESS_METHOD )
		{
			// Need to set source type after ACCESS_METHOD updated
			int row = e.getFirstRow();
			// Asking the source type editor for its component repopulates its combo from the row's
			// new access method and selects the first item. That item is then stored, so changing
			// a row to OUT leaves HTTP header as its source type.
			TableCellEditor cellEditor = _table.getCellEditor( row, COL_SOURCE_TYPE );
			JComboBox editor = (JComboBox) ( (DefaultCellEditor) cellEditor ).getTableCellEditorComponent(_table, SOURCE_TYPE.HTTP_HEADER.getNLS(), true, row, COL_SOURCE_TYPE );
			_tableModel.setValueAt( (String) editor.getSelectedItem(), row, COL_SOURCE_TYPE );
		}
	}
	
	/**
	 * Add parameters to the table
	 */
	public void addParameters()
	{
		// A null list adds no rows, and null entries are skipped.
		if ( _handler.getParameters() != null )
		{
			for ( RestHandlerParameter parameter : _handler.getParameters() )
			{
				if ( parameter != null )
				{
					addRow( parameter.getName(), parameter.getBindVariable(), parameter.getAccessMethod().getNLS(), parameter.getSourceType().getNLS(), parameter.getDataType().getNLS(), parameter.getComments() );
				}
			}
		}
	}
	
	/**
	 * Get the parameters from the table
	 */
	private void setParameters()
	{
		// Stop any cell editing in progress
		stopCellEditing();
		
		// Rebuilds from scratch: the handler's list is cleared, then one new parameter per row is
		// added in table order.
		String name, bind, access, source, dataType, comments = null;
		
		_handler.setParameters(null);
		for ( int i = 0; i < _table.getRowCount(); i++ )
		{
			name       = (String) _table.getModel().getValueAt( i, COL_NAME );
			bind       = (String) _table.getModel().getValueAt( i, COL_BIND_PARAM );
			access     = (String) _table.getModel().getValueAt( i, COL_ACCESS_METHOD );
			source     = (String) _table.getModel().getValueAt( i, COL_SOURCE_TYPE );
			dataType   = (String) _table.getModel().getValueAt( i, COL_DATA_TYPE );
			
			// Display text maps back through getIndex, so text that matches no enum value becomes
			// the first constant.
			ACCESS_METHOD_TYPE accessMethod = ACCESS_METHOD_TYPE.values()[getIndex( COL_ACCESS_METHOD, access )];
			SOURCE_TYPE sourceType = SOURCE_TYPE.values()[getIndex( COL_SOURCE_TYPE, source )];
			DATA_TYPE dataTypeType = DATA_TYPE.values()[getIndex( COL_DATA_TYPE, dataType )];
			RestHandlerParameter parameter = new RestHandlerParameter();
			parameter.setName(name);
			parameter.setBindVariable(bind);
			parameter.setAccessMethod(accessMethod);
			parameter.setSourceType(sourceType);
			parameter.setDataType(dataTypeType);
			// The comments column exists only when _showComments is set, so comments are read only
			// then.
			if ( _showComments )
			{
				comments = (String) _table.getModel().getValueAt( i, COL_COMMENTS );
				parameter.setComments(comments);
			}

			_handler.addParameter(parameter);
		}
	}
	
	/**
	 * Linear search comparing each constant's NLS text with key, returning its ordinal. Returns 0
	 * when nothing matches, when key is null, or when the column has no enum.
	 */
	private int getIndex( int column, String key )
	{
		switch ( column )
		{
			case COL_ACCESS_METHOD:
				for ( ACCESS_METHOD_TYPE list_key : ACCESS_METHOD_TYPE.values() )
					if ( list_key.getNLS().equals( key ) )
						return list_key.ordinal();
				break;
			case COL_SOURCE_TYPE:
				for ( SOURCE_TYPE list_key : SOURCE_TYPE.values() )
					if ( list_key.getNLS().equals( key ) )
						return list_key.ordinal();
				break;
			case COL_DATA_TYPE:
				for ( DATA_TYPE list_key : DATA_TYPE.values() )
					if ( list_key.getNLS().equals( key ) )
						return list_key.ordinal();
				break;
		}
		
		// Not found, return default
		return 0;
	}
	
	/**
	 * Rebuilt on each access method request because its contents depend on the handler's method
	 * and source type, which refresh and refreshHandlerSourceType can change.
	 */
	private String[] ACCESS_METHOD_LIST = null;
	private String[] DATA_TYPE_LIST = null;
	/**
	 * Only the initial combo items; SourceTypeComboCellEditor replaces them whenever editing
	 * starts.
	 */
	private String[] SOURCE_TYPE_IN = new String[] {SOURCE_TYPE.HTTP_HEADER.getNLS(), SOURCE_TYPE.URI_TEMPLATE.getNLS() };
	private String[] getNLSValues( int column )
	{
		// Shared fill counter; only one branch runs per call, so it always starts at 0.
		int i = 0;
		switch ( column )
		{
		case COL_ACCESS_METHOD:
			if ( _handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.GET && _handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.PLSQL)
			{
				ACCESS_METHOD_LIST = new String[] { ACCESS_METHOD_TYPE.IN.getNLS() };
			}
			else
			{
				ACCESS_METHOD_LIST = new String[ACCESS_METHOD_TYPE.values().length];
				for ( ACCESS_METHOD_TYPE list_key : ACCESS_METHOD_TYPE.values() )
					ACCESS_METHOD_LIST[ i++ ] = list_key.getNLS();
			}
			return ACCESS_METHOD_LIST;
			
		case COL_SOURCE_TYPE:
			return SOURCE_TYPE_IN;
			
		case COL_DATA_TYPE:
			// Only calculate array once
			if ( DATA_TYPE_LIST == null )
			{
				DATA_TYPE_LIST = new String[DATA_TYPE.values().length];
				for ( DATA_TYPE list_key : DATA_TYPE.values() )
					DATA_TYPE_LIST[ i++ ] = list_key.getNLS();
			}
			return DATA_TYPE_LIST;

		default:
			return null;
		}
	}
	
	/**
	 * Validate that the parameters list is valid
	 * @return boolean
	 */
	public boolean isValidParameters()
	{
		// Stop any cell editing in progress
		stopCellEditing();
		
		String name, bind;
		boolean result = true;
		
		StringBuffer errors = new StringBuffer();
		
		for ( int i = 0; i < _table.getRowCount(); i++ )
		{
			name = (String) _table.getModel().getValueAt( i, COL_NAME );
			bind = (String) _table.getModel().getValueAt( i, COL_BIND_PARAM );
			
			if ( RestUtils.emptyValue( name ) )
			{
				// Row numbers are shown 1-based, so table row 0 is reported as row 1.
				errors.append( RestArb.format("PARAM_MISSING_NAME", Integer.toString( i + 1 )) ).append( "\n" );
				result = false;
			}
			else if ( RestUtils.emptyValue( bind ) )
			{
				errors.append( RestArb.format("PARAM_MISSING_BIND", Integer.toString( i + 1 )) ).append( "\n" );
				result = false;
			}
			// Report the first invalid row
			if ( errors.length() > 0 ) { 
			  showErrors(errors.toString());
			  return false;
			}			

		}
		
		return result;
	}
	
	private void showErrors( String errors )
	{
		// A null parent component leaves the dialog's placement to MessageDialog.
		MessageDialog.error( null, errors, RestArb.getString("PARAMETER_ERROR_TITLE"), null );
	}

	/**
	 * Reading the parameters overwrites the handler's list with the table's current contents
	 * before returning it.
	 */
	public List<RestHandlerParameter> getParameters()
	{
		if ( _handler != null )
			setParameters();
		
		return _handler.getParameters();
	}
	
	/**
	 * Swaps in another handler and reloads its rows. Row deletions fire delete events rather than
	 * updates, so tableChanged does nothing during the reload. Always returns true.
	 */
	public boolean refresh( RestResourceHandler handler )
	{
		_handler = handler;
		removeAllRows();
		addParameters();
		revalidate();
		repaint();
		return true;
	}
	
	/**
	 * Changes only the handler; existing rows stay as they are, and the new source type affects
	 * access method choices the next time that editor opens.
	 */
	public boolean refreshHandlerSourceType( RestResourceHandler.SOURCE_TYPE sourceType )
	{
		_handler.setSourceType(sourceType);
		revalidate();
		repaint();
		return true;
	}
	
	/**
	 * Adapts the shared toolbar to a View and calls the inherited updateToolbarActions when the
	 * panel is built, shown or hidden.
	 */
	private class HandlerParametersView extends View
	{
		private Toolbar _toolbar = null;
		/**
		 * Create the parameters panel view
		 */
		protected HandlerParametersView(Toolbar toolbar)
		{
			super();
			_toolbar   = toolbar;
			
			// Registers on the enclosing panel, not on this view, since the panel is what appears
			// and disappears.
			RestParametersPanel.this.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentShown( ComponentEvent event )
				{
					updateToolbarActions( getToolbar() );
				}
				
				@Override
				public void componentHidden( ComponentEvent event )
				{
					updateToolbarActions( getToolbar() );
				}
			});
			updateToolbarActions( getToolbar() );
		}
		
		public Component getGUI()
		{
			return RestParametersPanel.this;
		}
		
		public Toolbar getToolbar()
		{
			return _toolbar;
		}
	}
	
	/**
	 * Paints white on black normally and blue background with white text for the focused cell
	 * only.
	 */
	private class CustomCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public CustomCellRenderer()
		{
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
		{
			Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			
			if ( hasFocus )
			{
				// this cell has the focus
				component.setBackground( Color.BLUE );
				component.setForeground( Color.WHITE );
			}
			else
			{
				component.setBackground( Color.WHITE );
				component.setForeground( Color.BLACK );
			}
			
			return component;
		}
	}
	
	/**
	 * Source type choices depend on the row's access method: IN offers HTTP header and URI
	 * template, OUT offers HTTP header and response, and IN_OUT offers HTTP header only.
	 */
	public class SourceTypeComboCellEditor extends DefaultCellEditor
	{
		public SourceTypeComboCellEditor( JComboBox combo )
		{
			super( combo );
		}
		
		/**
		 * Overriding this method to change the list of items based on what "Access Method" item is selected
		 */
		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			JComboBox comboBox = (JComboBox) super.getComponent();
			// The combo is refilled on every edit, so choices stay in step with the row's current
			// access method.
			comboBox.removeAllItems();
			
			// Get access method from model
			String accessMethod = (String) table.getModel().getValueAt( row, COL_ACCESS_METHOD );
			// Unknown or null access method text maps to ordinal 0 through getIndex.
			ACCESS_METHOD_TYPE type = ACCESS_METHOD_TYPE.values()[getIndex( COL_ACCESS_METHOD, accessMethod )];
			switch ( type )
			{
				case IN:
					comboBox.addItem( SOURCE_TYPE.HTTP_HEADER.getNLS() );
					comboBox.addItem( SOURCE_TYPE.URI_TEMPLATE.getNLS() );
					break;
				case OUT:
					comboBox.addItem( SOURCE_TYPE.HTTP_HEADER.getNLS() );
					comboBox.addItem( SOURCE_TYPE.RESPONSE.getNLS() );
					break;
				case IN_OUT:
					comboBox.addItem( SOURCE_TYPE.HTTP_HEADER.getNLS() );
					break;
				default:
					comboBox.addItem( SOURCE_TYPE.HTTP_HEADER.getNLS() );
					comboBox.addItem( SOURCE_TYPE.URI_TEMPLATE.getNLS() );
					break;
			}
			// Always selects the first choice and ignores value, so opening the editor shows the
			// first option rather than the cell's current value.
			comboBox.setSelectedIndex(0);
			
			// editorComponent is the combo passed to the constructor.
			return editorComponent;
		}
	}
}
