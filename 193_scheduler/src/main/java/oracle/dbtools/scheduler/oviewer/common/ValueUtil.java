package oracle.dbtools.scheduler.oviewer.common;

import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import oracle.dbtools.scheduler.oviewer.DateTimeEditPopupPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalEditPanel;

/**
 * use centralised method of getting values of a component
 * 
 * include support for ValuedComponent
 * see VSpinnerNullNumberModel for examples of supporting null
 *
 */
public class ValueUtil {
	/**
	 * Holds only static helpers.
	 */
	public ValueUtil() {
	}
	
	/**
	 * get the value from a component, it can be any of our customised
	 * readers, or a normal swing component
	 * 
	 * @param component component to get value from
	 * 
	 * @return
	 * 		value
	 */
	public static Object getValue(JComponent component) {
		// Custom ValuedComponent is checked first, so its own value rules win over the Swing type
		// checks below.
		if (component instanceof ValuedComponent) {
			return ((ValuedComponent)component).getVValue();
		} else if (component instanceof JTextField) {
			return ((JTextField)component).getText();
		} else if (component instanceof JComboBox<?>) {
			Object value = ((JComboBox<?>)component).getSelectedItem();
			if (value != null) {
				// The "NULL" text placed by the renderers reads back as a real null.
				if (value.equals("NULL")) {
					value = null;
				}
			}
			return value;
		} else if (component instanceof JSpinner) {
			JSpinner spinner = (JSpinner)component;
			
			try {
				// Commits any typed text first. If the text does not parse, the editor is reset to
				// the last valid value, or the spinner is set to 0 for other editors.
				spinner.commitEdit();
			} catch (ParseException e) {
				JComponent ed = spinner.getEditor();
				if (ed instanceof JSpinner.DefaultEditor) {
					((JSpinner.DefaultEditor)ed).getTextField().setValue(spinner.getValue());
				} else {					
					spinner.setValue(Integer.valueOf(0));
				}
			}
		
			return spinner.getValue();
		} else if (component instanceof DateTimeEditPopupPanel) {
			return ((DateTimeEditPopupPanel)component).getTimestampStr();
		} else if (component instanceof RepeatIntervalEditPanel) {
			return ((RepeatIntervalEditPanel)component).getRepeatInterval();
		} else {
			// Component types not listed here yield null.
			return null;
		}

	}
	
	
	// TODO - refactor with other renderers
	public static JComponent getListBox(Object value, boolean editable, String... data) {
		// Same as the list helper in ChainStepCellRenderer: the value is upper-cased to match
		// entries.
		JComboBox<String> comboBox = new JComboBox<String>(data);
		if (value != null) {
			comboBox.setSelectedItem(value.toString().toUpperCase());
		}

		
		comboBox.setEditable(editable);
		return comboBox;
	}

	// TODO - refactor with other renderers
	public static JComponent getBoolean(Object value, boolean editable) {
		// Null leaves TRUE selected. Any string other than "true" (ignoring case) selects FALSE.
		JComboBox<Object> comboBox = new JComboBox<Object>(new Object[]{Boolean.TRUE, Boolean.FALSE});
		if (value != null) {
			if (value instanceof Boolean) {
				comboBox.setSelectedItem(value);
			} else {
				comboBox.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
			}
		}

		
		comboBox.setEditable(editable);
		return comboBox;
	}

	
}
