/*
 * Shows the JSON result of a query, sent over a named cloud connection, either as a read-only
 * table or as a read-only highlighted code editor, chosen by the viewer style. buildUI creates the
 * component once; refresh runs the query again and reloads it. For TABLE and VTABLE, a streaming
 * handler walks the JSON events of one top-level object whose "items" array holds one object per
 * record. It turns each object into Rows, and the union of their column names becomes the table
 * model's columns. For CODE, the "ddl" value of each item becomes a line of editor text.
 * Connection errors are logged and shown in a dialog on the event dispatch thread.
 */
package oracle.dbtools.raptor.oviewer.jsoneditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ide.net.URIFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.cloud.connection.CConnection;
import oracle.dbtools.raptor.cloud.connection.CConnectionException;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.JSONHandler;
import oracle.dbtools.raptor.cloud.connection.JSONNodeHandler;
import oracle.dbtools.raptor.cloud.connection.JSONUtils;
import oracle.dbtools.raptor.cloud.navigator.CloudViewerDetail;
import oracle.dbtools.raptor.cloud.navigator.ExceptionDialogRunnable;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.oviewer.cloud.BasicCloudEditor;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.rt.json.JSONArray;
import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONNode;
import oracle.dbtools.rt.json.JSONObject;
import oracle.dbtools.rt.json.JSONValue;
import oracle.dbtools.util.Logger;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.gutter.Gutter;
import oracle.javatools.editor.gutter.GutterClickListener;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.ui.table.GenericTable;

class JSONComponent {
	
	private String _uriString;
	private String _conName;
	private ViewerStyle _style;
	/**
	 * Set once by buildUI: a GenericTable for TABLE and VTABLE, a BasicEditorPane for CODE, and
	 * null for any other style; once it is non-null, buildUI returns early.
	 */
	private JComponent _comp;
	/**
	 * Created lazily by getScrollableUI and then reused; for CODE its row header holds the line
	 * gutter.
	 */
	protected JScrollPane _sp;
	/**
	 * The table object is kept across refreshes, while _model is replaced on every buildTable
	 * call.
	 */
	private GenericTable _table;
	private DefaultTableModel _model;
	/**
	 * Kept in a field so the double-click listener is added to the table only once, however often
	 * the table is rebuilt.
	 */
	MouseListener dblClick;
	class Row {
		List<Column> _cols;
		public Row(List<Column> cols) {
			_cols = cols;
		}
		public int getColCount() {
			return _cols.size();
		}
		public List<Column> getColumns() {
			return _cols;
		}
		public Object[] getData() {
			Object[] ret = new Object[_cols.size()];
			for (int i=0; i<_cols.size(); i++) {
				ret[i] = _cols.get(i)._value;
			}
			return ret;
		}
		/**
		 * Aligns this row's values to the full ordered column list and uses "" for names the row
		 * lacks. For allCols [A,B,C] and a row holding C=3 and A=1, the result is [1,"",3]. A name
		 * matched twice adds both values.
		 */
		public Vector<Object> getData(ArrayList<String> allCols) {
			Vector<Object> ret = new Vector<Object>();
			for (String ac:allCols) {
				boolean found = false;
				for (Column c: _cols) {
					if (c.getName().equals(ac)) {
						ret.add(c._value);
						found = true;
					}
				}
				if (!found) {
					ret.add("");
				}
			}
			return ret;
		}
	}
	class Column {
		String _name;
		int _seq;
		Object _value;
		
