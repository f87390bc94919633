/*
 * Edits the list of child report names belonging to a ChildReportsNode through a single-selection
 * list with Add and Remove buttons below it. Add opens a modal one-page dialog with a name field,
 * then trims the name and checks that it is not empty and not already listed, ignoring case. It
 * then appends the name to the list model and calls the node's addChild. Remove drops the selected
 * entry, moves the selection to a neighbour and calls the node's removeChild. setChildNames fills
 * the list from outside without touching the node, and a selection listener enables Remove only
 * while an entry is selected.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class ReportChildPanel extends JPanel implements ActionListener
{
  /**
   * Backing model of _childNameList. It alone holds the shown names, and the duplicate check in
   * isValidReportName scans it.
   */
  private DefaultListModel _nameModel;
  /**
   * Told about every add and remove made through the buttons. The public name methods and
   * setChildNames change only the list.
   */
  private ChildReportsNode childReportsNode;
  private JButton      _btnAdd;
  private JButton      _btnRemove;
  private JList        _childNameList;
  /**
   * Set by isValidReportName and read by getErrorMessage, so it is meaningful only right after a
   * validation call.
   */
  private String       _errMessage;
  /**
   * Built once by getAddChildPanel and reused by every Add dialog, together with _childName.
   */
  private JPanel       _addChildPanel;
  private JTextField   _childName;
  /**
   * Rebuilt on each Add and used as the parent window of the validation error message.
   */
  private JEWTDialog _childDlg;

  public ReportChildPanel(ChildReportsNode node)
  {
    super();
    this.childReportsNode = node;
    
    init();
  }
  
  private void init()
  {
	this.setLayout(new GridBagLayout());
	  
    _nameModel = new DefaultListModel<String>();
    _childNameList = new JList();
    _childNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _childNameList.setModel(_nameModel);
    _childNameList.setBorder(BorderFactory.createEmptyBorder());
      
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add(_childNameList, null);
    // Row 1 with both weights at 1.0 lets the list take all extra space; the 8-pixel right inset
    // keeps it off the panel edge.
    this.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
    											 GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,8), 0, 0));

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    _btnAdd = new JButton();
    ResourceUtils.resButton(_btnAdd, ReportArb.getString(ReportArb.ADD_CHILD_BTN));
    _btnAdd.addActionListener(this);
    buttonPanel.add(_btnAdd,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    _btnRemove = new JButton();
    ResourceUtils.resButton(_btnRemove, ReportArb.getString(ReportArb.REMOVE_CHILD_BTN));
    _btnRemove.addActionListener(this);
    buttonPanel.add(_btnRemove,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                            GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    
    // Glue in column 2 takes the spare width, so both buttons stay packed at the left.
    buttonPanel.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    this.add(buttonPanel,
             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));

    // Every selection change, including those made by removeChild, addChild and setChildNames,
    // re-evaluates the Remove button.
    _childNameList.addListSelectionListener(new ListSelectionListener()
  		{
			public void valueChanged(ListSelectionEvent e)
			{
				enableDisableButtons();
			}
  		});
  }
  
  private void enableDisableButtons()
  {
    int selectedIndex = _childNameList.getSelectedIndex();
    // -1 means nothing is selected, the only case in which Remove is disabled.
    _btnRemove.setEnabled(selectedIndex != -1);
  }

@Override
public void actionPerformed(ActionEvent e)
{
	Object source = e.getSource();
	if(source == this._btnAdd)
	{
		addChild();
	}
	else if(source == this._btnRemove)
	{
		this.removeChild();
	}		
}

private void removeChild() 
{
    int selectedIndex = _childNameList.getSelectedIndex();
    // The name is read before the element is removed, because afterwards the selection points at
    // another entry or at none.
    String childName = (String)_childNameList.getSelectedValue();
      
    if (selectedIndex != -1)
    {
    	_nameModel.removeElementAt(selectedIndex);
    	      
    	int size = _nameModel.getSize();

    	// Keeps the same position, or steps back at the end. Removing index 2 of 3 leaves size 2,
    	// so index 1 is selected; removing the only entry leaves size 0, giving -1.
    	int indexToSelect = (selectedIndex < size ? selectedIndex : size - 1);
    	_childNameList.setSelectedIndex(indexToSelect);

    	// With -1 nothing can be selected, so Remove is disabled explicitly here.
    	if (indexToSelect == -1)
    	{
    	  _btnRemove.setEnabled(false);
    	}
    	else
    	{
    		_childNameList.ensureIndexIsVisible(indexToSelect);
    	}
    	
    	this.childReportsNode.removeChild(childName);   	
    }	
}

