package oracle.dbtools.rdfgraph.ui.actions;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookupImpl;

/**
 * Generic long action dialog class for RDF Graph UI actions implements some
 * framework methods in AbstractLongActionDialog and defines some others to
 * allow the dialog content to be customized.
 */
public abstract class LongActionDialog extends AbstractLongActionDialog {
	private LongActionDialogTab _propertiesTab;
	private List<LongActionDialogTab> _additionalTabs;
	private HashMap<String, LongActionDialogTab> _additionalTabMap;

	/**
	 * Interface defining parameter value lookup method
	 */
	public interface Lookup extends ActionValuesLookup {
	}

	/**
	 * Default implementation of Lookup interface
	 */
	static class LookupImpl extends ActionValuesLookupImpl implements Lookup {
		/***
		 * Pass through constructor
		 * 
		 * @param controls
		 *            list of ActionControl subclass instances representing the
		 *            UI
		 */
		LookupImpl(List<ActionControl> controls) {
			super(controls);
		}
	}

	public class Values extends ActionValues<Lookup> implements Lookup {
		/***
		 * Build control list and pass through constructor
		 * 
		 * @param controls
		 *            list of ActionControl subclass instances representing the
		 *            UI
		 */
		public Values(List<ActionControl> controls) {
			// The lookup reads straight from the supplied controls, so no other tab's values are
			// reachable through this instance.
			_lookup = new LookupImpl(controls);
		}

		/***
		 * Default parameterless constructor
		 */
		Values() {
			// Relies on createEditPane having run; before it _propertiesTab is null and this
			// throws.
			_lookup = _propertiesTab.getLookup();
			// _additionalTabs is set only by createAdditionalPanes, so additional tab values
			// appear only after that call.
			if (_additionalTabs != null) {
				Lookup lookup;
				for (LongActionDialogTab tab : _additionalTabs) {
					lookup = tab.getLookup();
					// Tabs sharing a name overwrite each other here; the last one in list order
					// wins.
					_tabLookupMap.put(tab.getName(), lookup);
				}
			}
		}
	}

	/**
	 * Subclass of LongActionDialogTab
	 */
	private class PropertiesTab extends LongActionDialogTab {
		/**
		 * Constructor
		 */
		PropertiesTab() {
			// The properties tab has a null name, so it is never a key in the additional tab maps.
			super(null, defaultEditPaneTabTitle());
		}

		/**
		 * Subclass data input and button panel control(s).
		 * 
		 * @param conn
		 *            Connection to be used when querying for default UI
		 *            component values, if any, else may be ignored
		 */
		@Override
		public List<ActionControl> createControls(Connection conn) {
			// Delegates to the enclosing dialog so subclasses supply controls without subclassing
			// a tab.
			return LongActionDialog.this.createControls(conn);
		}
	}

	/**
	 * Getter method for properties tab
	 * 
	 * @return properties tab
	 */
	public LongActionDialogTab getPropertiesTab() {
		return _propertiesTab;
	}

	/**
	 * Getter method for additional tab by name
	 * 
	 * @return additional tab with the given name
	 */
	public LongActionDialogTab getAdditionalTab(String tabName) {
		// Throws NullPointerException if createAdditionalPanes has not run or returned null, since
		// the map is created there.
		return _additionalTabMap.get(tabName);
	}

	/**
	 * Subclass data input and button panel control(s).
	 * 
	 * @param conn
	 *            Connection to be used when querying for default UI component
	 *            values, if any, else may be ignored
	 */
	protected abstract List<ActionControl> createControls(Connection conn);

	/**
	 * Subclass list of additional tabs. Return null for single pane dialog.
	 * 
	 * @return List of tab definitions (null indicates no additional tabs)
	 */
	protected List<LongActionDialogTab> createAdditionalTabs() {
		return null;
	}

	/**
	 * Subclass specific: Get PL/SQL block to be submitted with parameter values
	 * fetched from UI
	 * 
	 * @param values
	 *            Values fetched from UI
	 * @return returns the PL/SQL block to be submitted
	 */
	protected abstract String getScript(Values values);

