/*
 * Builds the form for publishing a SQL query as a REST GET handler, with fields for module name,
 * URI prefix, URI template, pagination size and the SQL text. The constructor first indexes the
 * given modules into lookup maps (createLists) and then builds the components, layout and
 * listeners (createPanel). The listeners keep a bold example URI in step with the typed prefix and
 * template, and refill the template choices whenever an existing module is picked. validInfo
 * collects error text that getErrorMessage joins, while getValues, isNewModule, isAddPublished and
 * isNewTemplate read the current field values.
 */
package oracle.dbtools.rest.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.utils.RestTemplatePattern;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class RestPublishPanel extends JPanel {
	/**
	 * Bounds for the pagination spin box; DEFAULT_PAGINATION_SIZE is both the spin box's start
	 * value and the module-level pagination set in getValues.
	 */
	private static final int MIN_SIZE = 0;
	private static final int MAX_SIZE = 10000;
	private static final int DEFAULT_PAGINATION_SIZE = 25;

	/**
	 * Module name to module; the keys fill the module combo and decide whether a typed name counts
	 * as an existing module.
	 */
	private Map<String, RestModule> _lookupModules;
	/**
	 * URI prefix to owning module name; validInfo looks keys up in the "/name/" form it builds
	 * from the typed prefix, to reject a prefix held by another module.
	 */
	private Map<String, String> _existingUriPrefixes;
	/**
	 * Module name to the URI patterns of its templates that have no GET handler yet; these are
	 * offered in the template combo and make isNewTemplate return false.
	 */
	private Map<String, List<String>> _modAvailTemplates;
	/**
	 * Module name to the URI patterns of its templates that already have a GET handler; validInfo
	 * refuses these patterns.
	 */
	private Map<String, List<String>> _modExcludeTemplates;
	/**
	 * Bind values keyed by bind name, read only to build the query-string part of the example URI.
	 */
	private Map<String, ?> _bindMap;

	private BasicEditorPane _queryEditor;
	private JComboBox<String> _moduleNameCB;
	private JComboBox<String> _uriPatternCB;
	private JTextField _uriPrefix;
	private JTextField _uriPattern;
	private NumericSpinBox _pagination;
	private JLabel _modURIExample;
	/**
	 * Messages from the latest validInfo run; it stays null until validInfo or setErrorMessage
	 * first runs.
	 */
	private List<String> _errMsg;
	/**
	 * Lower-cased schema, put into the placeholder host text when no base URI is configured.
	 */
	private String _schema;
	private String _origSql;

	/**
	 * Hold only the last result of isNewModule and isNewTemplate; each call recomputes them.
	 */
	private boolean _newModule;
	private boolean _newTemplate;

	/**
	 * createLists must run before createPanel, because initializeComponents fills the module combo
	 * from _lookupModules.
	 */
	public RestPublishPanel(List<RestModule> modList, String schema, String sql, Map<String, ?> bindVar,
			List<?> inList) {
		_bindMap = bindVar;
		// A null schema leaves _schema null, which makes createPanel use the schema-less host
		// placeholder.
		if (schema != null) {
			_schema = schema.toLowerCase();
		}
		_origSql = sql;
		createLists(modList);
		createPanel();
	}

	/**
	 * Sorts each template by whether it has a GET handler, e.g. module "hr" with "emp/" (GET) and
	 * "dept/" (POST only) gives exclude {hr=[emp/]} and avail {hr=[dept/]}. A module with no
	 * templates still gets its prefix and lookup entries. For duplicate module names the later
	 * module replaces the lookup entry while patterns pile into the same lists; for a duplicate
	 * prefix the later name wins.
	 */
	private void createLists(List<RestModule> modList) {
		_modAvailTemplates = new HashMap<String, List<String>>();
		_modExcludeTemplates = new HashMap<String, List<String>>();
		_existingUriPrefixes = new HashMap<String, String>();
		_lookupModules = new LinkedHashMap<String, RestModule>();
		if (modList != null) {
			Iterator<RestModule> it = modList.iterator();
			while (it.hasNext()) {
				RestModule module = it.next();
				String moduleName = module.getName();
				List<RestTemplate> templates = module.getTemplates();

				if (templates != null && templates.size() > 0) {
					Iterator<RestTemplate> tempIterator = templates.iterator();
					while (tempIterator.hasNext()) {
						RestTemplate template = tempIterator.next();
						// A template whose handler map is null counts as having no GET handler and
						// so stays available.
						if (template.getResourceHandlers() != null && template.getResourceHandlers()
								.containsKey(RestResourceHandler.HTTP_METHOD_TYPE.GET)) {
							// Get-or-create the module's list, then put it back so a newly created
							// list is stored.
							List<String> uriPatterns = _modExcludeTemplates.get(moduleName);
							if (uriPatterns == null) {
								uriPatterns = new ArrayList<String>();
							}
							uriPatterns.add(template.getURIPattern());
							_modExcludeTemplates.put(moduleName, uriPatterns);
						} else {
							List<String> uriPat = _modAvailTemplates.get(moduleName);
							if (uriPat == null) {
								uriPat = new ArrayList<String>();
							}
							uriPat.add(template.getURIPattern());
							_modAvailTemplates.put(moduleName, uriPat);
						}
					}
				}
				_existingUriPrefixes.put(module.getURIPrefix(), moduleName);
				_lookupModules.put(moduleName, module);
			}
		}
	}

	private void initializeComponents() {
		if (_lookupModules == null || _lookupModules.isEmpty()) {
			_moduleNameCB = new JComboBox<>();
		} else {
			// Names are sorted alphabetically for display, whatever order the modules came in.
			ArrayList<String> modList = new ArrayList<String>(_lookupModules.keySet());
			Collections.sort(modList);
			String[] modArray = modList.toArray(new String[modList.size()]);
			_moduleNameCB = new JComboBox<String>(modArray);
		}
		// Editable so a new module name can be typed; the blank selection keeps any existing
		// module from being preselected.
		_moduleNameCB.setEditable(true);
		_moduleNameCB.setSelectedItem("");
		
		_uriPrefix = new JTextField();

		// Starts empty; updateSelection fills it once an existing module is chosen.
		_uriPatternCB = new JComboBox<>();
		_uriPatternCB.setEditable(true);
		// Replaced in addListeners by the combo's own editor text field.
		_uriPattern = new JTextField();
		_uriPattern.setText("");

		_modURIExample = new JLabel();
		Font f = _modURIExample.getFont();
		// ORs BOLD into the current style, so any italic is kept.
		_modURIExample.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		_pagination = new NumericSpinBox(MIN_SIZE, MAX_SIZE);
		_pagination.setValue(DEFAULT_PAGINATION_SIZE);

		_queryEditor = EditorFactory.createIdeEditorPane();

		_queryEditor.setDocument(new BasicDocument("foo.plsql"));
		_queryEditor.installPlugin(new LineGutterPlugin());
		_queryEditor.installPlugin(new LineHighlightPlugin());
		_queryEditor.installPlugin(new HighlightEditorPlugin());
		// Resets the editor to its computed preferred size, which the scroll pane copies in
		// createPanel.
		_queryEditor.setPreferredSize(null);
		_queryEditor.setText(_origSql);

		_moduleNameCB.requestFocusInWindow();
	}

	/**
	 * Extract the bind values from existing SQL and return the GET syntax. e.g.
	 * ?foo=1&bar=bar
	 *
	 * @return The bind values in GET url format.
	 */
	private String getQueryString(Map<String, ?> bindMap) {
		// Returns "" when there is no SQL or no bind values. Otherwise it walks the bind names in
		// SQL order, keeps only those present in the map, and joins name=value pairs with "&",
		// e.g. binds :dept and :name with map {dept=10} give "?dept=10". Values are appended as
		// text without encoding.
		if (RestUtils.nullOrEmpty(_origSql) || bindMap == null || bindMap.isEmpty()) {
			return "";
		}
		List<String> bindList = (List<String>) (List) DBUtil.getBindNames(_origSql, false);
		StringBuilder builder = new StringBuilder();
		Iterator<String> bindIterator = bindList.iterator();
		while (bindIterator.hasNext()) {
			String name = bindIterator.next();
			if (bindMap.containsKey(name)) {
				Object value = bindMap.get(name);
				String stringValue = getStringBindValue(value);
				if (builder.length() > 0) {
					builder.append("&");
				}
				builder.append(name).append("=").append(stringValue);
			}
		}
		// If no SQL bind had a value, no "?" is added and the result is "".
		if (builder.length() > 0) {
			builder.insert(0, "?");
			return builder.toString();
		}
		return "";
	}

	private String getStringBindValue(Object obj) {
		// A null value shows as the literal NULL; anything else uses its toString.
		return obj != null ? (obj instanceof String ? (String) obj : obj.toString()) : "NULL";
	}

	/**
	 * For a known module, its prefix is shown and locked because it belongs to that module, and
	 * only templates without a GET handler are offered. For an unknown name the prefix is cleared
	 * and unlocked so a new prefix can be typed. Changing the template combo also fires its action
	 * listener, which refreshes the example as well.
	 */
	private void updateSelection(String selectedModule) {
		if (_lookupModules.containsKey(selectedModule)) {
			RestModule atm = _lookupModules.get(selectedModule);
			String prefixStr = atm.getURIPrefix();
			_uriPrefix.setText(prefixStr);
			_uriPrefix.setEnabled(false);
			_uriPatternCB.removeAllItems();
			if (_modAvailTemplates.containsKey(selectedModule)) {
				Iterator<String> it = _modAvailTemplates.get(selectedModule).iterator();
				while (it.hasNext()) {
					_uriPatternCB.addItem(it.next());
				}
			}
			// Leaves the template blank so the user must pick or type one.
			_uriPatternCB.setSelectedItem("");
			_uriPatternCB.requestFocusInWindow();
		} else {
			_uriPrefix.setText("");
			_uriPrefix.setEnabled(true);
			_uriPatternCB.setSelectedItem("");
			_uriPatternCB.removeAllItems();
			_uriPrefix.requestFocusInWindow();
		}
		updateURIExample();
	}

	/**
	 * Nests GridBag panels: a module row, a titled URI box (prefix, template and example row), a
	 * pagination row and a titled SQL editor box, all stacked in bodyPanel.
	 */
	private void createPanel() {
		initializeComponents();

		setLayout(new GridBagLayout());

		String hostport = "";
		int lastIdx;

		JLabel modNameLbl = new JLabel();
		JLabel uriPrefixLbl = new JLabel();
		JLabel uriPatternLbl = new JLabel();
		JLabel paginationLbl = new JLabel();
		JLabel uriExampleLbl = new JLabel(RestArb.getString("URI_EXAMPLE_LABEL"));
		JLabel hostPortLbl = new JLabel();

		JLabel queryStringLbl = new JLabel();

		// Computed once here, so later edits to the SQL do not change the shown query string.
		queryStringLbl.setText(getQueryString(_bindMap));

		ResourceUtils.resLabel(modNameLbl, _moduleNameCB, RestArb.getString("MODULE_NAME"));
		ResourceUtils.resLabel(uriPrefixLbl, _uriPrefix, RestArb.getString("URI_PREFIX"));
		ResourceUtils.resLabel(uriPatternLbl, _uriPatternCB, RestArb.getString("URI_TEMPLATE"));
		// Sets the mnemonic after resLabel so the template label uses P.
		uriPatternLbl.setDisplayedMnemonic('P');
		ResourceUtils.resLabel(paginationLbl, _pagination, RestArb.getString("PAGINATION_SIZE"));

		URI baseURI = RestUtils.getBaseURI();
		if (baseURI != null) {
			hostport = baseURI.toString();
			hostport = hostport.substring(0, hostport.length() - 1);
		} else {
			if (_schema != null) {
				hostport = RestArb.format("HTTP_EXAMPLE_HOST_PORT2", _schema);
			} else {
				hostport = RestArb.getString("HTTP_EXAMPLE_HOST_PORT");
			}
		}
		// The host label, the example label and the query-string label sit in adjacent columns so
		// together they read as one full URL.
		ResourceUtils.resLabel(hostPortLbl, _modURIExample, hostport);

		// lastIdx is a per-panel row counter reset before each panel; panels using ++lastIdx start
		// at row 1.
		lastIdx = 0;
		JPanel modNamePanel = new JPanel(new GridBagLayout());
		modNamePanel.add(modNameLbl, new GridBagConstraints(0, lastIdx, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		modNamePanel.add(_moduleNameCB, new GridBagConstraints(1, lastIdx, 1, 1, 1.0, 0.5,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 8), 0, 0));
		LayoutControl.GBC.addVSpring(modNamePanel, lastIdx + 1);

		lastIdx = 0;
		JPanel uriExamplePanel = new JPanel(new GridBagLayout());
		uriExamplePanel.add(uriExampleLbl, new GridBagConstraints(0, ++lastIdx, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 8, 6, 6), 0, 0));
		uriExamplePanel.add(hostPortLbl, new GridBagConstraints(1, lastIdx, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 0, 6, 0), 0, 0));
		uriExamplePanel.add(_modURIExample, new GridBagConstraints(2, lastIdx, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 0), 0, 0));
		uriExamplePanel.add(queryStringLbl, new GridBagConstraints(3, lastIdx, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 8), 0, 0));
		// A horizontal spring after the fourth column keeps the example row packed to the left.
		LayoutControl.GBC.addHSpring(uriExamplePanel, 4);
		LayoutControl.GBC.addVSpring(uriExamplePanel, lastIdx + 1);

		lastIdx = 0;
		JPanel uriInfoPanel = new JPanel(new GridBagLayout());
		uriInfoPanel.add(uriPrefixLbl, new GridBagConstraints(0, lastIdx, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(8, 8, 0, 6), 0, 0));
		uriInfoPanel.add(_uriPrefix, new GridBagConstraints(1, lastIdx, 2, 1, 0.5, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));
		uriInfoPanel.add(uriPatternLbl, new GridBagConstraints(0, ++lastIdx, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 8, 5, 6), 0, 0));
		uriInfoPanel.add(_uriPatternCB, new GridBagConstraints(1, lastIdx, 2, 1, 0.5, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 4, 8), 0, 0));
		uriInfoPanel.add(uriExamplePanel, new GridBagConstraints(0, ++lastIdx, 3, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 0, 6), 0, 0));
		LayoutControl.GBC.addVSpring(uriInfoPanel, lastIdx + 1);
		UIUtils.makeTitledBorder(uriInfoPanel, RestArb.getString("URI_TITLE"));

		lastIdx = 0;
		JPanel pagePanel = new JPanel(new GridBagLayout());
		pagePanel.add(paginationLbl, new GridBagConstraints(0, ++lastIdx, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 8, 0, 6), 0, 0));
		pagePanel.add(_pagination, new GridBagConstraints(1, lastIdx, 1, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		LayoutControl.GBC.addVSpring(pagePanel, lastIdx + 1);

		// Both scrollbars are always shown, and the scroll pane takes the editor's preferred size.
		JScrollPane queryEditorScroller =
				new JScrollPane(_queryEditor, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		queryEditorScroller.setPreferredSize(_queryEditor.getPreferredSize());
		queryEditorScroller.setSize(queryEditorScroller.getPreferredSize());
		lastIdx = 0;
		JPanel bindingPanel = new JPanel(new GridBagLayout());
		bindingPanel.add(queryEditorScroller, new GridBagConstraints(0, ++lastIdx, 1, 4, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 4, 4, 4), 0, 0));
		LayoutControl.GBC.addVSpring(bindingPanel, lastIdx + 1);
		UIUtils.makeTitledBorder(bindingPanel, RestArb.getString("SQL_TITLE_BORDER"));

		lastIdx = 0;
		JPanel bodyPanel = new JPanel(new GridBagLayout());
		bodyPanel.add(modNamePanel, new GridBagConstraints(0, lastIdx, 2, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 8), 0, 0));
		bodyPanel.add(uriInfoPanel, new GridBagConstraints(0, ++lastIdx, 2, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 0, 8), 0, 0));
		bodyPanel.add(pagePanel, new GridBagConstraints(0, ++lastIdx, 2, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 0, 8), 0, 0));
		bodyPanel.add(bindingPanel, new GridBagConstraints(0, ++lastIdx, 2, 6, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(4, 8, 0, 8), 0, 0));

		// bodyPanel is this panel's only child and takes all the extra space.
		this.add(bodyPanel, new GridBagConstraints(0, ++lastIdx, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		addListeners();
	}

	/**
	 * Passing null makes the example read the template from the combo's selected item.
	 */
	private void updateURIExample() {
		updateURIExample(null);
	}

	/**
	 * Puts a leading "/" on the prefix and adds "/" before the template only when neither side
	 * already supplies it: "hr/" and "emp/:id" give "/hr/emp/:id", "hr" and "emp" give "/hr/emp",
	 * and an empty prefix with "emp" gives "/emp".
	 */
	private void updateURIExample(String patString) {
		String prefixStr = _uriPrefix.getText();
		if (prefixStr != null && !prefixStr.isEmpty() && !prefixStr.startsWith("/")) {
			prefixStr = "/" + prefixStr;
		}
		if (prefixStr == null) {
			prefixStr = "";
		}
		String patternStr = "";
		// The key listener passes the editor text because an editable combo's selected item only
		// updates when the edit is committed.
		if (patString != null) {
			patternStr = patString;
		} else {
			patternStr = (String) _uriPatternCB.getSelectedItem();
		}
		if (patternStr != null && !patternStr.isEmpty() && !prefixStr.endsWith("/") && !patternStr.startsWith("/")) {
			patternStr = "/" + patternStr;
		}
		if (patternStr == null) {
			patternStr = "";
		}
		String example = prefixStr + patternStr;
		_modURIExample.setText(example);
	}

	/**
	 * True only when the pattern is one of the module's templates that already have a GET handler;
	 * an unknown module gives false.
	 */
	private boolean isExcludeURIPattern(String name, String pattern) {
		List<String> patterns = _modExcludeTemplates.get(name);
		if (patterns != null && patterns.contains(pattern)) {
			return true;
		}
		return false;
	}

	public void addListeners() {
		// Registered after initializeComponents set the blank selections, so those setup changes
		// do not trigger updateSelection.
		_moduleNameCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The name is trimmed, so surrounding spaces never create a separate module name.
				String name = ((String) ((JComboBox<?>) e.getSource()).getSelectedItem()).trim();
				updateSelection(name);
			}
		});
		_uriPatternCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateURIExample();
			}
		});
		// Uses keyReleased so the field's text already includes the key just typed.
		_uriPrefix.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
			}

			@Override
			public void keyReleased(KeyEvent event) {
				updateURIExample();
			}
		});
		// Swaps the placeholder field for the combo's editor text field, so removeListeners later
		// strips listeners from the field that actually got them.
		_uriPattern = ((JTextField) _uriPatternCB.getEditor().getEditorComponent());
		_uriPattern.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
			}

			@Override
			public void keyReleased(KeyEvent event) {
				updateURIExample(_uriPattern.getText());
			}
		});
	}

	/**
	 * Removes every key listener on the component, not only the ones this class added.
	 */
	private void removeKeyListeners(JComponent comp) {
		if (comp != null) {
			KeyListener[] listeners = comp.getKeyListeners();
			for (int x = 0; x < listeners.length; x++) {
				comp.removeKeyListener(listeners[x]);
			}
		}
	}

	/**
	 * Undoes addListeners: it removes all action listeners from both combos and all key listeners
	 * from the module combo, the prefix field and the template editor field.
	 */
	public void removeListeners() {
		if (_moduleNameCB != null) {
			removeKeyListeners(_moduleNameCB);
			ActionListener[] listeners = _moduleNameCB.getActionListeners();
			for (int x = 0; x < listeners.length; x++) {
				_moduleNameCB.removeActionListener(listeners[x]);
			}
		}
		removeKeyListeners(_uriPrefix);
		if (_uriPatternCB != null) {
			removeKeyListeners(_uriPattern);
			ActionListener[] listeners = _uriPatternCB.getActionListeners();
			for (int x = 0; x < listeners.length; x++) {
				_uriPatternCB.removeActionListener(listeners[x]);
			}
		}
	}

	/**
	 * Checks every field and collects all messages rather than stopping at the first, then focuses
	 * the first failing field in the order module, prefix, template, SQL. It returns true only
	 * when no message was added.
	 */
	public boolean validInfo() {
		if (_errMsg == null) {
			_errMsg = new ArrayList<String>();
		} else {
			_errMsg.clear();
		}

		boolean modNameErr = false;
		boolean uriPrefixErr = false;
		boolean patternErr = false;
		boolean sqlErr = false;

		String modName = ((String) _moduleNameCB.getSelectedItem()).trim();
		String uriPrefix = _uriPrefix.getText();

		if (RestUtils.emptyValue(modName)) {
			setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_MODULE_NAME")));
			modNameErr = true;
		}

		if (RestUtils.emptyValue(uriPrefix)) {
			setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_URI_PREFIX")));
			uriPrefixErr = true;
		} else {
			// Normalizes to "/name/" form before the lookup, e.g. "hr", "/hr" and "//hr//" all
			// become "/hr/"; a lone "/" stays as is.
			String tempPrefix = uriPrefix;
			if (!uriPrefix.equals("/")) {
				tempPrefix = tempPrefix.replaceAll("^/+", "");
				tempPrefix = tempPrefix.replaceAll("/+$", "");
				tempPrefix = "/" + tempPrefix + "/";
			}

			if (_existingUriPrefixes.containsKey(tempPrefix)) {
				String name = _existingUriPrefixes.get(tempPrefix);
				// A prefix already held by the same module is allowed, since publishing may add to
				// that module.
				if (!modName.equals(name)) {
					setErrorMessage(RestArb.format("VALUE_ALREADY_EXIST_MODULE", uriPrefix, name));
					uriPrefixErr = true;
				}
			}
		}

		try {
			// Only parses the prefix for syntax; the parsed URI is not kept. An empty prefix
			// parses, so it yields only the required-value message.
			URI u = new URI(uriPrefix);
		} catch (URISyntaxException e) {
			setErrorMessage(RestArb.format("URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_PREFIX")));
			uriPrefixErr = true;
		}

		// Only one template message is reported: GET conflicts are checked first, then brace-style
		// templates are validated, and anything else must parse as a route pattern. Only the
		// conflict check trims the pattern.
		String uriPattern = (String) _uriPatternCB.getSelectedItem();
		if (RestUtils.emptyValue(uriPattern)) {
			setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_URI_PATTERN")));
			patternErr = true;
		} else if (isExcludeURIPattern(modName, uriPattern.trim())) {
			setErrorMessage(RestArb.format("TEMPLATE_GET_HANDLER_EXISTS", uriPattern));
			patternErr = true;
		} else if (RestTemplatePattern.isURITemplatePattern(uriPattern)) {
			if (!RestTemplatePattern.isValidURITemplate(uriPattern)) {
				setErrorMessage(RestArb.format("URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_TEMPLATE")));
				patternErr = true;
			}
		} else {
			try {
				RestTemplatePattern.getRoutePattern(uriPattern);
			} catch (Exception e) {
				setErrorMessage(RestArb.format("TEMPLATE_URI_SYNTAX_ERROR", uriPattern, e.getMessage()));
				patternErr = true;
			}
		}
		String sql = _queryEditor.getText();
		if (RestUtils.emptyValue(sql)) {
			setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_SQL")));
			sqlErr = true;
		}
		if (_errMsg.size() > 0) {
			if (modNameErr) {
				_moduleNameCB.requestFocusInWindow();
			} else if (uriPrefixErr) {
				_uriPrefix.requestFocusInWindow();
			} else if (patternErr) {
				_uriPatternCB.requestFocusInWindow();
			} else if (sqlErr) {
				_queryEditor.requestFocusInWindow();
			}
		}
		return (_errMsg.size() == 0);
	}

	// Construct the RestModule to be published
	public RestModule getValues() {
		// The module's pagination is always the default 25, while the handler gets the spin box
		// value; name, prefix and template are trimmed but the SQL is taken as typed.
		RestModule module = new RestModule();
		// Name
		module.setName(((String) _moduleNameCB.getSelectedItem()).trim());
		// Prefix
		module.setURIPrefix(_uriPrefix.getText().trim());
		// Pagination Size
		module.setPaginationSize((long) DEFAULT_PAGINATION_SIZE);
		// Published
		module.setPublished(true);

		RestTemplate template = new RestTemplate();
		template.setURIPattern(((String) _uriPatternCB.getSelectedItem()).trim());

		RestResourceHandler handler = new RestResourceHandler();
		handler.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.GET);
		handler.setSourceType("json/collection");
		handler.setSQL(_queryEditor.getText());
		handler.setPaginationSize(_pagination.getIntValue());

		// The module ends up with exactly one template holding one GET handler.
		module.addTemplate(template);

		template.addResourceHandler(RestResourceHandler.HTTP_METHOD_TYPE.GET, handler);

		return module;
	}

	public boolean isNewModule() {
		_newModule = false;
		String modName = ((String) _moduleNameCB.getSelectedItem()).trim();
		// An exact, case-sensitive match on the trimmed name against the loaded modules.
		if (!_lookupModules.containsKey(modName)) {
			_newModule = true;
		}
		return _newModule;
	}

	/*
	 * Indicates whether the selected module already exists but is not yet published.
	 */
	public boolean isAddPublished() {
		boolean flag = false;
		String modName = ((String) _moduleNameCB.getSelectedItem()).trim();
		// A name not among the loaded modules gives false.
		if (_lookupModules.containsKey(modName) && !_lookupModules.get(modName).isPublished()) {
			flag = true;
		}
		return flag;
	}

	public boolean isNewTemplate() {
		// False only when the pattern is among the module's templates without a GET handler;
		// patterns that already have a GET handler are refused earlier by validInfo.
		_newTemplate = true;
		String modName = ((String) _moduleNameCB.getSelectedItem()).trim();
		String pattern = ((String) _uriPatternCB.getSelectedItem()).trim();
		List<String> templates = _modAvailTemplates.get(modName);
		if (templates != null) {
			if (templates.contains(pattern)) {
				_newTemplate = false;
			}
		}
		return _newTemplate;
	}

	public String getErrorMessage() {
		// Each message is followed by a newline, the last one included.
		StringBuffer str = new StringBuffer();
		Iterator<String> it = _errMsg.iterator();
		while (it.hasNext()) {
			str.append(it.next()).append("\n");
		}
		return str.toString();
	}

	private void setErrorMessage(String msg) {
		// Creates the list if needed, so it works even before validInfo has run.
		if (_errMsg == null) {
			_errMsg = new ArrayList<String>();
		}
		_errMsg.add(msg);
	}
}
