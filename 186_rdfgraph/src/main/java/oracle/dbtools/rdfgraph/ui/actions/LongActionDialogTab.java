package oracle.dbtools.rdfgraph.ui.actions;

import java.sql.Connection;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.JComponentActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;

/**
 * Long action dialog tab definition class for generic framework use.
 */
public abstract class LongActionDialogTab {
	private JComponentActionControl _control;
	private String _name;
	private String _title;

	protected LongActionDialogTab(String name, String title) {
		_name = name;
		_title = title;
	}

	/**
	 * Getter for name
	 * 
	 * @return tab name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Getter for title
	 * 
	 * @return tab title
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Returns the current UI enabled state of the button and input components. True
	 * if set for 'submitApplyDone' mode.
	 * 
	 * @return true if UI is currently setup for Apply button mode.
	 */
	public boolean isUIEnabled() {
		// A tab with no controls reports disabled.
		return _control != null ? _control.isUIEnabled() : false;
	}

	/**
	 * Enable input components. Apply button disabled if supplied enabled state is
	 * false and 'submitApplyDone' mode is set.
	 * 
	 * @param enabled
	 *            enable indicator flag
	 */
	public void enableUI(boolean enabled) {
		if (_control != null) {
			_control.enableUI(enabled);
		}
	}

	/**
	 * Resets the button and input components to idle state following
	 * submitted background processing iteration.
	 */
	public void reset() {
		if (_control != null) {
			_control.reset();
		}
	}

	/**
	 * Sets the editable state of the UI input control(s)
	 * 
	 * @param editable
	 *            - editable state flag
	 */
	public void setEditable(boolean editable) {
		if (_control != null) {
			_control.setEditable(editable);
		}
	}
	
	protected abstract List<ActionControl> createControls(Connection conn);

	/**
	 * Delegates to Utils.getQuery()
	 * 
	 * @param conn
	 *            connection
	 * @param key
	 *            SQL resource key
	 * @return String containing the query
	 */
	protected String getQuery(Connection conn, String key) {
		// Resolves the query relative to the concrete subclass, not to this base class.
		return Utils.getQuery(this.getClass(), conn, key);
	}

	/**
	 * @return _control UI JComponent
	 */
	JComponent getComponent() {
		return _control != null ? _control.getUI() : null;
	}

	/**
	 * @return list containing controls associated with _control. Returns null if
	 *         _control == null.
	 */
	@SuppressWarnings("unchecked")
	public List<ActionControl> getControls() {
		// Returns null before initialize or when createControls returned null.
		return _control != null ? _control.getChildControls() : null;
	}

	/**
	 * @return _control the primary ActionControl associated with tab. A
	 *         JComponentActionControl or null if not set.
	 */
	public ActionControl getControl() {
		return _control;
	}

	/**
	 * Create _control using createControls().
	 * 
	 * @param conn
	 *            connection, may be null
	 */
	protected void initialize(Connection conn) {
		List<ActionControl> controls;

		controls = createControls(conn);
		if (controls != null) {
			// If createControls returns null, _control keeps any earlier value and the tab has no
			// UI.
			_control = new PropertyPanelActionControl(controls);
		}
	}

	/**
	 * @return instance of ActionValuesLookup
	 */
	public LongActionDialog.Lookup getLookup() {
		// With no controls the lookup is built over a null list.
		return new LongActionDialog.LookupImpl(getControls());
	}

	/** 
	 * @param listener
	 *            tab to listen to; ignored
	 */
	public void addListener(LongActionDialogTab listener) {
		//nothing to do here
		
	}
}
// eof