		public Column(String name, int seq, Object value) {
			_name = name;
			_seq = seq;
			_value = value;
		}
		public String getName() {
			return _name;
		}
	}
	
	
	/**
	 * Called after the object's START_OBJECT has been consumed; it reads property pairs up to the
	 * matching END_OBJECT. Names are upper-cased, so "id" and "ID" share one column, and every
	 * column gets seq 0.
	 */
	private Row getRowFromArray(Iterator<JSONEvent> rowiter) {
		ArrayList<Column> cols = new ArrayList<Column>();
		JSONEvent event = null;
		int seq = 0;
		while (rowiter.hasNext()) {
			try {
				event = rowiter.next();
			} catch (Exception e) {	
				break;
			}
			switch (event.type()) {
			case PROPERTY_NAME: {
				// getJSONValue also consumes the value event, so the next loop pass sees the next
				// property name or the closing END_OBJECT.
				Pair<String,Object> vPair = getJSONValue(rowiter, event);
				cols.add(new Column(vPair.first().toUpperCase(),seq,vPair.second()));
				break;
			}
			case END_OBJECT:
				return new Row(cols);
			default:
				break;
			}	
		}
		return new Row(cols);

	}
	
	/**
	 * Turns each property of one object into its own two-column row, with names kept as written.
	 * For {"a":1,"b":true} it returns [Name=a, Value=1] and [Name=b, Value=true], with seq 0 and
	 * 1.
	 */
	private List<Row> getVerticalRowsFromArray(Iterator<JSONEvent> rowiter) {
		List<Row> rows = new ArrayList<Row>();
		JSONEvent event = null;
		int seq = 0;
		while (rowiter.hasNext()) {
			ArrayList<Column> cols = new ArrayList<Column>();
			try {
				event = rowiter.next();
			} catch (Exception e) {	
				// A failing next() ends the reading and returns the rows gathered so far.
				break;
			}
			switch (event.type()) {
			case PROPERTY_NAME: {
				Pair<String,Object> vPair = getJSONValue(rowiter, event);
				cols.add(new Column("Name",seq,vPair.first()));
				cols.add(new Column("Value",seq,vPair.second()));
				seq++;
				rows.add(new Row(cols));
				break;
			}
			case END_OBJECT:
				return rows;
			default:
				break;
			}	
		}
		return rows;
	}
	
	/**
	 * Consumes the event that follows a PROPERTY_NAME. Only scalar values are kept; for null,
	 * object or array values the second element is null. A nested object or array is skipped
	 * up to its matching end.
	 */
	private Pair<String,Object> getJSONValue(Iterator<JSONEvent> rowiter, JSONEvent event ) {
		Object value = null;
		String name = event.propertyName();
		try {
			// If the value event cannot be read, the name is returned with a null value.
			event = rowiter.next();
		} catch (Exception e) {
			return Pair.<String,Object >pair(name,value);
		}
		switch (event.type()) {
		case BOOLEAN_VALUE:
			value =Boolean.valueOf(event.booleanValue());
			break;
		case NUMERIC_VALUE:
			value = event.numberValue();
			break;
		case STRING_VALUE:
			value = event.stringValue();
			break;
		case START_OBJECT:
		case START_ARRAY:
			// Skipping the whole nested value leaves the caller's loop at its own nesting level.
			skipNested(rowiter);
			break;
		case NULL_VALUE:
			//no value
		default:
			break;
		}
		return Pair.pair(name,value);
	}
	
	/**
	 * Expects that a START event has just been consumed, so depth starts at 1. For the remainder
	 * {"x":[1]}] it steps 2, 3, 2, 1, 0 and stops right after the matching END_ARRAY. It also
	 * stops quietly when the stream ends or next() fails.
	 */
	private void skipNested(Iterator<JSONEvent> it) {
		int depth = 1;
		while (depth > 0 && it.hasNext()) {
			JSONEvent e;
			try {
				e = it.next();
			} catch (Exception ex) {
				return;
			}
			switch (e.type()) {
			case START_OBJECT:
			case START_ARRAY:
				depth++;
				break;
			case END_OBJECT:
			case END_ARRAY:
				depth--;
				break;
			default:
				break;
			}
		}
	}
	
	
	
	public JSONComponent (CloudViewerDetail vd, String conName) {
		_uriString = vd.getUriString();
		_conName = conName;
		_style = vd.getStyle();
		// For table styles this already runs the query, so a new instance opens with data loaded.
		buildUI();
	}
	
