/*
 * Shows a dialog for choosing a LOB column's size and, for a CLOB column, a BYTE or CHAR unit. The
 * column is read from the model at construction. The size field's verifier accepts only whole
 * numbers from 1 to the column's len. Any other entry restores the previous value and keeps focus
 * in the field. Callers read the results with getLOBSize and getLOBUnit; the dialog does not write
 * to the model.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Dialog;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTJPanel;

class LOBDialog extends JEWTDialog {

	CGCTableColsTableModel tableModel;
	int row;
	/**
	 * Upper bound for the verifier. It is set from col.len after the verifier is installed but
	 * before any input can reach it.
	 */
	long maxLength;
	JFormattedTextField sizeField;
	JComboBox _menu = null;

	LOBDialog(Dialog parent, CGCTableColsTableModel tableModel, int row) {
		super(parent, Messages.getString("CGCTableColsTableModel.LOBDialogTitle"), 3);
		this.tableModel = tableModel;
		this.row = row;

		CGCColInfo col = tableModel.getCol(row);
		TTJPanel panel = new TTJPanel();
		DecimalFormat format = new DecimalFormat("#0");
		NumberFormatter formatter = new NumberFormatter(format);
		sizeField = new JFormattedTextField(formatter);
		sizeField.setInputVerifier(new InputVerifier() {
			@Override
			public boolean shouldYieldFocus(JComponent input) {
				// Returning false keeps focus in the field until a valid value is entered.
				return verify(input);
			}

			@Override
			public boolean verify(JComponent input) {
				if (input instanceof JFormattedTextField) {
					JFormattedTextField ftf = (JFormattedTextField) input;
					Number number = (Number) ftf.getValue();
					// Captured before parsing, so a rejected entry falls back to the last
					// committed value.
					long prevValue = number.intValue();
					JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
					if (formatter != null) {
						String text = ftf.getText();
						try {
							formatter.stringToValue(text);
							// Only positive integers up to the maximum length
							// are accepted.
							long n = Integer.parseInt(text);
							if (n <= 0 || n > maxLength) {
								throw new Exception();
							}
							return true;
						} catch (Exception e) {
							ftf.setValue(prevValue);
							return false;
						}
					}
				}
				return false;
			}
		});

		panel.addRow(Messages.getString("CGCTableColsTableModel.Size"), sizeField);

		if (col.getOraTypeName().equals("CLOB")) {
			String[] menuItems = new String[] { "BYTE", "CHAR" };
			_menu = new JComboBox(menuItems);
			// Selects CHAR when the current type name contains "CHAR)"; otherwise BYTE, at index
			// 0, stays selected.
			if (tableModel.getTTTypeName(row).contains("CHAR)")) {
				_menu.setSelectedIndex(1);
			}
			panel.addRow(Messages.getString("AlterTablePanel.unit"), _menu);
			_menu.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// Opens the list as soon as the combo box gets focus.
					_menu.setPopupVisible(true);
				}
			});
		}

		maxLength = col.len;
		sizeField.setValue(col.getLOBSize());
		setContent(panel);

		setSize(400, 200);
		pack();
		setPreferredSize(panel.getPreferredSize());
	}

	String getLOBUnit() {
		String unit = "";
		if (_menu != null) {
			// The leading space lets a caller append the unit straight after the size, as in 100
			// followed by " CHAR"; the unit is empty for columns other than CLOB.
			unit = " " + _menu.getSelectedItem();
		}
		return unit;
	}

	long getLOBSize() {
		// Returns the last committed value, not text still being typed.
		return ((Number) sizeField.getValue()).intValue();
	}
}
