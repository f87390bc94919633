/*
 * Builds a one-row filter form for the hosts of one grid, with a label, a filter mode chooser and
 * a text field. Pressing Enter in the text field applies the typed text and the chosen mode to
 * every host node of that grid, then closes the hosting dialog. setFilterInfo preloads the form,
 * and setDialog must supply the dialog before the field can fire.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogFilter;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;

public class NodeFilterPanel
  extends JPanel
{
  private JLabel nameLbl;
  private JComboBox<LogFilter.FilterMode> filterTypeCmb;
  private JTextField filterTxt;
  private GridObject _grid;
  private JEWTDialog _dialog;
  private static final long serialVersionUID = 1L;
  
  public NodeFilterPanel(GridObject grid)
  {
    _grid = grid;
    init();
  }
  
  private void init()
  {
    // Runs on the text field's action event. It reads the current text and mode for each host,
    // then calls dispose on the dialog given to setDialog, so that dialog must be set first.
    AbstractAction callback = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        for (HostObject host : _grid.getHosts()) {
          _grid.getGridNode().refreshHostNode(host, NodeFilterPanel.this.getFilterTxt(), NodeFilterPanel.this.getFilterType());
        }
        _dialog.dispose();
      }
    };
    setLayout(new GridBagLayout());
    
    nameLbl = new JLabel(Messages.getString("TimesTen.common.name"));
    nameLbl.setName(Messages.getString("TimesTen.common.name"));
    filterTypeCmb = new JComboBox<>();filterTypeCmb.setName("filterTypeCmb");
    filterTxt = new JTextField();
    filterTxt.setName("filterTxt");
    // Modes are added in enum declaration order, so index 0 is the first constant, which
    // setFilterInfo selects on reset.
    for (LogFilter.FilterMode mode : LogFilter.FilterMode.values()) {
      filterTypeCmb.addItem(mode);
    }
    add(nameLbl, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    add(filterTypeCmb, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // Only the text field has horizontal weight and fill, so it takes any extra width while the
    // label and the combo keep their preferred size.
    add(filterTxt, new GridBagConstraints(2, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    
    filterTxt.addActionListener(callback);
  }
  
  public void setDialog(JEWTDialog dialog)
  {
    _dialog = dialog;
  }
  
  public String getFilterTxt()
  {
    return filterTxt.getText();
  }
  
  /**
   * A null filter resets the form to empty text and the first mode, and the type argument is
   * ignored; otherwise both the text and the mode are applied.
   */
  public void setFilterInfo(String filter, LogFilter.FilterMode type)
  {
    if (filter == null)
    {
      filterTxt.setText("");
      filterTypeCmb.setSelectedIndex(0);
    }
    else
    {
      filterTxt.setText(filter);
      filterTypeCmb.setSelectedItem(type);
    }
  }
  
  public LogFilter.FilterMode getFilterType()
  {
    return (LogFilter.FilterMode)filterTypeCmb.getSelectedItem();
  }
}
