package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;

/**
 * Panel with a single physical group combo box. It starts empty; nothing here fills it.
 */
public class EditPGPanel extends JPanel
{
	private JLabel                        _pgLabel;          // The label for the physical group combo box
	private JComboBox                     _pgComboBox;          // The physical group combo box

	/**
	 * Package-visible, and set by the owner through setDialog.
	 */
	JEWTDialog                            _dialog;							// The dialog that contains this panel

	public EditPGPanel()
	{
		// Use grid bag layout
		setLayout(new GridBagLayout());

		TTGridRootNode root = TTGridRootNode.getInstance();
		// The return value is discarded, so this call has no effect on the panel.
		root.getGrid(root.getCurrentGrid());

		// Create the physical group combo box
		_pgComboBox = new JComboBox<>();
		_pgComboBox.setName("_pgComboBox");

		// Create the physical group label object
		_pgLabel = new JLabel(Messages.getString("TimesTenGrid.pgLabel"));
		_pgLabel.setName(Messages.getString("TimesTenGrid.pgLabel"));

		// set the labels of each component
		_pgLabel.setLabelFor(_pgComboBox);

		// add components to the panel
		add(_pgLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
		add(_pgComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));

	}
	
	// Get the dialog that contains this panel
	public JEWTDialog getDialog()
	{
		return _dialog;
	}

	// Set the dialog that contains this panel
	public void setDialog(JEWTDialog dialog)
	{
		this._dialog = dialog;
	}
}
