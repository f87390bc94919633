/*
 * Wraps a JTable in a scroll pane with the given width and a preferred height of 125. Every cell
 * shows its value as an HTML tooltip, and text editors are made read-only. The caller's
 * AbstractUpdatableTableModel supplies the rows. updateProgress hands each new value to the
 * model's update method on the Swing event thread and then scrolls to the last row.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

public class SimpleTablePanel extends JPanel {
  private JTable m_table;

  public SimpleTablePanel(int width, String toolTip, AbstractUpdatableTableModel model) {
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(width, 125));
    final JScrollPane spane = new JScrollPane();
    add(spane, BorderLayout.CENTER);
    spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    spane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    m_table = new JTable(){
        // Uses the default editor for the value's class instead of the column's editor, and makes
        // text editors read-only, so cells can be selected and copied but not changed; a null cell
        // value uses the default editor for Object.
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            Object value = getValueAt(row, column);
            boolean isSelected = isCellSelected(row, column);
            Component comp = getDefaultEditor(value == null ? Object.class : value.getClass()).getTableCellEditorComponent(this, value, isSelected, row, column);
            if (comp instanceof JTextComponent) {
              ((JTextComponent)comp).setEditable(false);
            }
            return comp;
        }
        //Implement table cell tool tips.
        public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int colIndex) {
        	// The tooltip wraps the value in html tags and turns each newline into a line break,
        	// so multi-line text shows on several lines. A null value leaves the component's
        	// tooltip unchanged, and any value that is not an Integer is cast to String.
        	Component comp = super.prepareRenderer(renderer, rowIndex, colIndex);
        	if (comp instanceof JComponent) {
        		if(getValueAt(rowIndex, colIndex) instanceof Integer ){
        			((JComponent) comp).setToolTipText("<html>" + ((Integer)getValueAt(rowIndex, colIndex)).toString().replaceAll("\n", "<br>") + "</html>");
        		}else if( (getValueAt(rowIndex, colIndex) != null)){
        			((JComponent) comp).setToolTipText("<html>" + ((String)getValueAt(rowIndex, colIndex)).replaceAll("\n", "<br>") + "</html>");
        		}
        	}
        	return comp;
         }
    };
	// Left-aligns the header text when the default header renderer is a label.
	TableCellRenderer renderer = m_table.getTableHeader().getDefaultRenderer();
	if (renderer instanceof JLabel) {
	  ((JLabel)renderer).setHorizontalAlignment(JLabel.LEADING);
	}

	model.addTableModelListener(new TableModelListener() {
		public void tableChanged(TableModelEvent event) {
		}
	});
    setToolTipText(toolTip);
    spane.setViewportView(m_table);
    m_table.setModel(model);
  }

  /**
   * Ignores null. Runs the update at once when already on the event thread, otherwise queues it
   * with invokeLater. Any exception from the update or the scrolling is caught and dropped, and
   * scrolling targets column 0 of the last row.
   */
  public void updateProgress(final Object value) {
    if (value != null) {
      Runnable runIt = new Runnable() {
        public void run() {
          try {
            AbstractUpdatableTableModel model = (AbstractUpdatableTableModel)m_table.getModel();
            model.update(value);
            m_table.scrollRectToVisible(m_table.getCellRect(model.getRowCount()-1, 0 , true));
          } catch (Exception e) {
          }
        }
      };
      if (SwingUtilities.isEventDispatchThread()) {
        runIt.run();
      } else {
        SwingUtilities.invokeLater(runIt);
      }
    }
  }

}