	/**
	 * The new URI and style are used only on the next refresh; the component is not rebuilt here.
	 */
	public void setDetails(CloudViewerDetail vd) {
		_uriString = vd.getUriString();
		_style = vd.getStyle();
	}
	
	public String getConName() {
		return _conName;
	}
	
	public void setConName(String con) {
		_conName = con;
	}
	
	public Component getComp() {
		return _comp;
	}
	
	JComponent getUI() {
		buildUI();
		return _comp;
	}
	
	/**
	 * The editor pane is handed out inside its scroll pane, which carries the gutter. A table is
	 * returned bare, and isScrollable and the margin getters let the caller wrap it.
	 */
	JComponent getDisplayUI() {
		buildUI();
		return (_comp instanceof BasicEditorPane) ? getScrollableUI() : _comp;
	}
	
	boolean isScrollable() {
		return !(_comp instanceof BasicEditorPane);
	}
	
	JComponent getScrollableUI() {
		if (_sp==null) {
				_sp = new JScrollPane(_comp);
		}
		return _sp;
	}
	
	
	/**
	 * Gives the table's row header so that a caller wrapping the table can place it in its own
	 * scroll pane's left margin.
	 */
	public Component getScrollableLeftMargin() {
		if (_comp instanceof GenericTable) {
			return ((GenericTable)_comp).getRowHeader();
		} else {
			return null;
		}
	}
	
	public Component getScrollableTopMargin() {
		if (_comp instanceof GenericTable) {
			return ((GenericTable)_comp).getTableHeader();
		} else {
			return null;
		}
	}

	
	public  void refresh() {
		// For table styles, buildTable reuses _table with a fresh model, so any earlier model's
		// rows and columns are dropped.
		if (_style==ViewerStyle.TABLE || _style==ViewerStyle.VTABLE) {
			_comp = buildTable();
		} else if (_style==ViewerStyle.CODE) {
			((BasicEditorPane)_comp).setEditable(true);
			try {
				// The editor is made editable only around this text load, so it stays read-only
				// for the user.
				final CConnection con = CConnections.getInstance().getConnection(_conName, false);
				if (con != null) {
					String out = con.executeQuery(new URI(_uriString), new JSONNodeHandler<String>() {

						@Override
						protected String build(JSONNode jsonItem) throws IOException {
							// Expects the top-level object to hold an "items" array. Two items
							// with ddl "A" and "B" give the text "A\nB\n".
							JSONArray invalidItems = (JSONArray) JSONUtils.getValue((JSONObject) jsonItem, "items");
							StringBuilder bld = new StringBuilder();
							for (JSONValue invItem : invalidItems.values()) {
								JSONObject obj = (JSONObject) invItem.value();
								bld.append(JSONUtils.getValue(obj, "ddl"));
								bld.append("\n");
							}
							return bld.toString();
						}
					});
					((BasicEditorPane)_comp).setText(out);
				}
			} catch (CConnectionException e) {
				Logger.warn(BasicCloudEditor.class,e.getMessage());
				// The cause is preferred so that the dialog shows the underlying error rather than
				// the wrapper.
				Throwable t = e.getCause();
				if (t==null) t = e;
				Runnable showAlert = new ExceptionDialogRunnable(
						DatabaseNavigatorResources
						.getString("CONNECTION_FILTER_CONNECT_ERROR"),
						t);
				// Swing components must be touched on the event dispatch thread, so the dialog
				// runs directly there or is queued to it otherwise.
				if (SwingUtilities.isEventDispatchThread()) {
					showAlert.run();
				} else {
					try {
						SwingUtilities.invokeLater(showAlert);
					} catch (Exception e1) {
						// do nothing
					}
				}
			} catch (URISyntaxException e) {
				// A malformed URI is only logged, and the editor keeps its earlier text.
				Logger.warn(BasicCloudEditor.class,e.getMessage());
			}
			((BasicEditorPane)_comp).setEditable(false);
		}
	}
	
