/* Stand-in for the IDE platform's file list panel: a message above a list of files (with check
   boxes when the list is a checked one). */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.ide.Ide;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;

/**
 * Shows the label above a scrolling list of the model's items; in a checked list each row draws as
 * a check box and a newly selected row flips its check. Closing showDialog's box also answers 1.
 */
public class SelectFilesPanel extends JPanel {
  private final CheckBoxListModel model;

  public SelectFilesPanel(CheckBoxListModel model, boolean checkedList, String title, String label) {
    super(new BorderLayout(0, 6));
    this.model = model;
    JTextArea text = new JTextArea(label);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    add(text, BorderLayout.NORTH);
    JList<Object> list = new JList<>(model);
    if (checkedList) {
      list.setCellRenderer((l, value, index, selected, focus) -> new JCheckBox(String.valueOf(value), model.isChecked(index)));
      list.addListSelectionListener(e -> {
        if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
          model.setChecked(list.getSelectedIndex(), !model.isChecked(list.getSelectedIndex()));
        }
      });
    }
    JScrollPane sp = new JScrollPane(list);
    sp.setPreferredSize(new Dimension(420, 120));
    add(sp, BorderLayout.CENTER);
  }

  public CheckBoxListModel getModel() {
    return model;
  }

  /** Asks a yes/no question over the list; 0 for yes, 1 for no. */
  public static int showDialog(String title, String label, String description, CheckBoxListModel model, boolean checkedList,
      int defaultOption) {
    SelectFilesPanel panel = new SelectFilesPanel(model, checkedList, title, label);
    int ans = JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.YES_NO_OPTION);
    return ans == JOptionPane.YES_OPTION ? 0 : 1;
  }
}