private boolean addChild() 
{
	// Arguments are evaluated left to right, so getAddChildPanel has created _childName before it
	// is passed as the second argument.
	_childDlg =
			OnePageWizardDialogFactory.createJEWTDialog(getAddChildPanel(), _childName,
                                             ReportArb.getString(ReportArb.ADD_CHILD), 3);
    _childDlg.setModal(true);
    _childDlg.pack();
    _childDlg.setMinimumSize(new Dimension(300,200));
    IdeUtil.centerWindow(Ide.getMainWindow(), _childDlg);
    // Blocks until the modal dialog closes; b tells whether the dialog was accepted.
    boolean b = WizardLauncher.runDialog(_childDlg);
    if (b)
    {
       // Trimming makes " Sales " and "Sales" the same name for the duplicate check, and the name
       // is stored without spaces.
       if (_childName.getText() != null)
          _childName.setText(_childName.getText().trim());
      // Validation runs after the dialog has closed. On failure the error is shown and nothing is
      // added, so the user must press Add again.
      if (!isValidReportName(_childName.getText()))
      {
        _childName.requestFocusInWindow();
        MessageDialog.error(_childDlg, getErrorMessage(), ReportArb.getString(ReportArb.ADD_CHILD), "f1_dbPDFSecurityparam_html");
        return false;
      }
      this.addChildReportName(_childName.getText());
      
      // addElement appends, so the new name sits at size - 1; for example, it lands at index 3
      // after adding to a list of three.
      int index = _nameModel.getSize() - 1;

      _childNameList.setSelectedIndex(index);
      _childNameList.ensureIndexIsVisible(index);
      
      this.childReportsNode.addChild(_childName.getText());
    }

    // True only for an accepted and valid name; a rejected name has already returned false.
    return b;	
}

private JPanel getAddChildPanel()
{
	// On later calls the existing panel is reused and only the field is emptied, so the previous
	// name does not reappear.
	if (_addChildPanel != null)
	{
		_childName.setText("");
	}
	else
	{
		_addChildPanel = new JPanel(new GridBagLayout());
		JLabel childNameLabel = new JLabel();
		_childName = new JTextField();
		ResourceUtils.resLabel(childNameLabel, _childName,ReportArb.getString(ReportArb.CHILD_NAME));
		_addChildPanel.add(childNameLabel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,GridBagConstraints.NONE, new Insets(0,0,0,6), 0, 0));
		_addChildPanel.add(_childName,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
	}
		
	return _addChildPanel;
}

private boolean isValidReportName(String text)
{
	_errMessage = null;
	// addChild trims before calling this, so a name made only of spaces is reported as missing.
	if(text == null || text.isEmpty() )
	{
		_errMessage = ReportArb.getString(ReportArb.CHILD_RPT_NAME_MISSING);
	}
	else
	{
		for(int i = 0; i < _nameModel.getSize(); i++ )
		{
			// Case-insensitive: with "Sales" listed, "SALES" is rejected, and the first match ends
			// the scan.
			if(text.equalsIgnoreCase((String)_nameModel.getElementAt(i)))
			{
				this._errMessage = ReportArb.getString(ReportArb.CHILD_RPT_NAME_EXISTS);
				break;
			}
		}
	}
	if(this._errMessage != null)
	{
		return false;
	}
	
	return true;
	
}

public void setChildNames(ArrayList<String> names)
{
	// Replaces the whole list without notifying the node, so it is meant for loading names the
	// node already holds.
	_nameModel.clear();
	for(String name:names)
	{
		_nameModel.addElement(name);
	}
	
	// Selecting the first entry enables Remove; for an empty list, the enableDisableButtons call
	// below disables it.
	if(!_nameModel.isEmpty())
	{
		_childNameList.setSelectedIndex(0);
	}
	
	this.enableDisableButtons();
}

private String getErrorMessage()
{
  return this._errMessage;
}

/**
 * Appends without validation or a node update, so the caller keeps the node in step.
 */
public void addChildReportName(String name)
{
	_nameModel.addElement(name);
}

/**
 * Removes the first element equal to name (case-sensitive) and does nothing if it is absent; the
 * node is not updated.
 */
public void removeChildReportName(String name)
{
	_nameModel.removeElement(name);
}

}
