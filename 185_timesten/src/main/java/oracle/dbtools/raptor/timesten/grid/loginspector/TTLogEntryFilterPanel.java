/*
 * Abstract base for one filter row: each panel gets a combo box listing every LogFilter.FilterMode
 * value, a remove button with an icon, and the LogFilter returned by getFilterObjectInstance.
 * Subclasses supply filterPanelName and implement addFilterToLatest, while callers read the chosen
 * mode and wire up the remove button themselves.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.javatools.icons.OracleIcons;

public abstract class TTLogEntryFilterPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	protected String filterPanelName;
	protected JButton removeThisFilter;
	protected JComboBox<LogFilter.FilterMode> filterConditionCmb;
	protected LogFilter filter = LogFilter.getFilterObjectInstance();
	private JEWTDialog _dialog;
	
	public TTLogEntryFilterPanel() {
		filterConditionCmb = new JComboBox<LogFilter.FilterMode>(LogFilter.FilterMode.values());
		filterConditionCmb.setName("filterConditionCmb");
		removeThisFilter = new JButton(OracleIcons.getIcon("delete.png"));
		removeThisFilter.setName("removeThisFilter");
	}
	
	public String getFilterPanelName() {
		return filterPanelName;
	}

	public void setDialog(JEWTDialog _dialog) {
		this._dialog = _dialog;
	}

	protected abstract boolean addFilterToLatest(); 
	
	public JButton getRemoveThisFilterButton() {
		return removeThisFilter;
	}
	
	public LogFilter.FilterMode getSelectedMode() {
		// The cast holds because the combo is filled only with FilterMode values.
		return (LogFilter.FilterMode)filterConditionCmb.getSelectedItem();
	}
}
