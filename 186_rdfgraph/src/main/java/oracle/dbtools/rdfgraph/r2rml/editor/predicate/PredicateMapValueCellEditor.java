package oracle.dbtools.rdfgraph.r2rml.editor.predicate;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.ColumnHelperUtils;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

/**
 * Cell editor for the predicate value. For the column type it shows a SQL column combo box; for
 * other types it shows a text field whose popup menu inserts column references at the caret.
 */
public class PredicateMapValueCellEditor extends AbstractCellEditor implements TableCellEditor 
{

	private static final long serialVersionUID = 1L;
	
	final int TMAP_TYPE_COL = 1;
	JTextField textEditor;
	Connection connection;
	SqlComboBoxActionControl sqlSelectCol;
	CardLayout cardLayout;
	String editorValue = ""; //$NON-NLS-1$
	String tmtype;
	TriplesMapNode tmap;


	/**
	 * Constructor
	 * @param tmap
	 * @param connection
	 */
	public PredicateMapValueCellEditor(TriplesMapNode tmap, Connection connection)
	{

		super();

		this.connection = connection;
		this.tmap = tmap;
	
	}
	

	/**
	 *  Display appropriate widget for the selected type
	 */
	@Override
	public Component getTableCellEditorComponent( JTable table, 
		                                          Object value,
		                                          boolean isSelected, 
		                                          int row, 
		                                          int column
	                                            )
	{
		
		// The type is read from the same row so that getCellEditorValue later knows which widget
		// to read from.
		tmtype = (String)table.getValueAt( row, TMAP_TYPE_COL);
		editorValue = (String)value;
		
		// The value stored in a template mapping.  
		textEditor = new JTextField((String)value);
		
				
		ActionListener insertListener  = new ActionListener()  
		{
				    
			public void actionPerformed(ActionEvent e)  
			{

				JMenuItem item = (JMenuItem)e.getSource();
				int position = textEditor.getCaretPosition();
				try 
				{
					
					// The column name is inserted in braces, wrapped in escaped double quotes, as
					// a template reference.
					textEditor.getDocument().insertString(position, "{\\\"" + item.getText() + "\\\"}", null); //$NON-NLS-1$ //$NON-NLS-2$
				 
				} 

				catch (BadLocationException exception) 
				{
					
					Logger.getLogger(getClass().getName()).log(Level.SEVERE,exception.getMessage());
	                
	            }
	   			
				
			}
				    
		};
				
		JPopupMenu menu = new JPopupMenu();	
		textEditor.add(menu);					
		textEditor.setComponentPopupMenu(menu);

		
		String sql = ""; //$NON-NLS-1$
		String cleanSource = tmap.getCleanSource();
		String source = ""; //$NON-NLS-1$
		String tableName = ""; //$NON-NLS-1$
		// A source named like "X.Y" is split into a prefix and a table name; with no dot, the
		// whole string is the table name. The prefix is the schema of the lookup below.
		String [] parts = cleanSource.split("\\."); //$NON-NLS-1$
		if ( parts.length > 1 ) {
			source =  parts[0];
			tableName = parts[1];
		}
		if ( parts.length == 1 ) {
			source =  ""; //$NON-NLS-1$
			tableName = parts[0];
		}
		
		
         // For a query source, the column names are taken from the sqlQuery of the logical table,
         // after unescaping it and removing its wrapping quotes. The combo box query returns no
         // rows (1=0), so it is filled by hand from those columns.
         if ( tmap.getSourceType().equalsIgnoreCase(RdfgraphArb.getString("QUERY")))
         {
         	
            String theQuery =
   	             RDFStringUtils.removeWrappingQuotes(
   	                RDFStringUtils.unescapeJavaString(
   	                		
   	                  ((R2RMLStringNode)tmap.getFirstChildByPredicate(
  	                           "<http://www.w3.org/ns/r2rml#logicalTable>"). //$NON-NLS-1$
                       getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")). //$NON-NLS-1$ 
							getValue())); 

            sqlSelectCol = new SqlComboBoxActionControl("sel_col","Col", connection, "select * from dual where 1=0");  //$NON-NLS-1$//$NON-NLS-2$
            sqlSelectCol.enableEditBox();

            List<String> columns = ColumnHelperUtils.getColumnsFromQuery(connection, theQuery);
            for (String col : columns)
            {
               menu.add(col).addActionListener(insertListener);
               sqlSelectCol.getUI().addItem(col);

            }

 
        }
		else 
		{  
            // Quotes in the table name are doubled to keep the literal intact
            sql = "SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '" //$NON-NLS-1$ 
                  + tableName.replace("'", "''") + "' "  //$NON-NLS-1$
                  + (source.isEmpty() ? "and OWNER = SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') " : "and OWNER = :OWNER "); //$NON-NLS-1$ //$NON-NLS-2$
		
			// The lookup matches the table in the schema named by the prefix, else in the current schema.
			Map<String, Object> binds = new HashMap<String, Object>();
			if (!source.isEmpty()) {
				binds.put("OWNER", source); //$NON-NLS-1$
			}
			List<Map> columns = (List<Map>)(List)DBUtil.getInstance(connection).executeReturnList(sql, binds);
			for (Map col : columns)
			{
				menu.add((String)col.get("COLUMN_NAME")).addActionListener(insertListener); //$NON-NLS-1$

			}

			// List of column names used in source selection
			sqlSelectCol = new SqlComboBoxActionControl("sel_col","Col", connection, sql, binds, null);  //$NON-NLS-1$//$NON-NLS-2$
			sqlSelectCol.enableEditBox();
			
            
		}
         
          
        // Set text to column widget or text widget
		if (tmtype.equals(R2RMLArb.getString("COLUMN"))) //$NON-NLS-1$
		{
			// The stored value is quoted, so it is stripped to a bare SQL name to select the
			// matching combo entry.
			sqlSelectCol.getUI().setSelectedItem(RDFStringUtils.stripSQLName(editorValue));
			return  sqlSelectCol.getUI();   // SQL column widget
		}
		else 
		{
			return  textEditor;    // Template widget
		}
	
	    
	}

	@Override
	public Object getCellEditorValue() 
	{
		// A column value is returned wrapped in quotes, with escaped double quotes inside, which
		// is the form stripSQLName undoes when editing starts again.
		if (tmtype.equals(R2RMLArb.getString("COLUMN"))) return "\"\\\"" + (String)sqlSelectCol.getUI().getSelectedItem() + "\\\"\"";
		else return this.textEditor.getText();
		
	}
	
	
	

}
