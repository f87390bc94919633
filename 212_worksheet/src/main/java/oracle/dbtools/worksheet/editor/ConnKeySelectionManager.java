/*
 * Gives the combo box type-ahead over the connections' display names. Keys typed less than 500 ms
 * apart build a lowercase pattern, and the search runs from the current selection to the end and
 * then wraps to the top. Each call also records that a key press happened, which the popup handler
 * and ConnComboBox read and reset.
 */
package oracle.dbtools.worksheet.editor;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.raptor.utils.Connections;

public class ConnKeySelectionManager implements JComboBox.KeySelectionManager {
	JComboBox _combobox = null;
	/**
	 * Set on every key and cleared only through resetKeyPress.
	 */
	private boolean _isKeyPress = false;
	private char _lastKey;
	
	String pattern= "";
	/**
	 * The time of the previous key, compared with DELAYTIME in milliseconds to decide whether the
	 * pattern grows or restarts.
	 */
	long lastKeyTime = 0;
	int DELAYTIME = 500; 
	
	public boolean isKeyPress() {
		return _isKeyPress;
	}
	public void resetKeyPress() {
		_isKeyPress = false;;
	}
	public char getLastKey() {
		return _lastKey;
	}
	
	public ConnKeySelectionManager()
	{
		
	}
		
	public ConnKeySelectionManager(JComboBox combobox)
	{
		_combobox = combobox;
	}
	
	
	@Override
	public int selectionForKey(char c, ComboBoxModel comboboxmodel) {
		int i = -1;
		_isKeyPress = true;
		_lastKey = c;
		
		Object sel = comboboxmodel.getSelectedItem();
		if (sel != null)
		{
		  int flag = comboboxmodel.getSize();
		  for (int j = 0; j < flag; j++)
		  {
		    // Finds the selected item by identity, not equals. If nothing matches, i stays -1 and
		    // the search starts at 0.
		    if (sel == comboboxmodel.getElementAt(j))
		    {
		      i = j;
		      break;
		    }
		  }
		}

		long now = System.currentTimeMillis();
		if (now - lastKeyTime < DELAYTIME) 
		  pattern += ("" + c).toLowerCase();
		else
		  pattern = ("" + c).toLowerCase();
		lastKeyTime = now;
		
		
		// search from the current selection when extending the pattern, otherwise from the entry after it
		int start = (pattern.length() > 1 && i >= 0) ? i : i+1;
		int size = comboboxmodel.getSize();
		for (i = start; i < size; ++i)
		{
			String item = (String) comboboxmodel.getElementAt(i);
			
			Object disp = renderCorrectly(item);
			String name = null;
			if(disp!=null)
			{
				name = (disp.toString() == null)? null:disp.toString();
				if (name != null)
					name = name.toLowerCase();
			}
			else
			{
				name = null;
			}
			 
			if (name != null) {
				if (name.length()>0 && name.startsWith(pattern))
					return i;
				// A pattern that starts with "*" also matches any name that contains the rest of
				// the pattern.
				if (pattern.startsWith("*") && pattern.length() > 1 && name.indexOf(pattern.substring(1)) != -1 )
					return i;
			}
		}

		// then wrap around to the beginning
		for (i = 0; i < start; ++i)
		{
			String item = (String) comboboxmodel.getElementAt(i);
			Object disp = renderCorrectly(item);
			String name = null;
			if(disp!=null)
			{
				name = (disp.toString() == null)? null:disp.toString();
				if (name != null)
					name = name.toLowerCase();
			}
			else
			{
				name = null;
			}
			
			if (name != null) {
				if (name.length()>0 && name.startsWith(pattern))
					return i;
				if (pattern.startsWith("*") && pattern.length() > 1 && name.indexOf(pattern.substring(1)) != -1 )
					return i;
			}

			
		}

		
		// didn't find anything
		return -1;
	}
	
	private Object renderCorrectly(String item) {
		return (Connections.getDisplayName(item));
	}

}