	private JComponent buildTable() {
		try {
			// Returning false for every cell keeps the table read-only; a double click shows the
			// value in a dialog instead.
			_model = new DefaultTableModel() {
				private static final long serialVersionUID = 1L;
				@Override
				public boolean isCellEditable(int row, int colum) {
						return false;
				}
			};
			if (_table == null) {
				_table = new GenericTable(_model);
			} else {
				_table.setModel(_model);
			}		
			if (dblClick==null) {
				dblClick = new MouseAdapter() {
					@Override
	                public void mouseClicked(MouseEvent me) {
						if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
		                    popupCurrentCell(me.getPoint());
		                }
	                }
				};
				_table.addMouseListener(dblClick);
			}
			final CConnection con = CConnections.getInstance().getConnection(_conName, false);
			if (con != null) {
				List<Row> rows = con.executeQuery(URIFactory.newURI(_uriString), new JSONHandler<List<Row>>() {

					@Override
					protected List<Row> build(Iterator<JSONEvent> i) throws IOException {
						List<Row> rows = new ArrayList<Row>();
						JSONEvent event = null;
						// Only one top-level object is accepted; a second START_OBJECT at this
						// level throws, wrapped in an IOException.
						boolean first = true;
						outer:
						while (i.hasNext()) {
							event = i.next();
							switch(event.type()) {
							case START_OBJECT:
								if (first) {
									first = false;
								} else {
									throw new IOException(new IllegalStateException("Invalid JSON document"));
								}
								break;
							case PROPERTY_NAME:
								Pair<String,Object> vPair;
								if ("items".equals(event.propertyName())) {
									//it's the event rows
									i.next();
									while (i.hasNext()) {
										try {
											event = i.next();
										} catch (Exception e) {
											return rows;
										}
										switch(event.type()) {
										// Each element object is consumed here, so the row readers
										// begin at its first property and return after its
										// END_OBJECT.
										case START_OBJECT:
											if (_style==ViewerStyle.VTABLE) {
												List<Row> vrows = getVerticalRowsFromArray(i);
												for (Row vr:vrows) {
													rows.add(vr);
												}
											} else {
												Row row = getRowFromArray(i);
												rows.add(row);
											}
											break;
										case PROPERTY_NAME:
											// A property met at the array level is read and
											// discarded, which keeps the stream position
											// consistent.
											vPair = getJSONValue(i, event);
											break;
										case END_ARRAY:
											// end of items, keep reading the enclosing object
											continue outer;
										default:
											break;
										}
									}
								} else {
									// The values of all other top-level properties are consumed
									// and dropped, with nested values skipped as a whole.
									getJSONValue(i, event);
								}
								break;
							case END_OBJECT:
								return rows;
							}
						}
						return rows;
					}
				});
				// With no rows, the fresh model keeps zero columns and the table shows empty.
				if ((rows.size()) > 0){
					// Columns are the union of the names in first-seen order. Rows {ID,NAME} and
					// {ID,AGE} give the columns ID, NAME, AGE, and the second row becomes
					// [id,"",age].
					ArrayList<String> allCols = new ArrayList<String>();
					for (Row r:rows) {
						for (Column c : r.getColumns()) {
							if (!allCols.contains(c.getName())) {
								//keep order
								allCols.add(c.getName());
								_model.addColumn(c.getName());
							}
						}
					}
					for (Row r:rows) {
						_model.addRow(r.getData(allCols));
					}
					_model.fireTableDataChanged();
				}
			}

		} catch (CConnectionException e) {
			Logger.warn(BasicCloudEditor.class,e.getMessage());
			Throwable t = e.getCause();
			if (t==null) t = e;
			Runnable showAlert = new ExceptionDialogRunnable(
					DatabaseNavigatorResources
					.getString("CONNECTION_FILTER_CONNECT_ERROR"),
					t);
			if (SwingUtilities.isEventDispatchThread()) {
				showAlert.run();
			} else {
				try {
					SwingUtilities.invokeLater(showAlert);
				} catch (Exception e1) {
					// do nothing
				}
			}
		}
		// These settings are applied even when the query failed or no connection was found.
		_table.setColumnSelectorAvailable(false);
		_table.setColumnSelectionAllowed(false);
		_table.setAutoResizeMode(GenericTable.AUTO_RESIZE_ALL_COLUMNS);
		return _table;
	}
	
	private void popupCurrentCell(Point point) {
    	// rowAtPoint and columnAtPoint return -1 outside any cell, and such clicks are ignored.
    	int row = _table.rowAtPoint(point);
    	int col = _table.columnAtPoint(point);
    	if (row < 0 || col < 0) {
    		return;
    	}
    	Object thisValue = _table.getValueAt(row,col);
    	String thisColumn = _table.getColumnName(col);
    	JTextArea comp = new JTextArea();
    	comp.setText(thisValue==null? "":thisValue.toString());
    	comp.setEditable(false);
    	JScrollPane sp = new JScrollPane(comp);
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.add(sp, BorderLayout.CENTER);
    	// The dialog is titled with the column name and shows the value's full text, or empty text
    	// for null, in a scrollable read-only area.
    	JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(_table,panel, null, thisColumn, 2);
    	dialog.setMinimumSize(new Dimension(300, 120));
    	WizardLauncher.runDialog(dialog);
	}

	private void buildUI(){
		// Repeated getUI or getDisplayUI calls reuse the component built first. For CODE, the
		// editor stays empty until refresh is called.
		if (_comp != null) return;
		if (_style==ViewerStyle.TABLE || _style==ViewerStyle.VTABLE) {
			_comp = buildTable();
		} else if (_style == ViewerStyle.CODE) {
			_comp = EditorFactory.createIdeEditorPane();
			((BasicEditorPane)_comp).setText("");
			((BasicEditorPane)_comp).setDocument(new BasicDocument("foo.plsql"));
			final LineGutterPlugin sqlGutter = new LineGutterPlugin();
			// Plugin for syntax highlight editor documents
			HighlightEditorPlugin plugin = new HighlightEditorPlugin();
			((BasicEditorPane)_comp).installPlugin(sqlGutter);
			((BasicEditorPane)_comp).installPlugin(plugin);
			((BasicEditorPane)_comp).setText("");
			((BasicEditorPane)_comp).setEditable(false);
			((BasicEditorPane)_comp).setBackground(Color.WHITE);
			((JScrollPane)getScrollableUI()).setRowHeaderView(sqlGutter);
			// A one-item context menu that toggles the global "show-line-numbers" editor property
			// each time it is chosen.
			final JPopupMenu _gridCtxMenu = new JPopupMenu(Messages.getString("DisplayCodeEditor.3")); //$NON-NLS-1$
			final JMenuItem item = new JMenuItem(Messages.getString("DisplayCodeEditor.4")); //$NON-NLS-1$
			_gridCtxMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					EditorProperties properties = EditorProperties.getProperties();
					properties.putBooleanProperty("show-line-numbers", !properties
									.getBooleanProperty("show-line-numbers"));
				}
			});
			// A click on any gutter line opens the menu at the click position.
			sqlGutter.addGutterClickListener(new GutterClickListener() {
				public void lineClicked(Gutter gutter, int line, MouseEvent e) {
		        	gutter.hashCode();
		            _gridCtxMenu.show(sqlGutter, e.getX(), e.getY());
				}
			});
			((JScrollPane)getScrollableUI()).getRowHeader().addMouseListener(new MouseAdapter() {
			      @Override
			      public void mousePressed(MouseEvent e) {
			          int modifiers = e.getModifiers();
			          if ((modifiers & MouseEvent.BUTTON2_MASK) != 0 || (modifiers & MouseEvent.BUTTON3_MASK) != 0) {
			            _gridCtxMenu.show(sqlGutter, e.getX(), e.getY());
			          }
			      }
			});
		}
	}

}
