/*
 * Gives a tree table's column header a context menu to hide a column or relabel it, and saves each
 * choice at once. When the popup opens, the pointer position over the header is recorded. The menu
 * actions later turn that saved point into a view column, map it to the model index, and use the
 * model's column name as the key for the saved settings.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import oracle.dbtools.worksheet.Messages;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;

public class HeaderPopup extends MouseAdapter {

    
    public JTreeTable                    tbl;
    AutotraceTreeModel mdl;
    JTableHeader   hdr;

    public HeaderPopup(JTreeTable tbl, AutotraceTreeModel treeModel) {
        super();
        this.tbl = tbl;
        this.mdl = treeModel;
        this.hdr = tbl.getTableHeader();
    }

    /**
     * The popup trigger is checked on press, click and release because platforms differ on which
     * of these events carries it.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        checkPopup(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        checkPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        checkPopup(e);
    }
    
    Point mousePos = null;
    
    private void checkPopup( MouseEvent e ) {
        if( e.isPopupTrigger() ) {
    		// The position is saved now because the menu action runs later, when the pointer is
    		// over the menu and no longer over the header.
    		mousePos = hdr.getMousePosition();
            getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
 private JPopupMenu getPopupMenu() {
    	// A new menu with new listeners is built for every popup.
    	JPopupMenu menu = new JPopupMenu();
    	                 
     	final JMenuItem m0 = new JMenuItem(Messages.getString("AutotracePanel.RemoveColumn"), OracleIcons.getIcon("delete.png")); // Remove column 
        menu.add(m0);
        m0.addActionListener(new ActionListener() {                

			@Override
			public void actionPerformed(ActionEvent e) {
            	int viewCol = hdr.columnAtPoint(mousePos);//when scrolling	
            	if (viewCol < 0) {
            		return;
            	}
            	// The model index and model column name are used because the view index shifts
            	// once columns are removed or moved.
            	int col = tbl.convertColumnIndexToModel(viewCol);
            	String colName = mdl.getColumnName(col,false);//when scrolling
            	
              	//remove from hdr
            	TableColumn tc = tbl.getColumnModel().getColumn(viewCol);
           	 	// Only the view's column model loses the column and the tree model keeps it. The
           	 	// hidden state is saved by name in the explain or the autotrace options, depending
           	 	// on the model's source.
           	 	tbl.getColumnModel().removeColumn(tc);
            	tbl.repaint();

            	oracle.dbtools.raptor.SerializedData sd = oracle.dbtools.raptor.SerializedData.getInstance();
            	if(mdl.src.isExplainPlan) {
                    sd.explainOptions.put(colName, false);
            	} else {
                    sd.autotraceOptions.put(colName, false);
            	}
            	oracle.dbtools.raptor.SerializedData.write();//immediate
			}
        	
        });

 final JMenuItem mRename = new JMenuItem(Messages.getString("AutotracePanel.RenameColumn")); //rename column //$NON-NLS-1$
 
	     menu.add(mRename);
     mRename.addActionListener(new ActionListener() {                

			@Override
			public void actionPerformed(ActionEvent e) {
            	int viewCol = hdr.columnAtPoint(mousePos);//when scrolling	
            	if (viewCol < 0) {
            		return;
            	}
            	int col = tbl.convertColumnIndexToModel(viewCol);
            	String colname = mdl.getColumnName(col, false);//when scrolling
            	
              	Object response = JOptionPane.showInputDialog(
            			  null,
            			  Messages.getString("AutotracePanel.NewColAlias"),//new column name //$NON-NLS-1$
            			  Messages.getString("AutotracePanel.RenameDlgTitle") + " " + colname,//Rename column //$NON-NLS-1$ //$NON-NLS-2$
            			  JOptionPane.PLAIN_MESSAGE,
            			  null,
            			  null,
            			  null);   
              	// A cancelled dialog returns null and changes nothing. The alias is keyed by the
              	// model's column name, so a later rename replaces an earlier one. The unqualified
              	// SerializedData here is this package's class, not the raptor one used for
              	// removal.
              	if(response != null) {
              		//force rename
                	SerializedData sd = SerializedData.getInstance();
              		sd.columnNames.put(colname, response.toString());//place in map
              		SerializedData.write();
              		
                 	TableColumn tc = tbl.getColumnModel().getColumn(viewCol);

                 	tc.setHeaderValue(response.toString());
                 	tbl.getTableHeader().repaint();
              	}
			}
     	});

        return menu;
    }
 
}