	/**
	 * Build and return the values fetched from the UI
	 * 
	 * @return the UI values
	 */
	protected Values getValues() {
		// Built fresh on every call, so each read reflects the current UI state.
		return new Values();
	}

	/***
	 * Get PL/SQL block script to be submitted for background execution. Override
	 * fetching UI component(s) values from the UI
	 * 
	 * @return returns the PL/SQL block to be submitted
	 */
	@Override
	protected String getScript() {
		return getScript(getValues());
	}

	/**
	 * Get edit tab title
	 * 
	 * @return title
	 */
	@Override
	protected String getEditPaneTitle() {
		// Null until createEditPane has created the properties tab.
		return _propertiesTab.getTitle();
	}

	/**
	 * Add the data input and button panel control UI(s) to the panel. Call
	 * <code>createEditPaneTab</code> to update the base method's
	 * <code>createControls</code> implementation to instead build the UI(s) using
	 * the subclass specialization
	 * 
	 * @param conn
	 *            Connection to be used when querying for default UI component
	 *            values, if any, else may be ignored
	 * @return the UI panel of the properties tab
	 */
	@Override
	protected JComponent createEditPane(Connection conn) {
		JComponent component;

		// The tab must be assigned before initialize, because Values and getEditPaneTitle read
		// _propertiesTab.
		_propertiesTab = createEditPaneTab();
		_propertiesTab.initialize(conn);
		component = _propertiesTab.getComponent();
		return component;
	}

	/**
	 * Create the edit pane tab. This is a template method used to allow subclass
	 * specialization.
	 * 
	 * @return a new LongActionDialogTab instance
	 */
	protected LongActionDialogTab createEditPaneTab() {
		// return a new LongActionDialogTab instance
		return new PropertiesTab();
	}

	/**
	 * Pass through convenience method providing default edit pane tab title
	 * 
	 * @return localized title
	 */
	protected String defaultEditPaneTabTitle() {
		return UiResources.getString("PROPERTIES_TAB");
	}

	/**
	 * Override to return the value of the specified UI parameter.
	 * 
	 * @param param
	 *            parameter name
	 * @return requested parameter value
	 */
	@Override
	protected String getScriptProcessorParameter(String param) {
		// Builds a whole new Values object per parameter, reading every tab each time.
		return getValues().get(param);
	}

	/**
	 * Override to add the corresponding set of additional UI panel(s) to the panel.
	 * 
	 * @param conn
	 *            Connection to be used when querying for default UI component
	 *            values, if any, else may be ignored
	 * @return Array of UI panels that hold the tab UI(s) having two or more tabs,
	 *         else null for single pane dialog
	 */
	@Override
	protected JComponent[] createAdditionalPanes(Connection conn) {
		// Also stores the list so getAdditionalPaneTitles and Values see the same tabs; titles
		// come back in this pane order.
		List<LongActionDialogTab> tabs = _additionalTabs = createAdditionalTabs();
		JComponent[] panes = null;
		List<JComponent> panesList = null;
		JComponent component;

		if (tabs != null) {
			_additionalTabMap = new HashMap<String, LongActionDialogTab>();
			panesList = new ArrayList<JComponent>();
			for (LongActionDialogTab tab : tabs) {
				// A tab whose createControls returns null yields a null component in the array.
				tab.initialize(conn);
				component = tab.getComponent();
				panesList.add(component);
				_additionalTabMap.put(tab.getName(), tab);
			}
			panes = new JComponent[panesList.size()];
			panesList.toArray(panes);
		}
		return panes;
	}

	/**
	 * Override to return the set of the additional UI panel(s) titles to the panel.
	 * 
	 * @return Array of UI panels titles for additional tabs, else null for single
	 *         pane dialog
	 */
	@Override
	protected String[] getAdditionalPaneTitles() {
		// Returns null until createAdditionalPanes has run.
		List<LongActionDialogTab> tabs = _additionalTabs;
		String[] titles = null;
		List<String> titlesList = null;

		if (tabs != null) {
			titlesList = new ArrayList<String>();
			for (LongActionDialogTab tab : tabs) {
				titlesList.add(tab.getTitle());
			}
			titles = new String[titlesList.size()];
			titlesList.toArray(titles);
		}
		return titles;
	}
}
// eof
