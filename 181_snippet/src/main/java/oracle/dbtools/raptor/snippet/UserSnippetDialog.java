/*
 * Lists the user's own snippets in an editable four-column table (name, description, category,
 * code) with add, edit and delete actions. On OK, the whole table is written back through
 * SnippetController.saveSnippets, and only if something changed. The table starts from the
 * controller's current snippets. Each action and every direct cell write sets the shared changed
 * flag, and the confirm listener reads that flag.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.TablePanel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.help.HelpSystem;

public class UserSnippetDialog {
    /**
     * Set by edit, add, delete and any cell write through the model; reset at the start of each
     * show, and decides whether OK saves.
     */
    boolean changed = false;
    private JTable _table;

    public void show() {
        changed = false;
        ActionListener editListener =
            new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int selectedRow = _table.getSelectedRow();
                        // Columns are read in the order 0, 3, 1, 2 to match the argument order the
                        // Snippet constructor takes here, the same order tableToSnippets uses.
                        Snippet snippet =
                            SnippetDialog.editSnippet(new Snippet((String)_table.getValueAt(selectedRow, 0),
                                                                  (String)_table.getValueAt(selectedRow, 3),
                                                                  (String)_table.getValueAt(selectedRow, 1),
                                                                  (String)_table.getValueAt(selectedRow, 2)));
                        // editSnippet returning null leaves the row untouched and the flag
                        // unchanged.
                        if (snippet != null) {
                            _table.setValueAt(snippet.getName(), selectedRow, 0);
                            _table.setValueAt(snippet.getDescription(), selectedRow, 1);
                            _table.setValueAt(snippet.getCategory(), selectedRow, 2);
                            _table.setValueAt(snippet.getCode(), selectedRow, 3);
                            ((DefaultTableModel)_table.getModel()).fireTableDataChanged();
                            changed = true;
                        }
                    }
                };
        ActionListener addListener =
            new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int mindex = _table.getRowCount();
                        // A snippet with all four values null serves as the blank starting form
                        // for a new entry.
                        Snippet snippet = SnippetDialog.editSnippet(new Snippet(null, null, null, null));
                        if (snippet != null) {
                            ((DefaultTableModel)_table.getModel()).addRow(new Object[] {snippet.getName(),snippet.getDescription(),snippet.getCategory(),snippet.getCode()});
                            ((DefaultTableModel)_table.getModel()).fireTableDataChanged();
                            changed = true;
                        }
                    }
                };
        ActionListener deleteListener =
            new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int selectedRow = _table.getSelectedRow();
                        // A click on delete with no row selected is ignored.
                        if (selectedRow < 0) {
                            return;
                        }
                        ((DefaultTableModel)_table.getModel()).removeRow(selectedRow);
                        ((DefaultTableModel)_table.getModel()).fireTableDataChanged();
                        changed = true;
                    }
                };
        TablePanel panel =
            new TablePanel(TablePanel.ADD | TablePanel.DELETE | TablePanel.EDIT, editListener, addListener,
                           deleteListener);
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_editsnippet_html");
        _table = panel.getTable();
        // The model is replaced so that every cell is editable and every write through setValueAt,
        // including the edit action's, marks the table changed.
        _table.setModel(new DefaultTableModel() {
                            public boolean isCellEditable(int rowIndex, int colIndex) {
                                return true;
                            }

                            public void setValueAt(Object aValue, int rowIndex, int colIndex) {
                                super.setValueAt(aValue, rowIndex, colIndex);
                                changed = true;
                            }
                        });
        DefaultTableModel dModel = (DefaultTableModel)_table.getModel();
        // The four column headers must be added before any rows, so that each row's four values
        // fill these columns.
        dModel.addColumn(Messages.getString("UserSnippetDialog.1")); //$NON-NLS-1$
        dModel.addColumn(Messages.getString("UserSnippetDialog.2")); //$NON-NLS-1$
        dModel.addColumn(Messages.getString("UserSnippetDialog.3")); //$NON-NLS-1$
        dModel.addColumn(Messages.getString("UserSnippetDialog.4")); //$NON-NLS-1$

        // addRow does not go through setValueAt, so seeding the table leaves changed false.
        for (Snippet snippet : SnippetController.getInstance().getSnippets()) {
            dModel.addRow(new Object[] {snippet.getName(),snippet.getDescription(),snippet.getCategory(),snippet.getCode()});
        }


        UIUtils.showPanelAsDialog(panel, Messages.getString("UserSnippetDialog.5"), //$NON-NLS-1$
                                  new ActionListener() {
                                  public void actionPerformed(ActionEvent e) {
                                      // Saving needs both a non-cancelled dialog and a change; the
                                      // dialog closes either way.
                                      if(!((JEWTDialog)e.getSource()).isCancelled()) {
                                       if (changed) {
                                           SnippetController.saveSnippets(tableToSnippets());
                                       }
                                      }
                                      ((JEWTDialog)e.getSource()).closeDialog(true);
                                      
                                  }
                              });
    }

    /**
     * Builds one Snippet per row in table order, so saved snippets keep the order shown, including
     * added rows at the end.
     */
    private ArrayList<Snippet> tableToSnippets() {
        ArrayList<Snippet> ret = new ArrayList<Snippet>();
        for (int i=0; i<_table.getRowCount();i++) {
            ret.add(new Snippet((String)_table.getValueAt(i,0),  (String)_table.getValueAt(i,3),   (String)_table.getValueAt(i,1),   (String)_table.getValueAt(i,2)));
        }
       
        return ret;
    }
}
