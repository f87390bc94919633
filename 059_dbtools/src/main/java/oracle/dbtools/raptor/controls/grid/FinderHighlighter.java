/*
 * Shows a floating palette over a RaptorGridTable that either moves the table selection to the
 * next or previous cell matching a search term, or registers coloured highlight parameters on the
 * table. The static showDialog keeps one palette per table in a map. The private constructor lays
 * out rows on a shared GridBagConstraints and wires a search listener that dispatches to search or
 * highlight depending on the selected radio button. Closing the palette, or adding or removing a
 * table column, runs cleanup, which drops non-persistent highlights, copies option states into
 * static fields for the next palette, and unregisters this one. Persistent highlights stay on the
 * table and are listed with controls to recolour, enable or delete them.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.chooser.color.ColorChoice;
import oracle.ide.Ide;
import oracle.ide.controls.SmallSquareButton;
import oracle.ide.help.HelpSystem;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.Header;
import oracle.javatools.ui.HeaderPanel;
import oracle.javatools.ui.TransparentPanel;
import oracle.javatools.ui.ghost.ComponentConverter;
import oracle.javatools.ui.ghost.GhostPalette;
import oracle.javatools.ui.ghost.UIConstants;
import oracle.javatools.ui.search.SearchCategory;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class FinderHighlighter extends GhostPalette implements AncestorListener {
	
	/**
	 * Maps each table to its open palette so showDialog reuses it; cleanup removes the entry, so a
	 * later showDialog for that table builds a fresh palette.
	 */
	static private HashMap<RaptorGridTable, FinderHighlighter> _instances = new HashMap<RaptorGridTable, FinderHighlighter>();
	private RaptorGridTable _table;
	private JPanel _mainPanel = new JPanel(new GridBagLayout());
	private SearchField _searchField;
	private final JPanel _optionsPanel = new TransparentPanel();
	private JRadioButton _searchButton = new JRadioButton(Messages.getString("FinderHighlighter.0")); //$NON-NLS-1$
	private JRadioButton _highlightButton = new JRadioButton(Messages.getString("FinderHighlighter.1")); //$NON-NLS-1$
	private JCheckBox _wholeWord = new JCheckBox(Messages.getString("FinderHighlighter.2")); //$NON-NLS-1$
	private JCheckBox _startsWith = new JCheckBox(Messages.getString("FinderHighlighter.3")); //$NON-NLS-1$
	private JCheckBox _ignoreCase = new JCheckBox(Messages.getString("FinderHighlighter.4")); //$NON-NLS-1$
	private JCheckBox _wrap = new JCheckBox(Messages.getString("FinderHighlighter.5")); //$NON-NLS-1$
	private ColorChoice _highlightColor = new ColorChoice();
	private JLabel _colourLabel = new JLabel("     " + Messages.getString("FinderHighlighter.12"));
	private JCheckBox _highlightSave = new JCheckBox(Messages.getString("FinderHighlighter.6")); //$NON-NLS-1$
	private JPanel _currentHighlights = new TransparentPanel();
	private JCheckBox _showRows = new JCheckBox(Messages.getString("FinderHighlighter.7")); //$NON-NLS-1$
	private JLabel _status = new JLabel();
	/**
	 * Shared by the add* layout methods, each of which advances gridy, so the constructor's call
	 * order fixes the row order: field, search types, options, highlights, status.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * Highlights added through this palette only; cleanup uses it to remove the non-persistent
	 * ones from the table. Persistent highlights from earlier palettes are not in it.
	 */
	private List<RaptorGridSearchParameter> _highlights = new ArrayList<RaptorGridSearchParameter>();
	/**
	 * The _last* statics are written in cleanup and read while building the next palette, so
	 * option choices carry over between palettes for every table.
	 */
	private static String _lastSearchTerm = null;
	private static boolean _lastSearchCheckboxSelected = true; // default to show but not highlight
	private static boolean _lastWrapSelected = false; // default
	private static boolean _lastIgnoeCaseSelected = false; // default
	private static boolean _lastWholeWordSelected = false; // default
	private static boolean _lastPersistSelected = false; // default
	private static boolean _lastShowRows = false; // default
	/**
	 * Once cleanup sets it, getPreferredSize returns it for every later palette, so a resized
	 * palette reopens at that size.
	 */
	private static Dimension _lastSize = null; // default
	/**
	 * Choosing this category leaves the column index null in search and highlight, so no single
	 * column is targeted.
	 */
	private static final SearchCategory ALL_COLUMNS_CATEGORY = new SearchCategory(Messages.getString("FinderHighlighter.8")); //$NON-NLS-1$
	private List<ColumnSearchCategory> _searchCategories = new ArrayList<ColumnSearchCategory>();
	private ColumnModelListener _columnListener = new ColumnModelListener();
	private FHFocusTracker focusTracker;

	private FinderHighlighter(RaptorGridTable table) {
		super(table);
		_table = table;
		setTitle(Messages.getString("FinderHighlighter.9")); //$NON-NLS-1$
		setLayout(new GridBagLayout());
		// addSearchField must run first because it creates _searchField, which addSearchCategories
		// and the listener below use.
		addSearchField();
		addSearchTypes();
		addSearchOptions();
		addExistingHighLights();
		addSearchStatus();
		addSearchCategories();
		add(_mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		_searchField.setAutoFind(false);
		_searchField.setAllowEmptySearch(false);
		_searchField.setStyle(SearchField.Style.FIND);
		_searchField.addSearchListener(new SearchListener() {

			public void searchPerformed(SearchEvent searchEvent) {
				// One of the two radio buttons is always selected, since they share a ButtonGroup
				// and addSearchTypes selects one or the other from the saved flag.
				if(_highlightButton.isSelected())
					highlight(searchEvent);
				else if(_searchButton.isSelected()) {
					search(searchEvent);
				}
			}

			public void searchCategoryChanged(SearchEvent searchEvent) {
			}
		});
		addAncestorListener(this);
		// Added or removed columns would shift the view indexes held by the column categories, so
		// ColumnModelListener runs cleanup on those events.
		_table.getColumnModel().addColumnModelListener(_columnListener); // when columns change let's get out
		HelpSystem.getHelpSystem().registerTopic(this, "f1_gridfindhighlight_html"); //$NON-NLS-1$
	}

	private void addSearchCategories() {
		// Categories are rebuilt from scratch, with the all-columns entry first and preselected.
		_searchField.clearCategories();
		_searchField.addCategory(ALL_COLUMNS_CATEGORY);
		_searchField.setSelectedCategory(ALL_COLUMNS_CATEGORY);
		if(_table.getGridModel() !=null) {
			for(Enumeration<TableColumn> columns=_table.getColumnModel().getColumns();columns.hasMoreElements();) {
				TableColumn tableColumn=columns.nextElement();
				// A model index of -1 has no model column behind it, and a view index of -1 means
				// the column is not in view; both are skipped, as is any index not below
				// getColumnCount, so each category holds an in-range view index when built.
				if(tableColumn.getModelIndex() == -1) {
					continue;
				}
				int viewIndex=_table.convertColumnIndexToView(tableColumn.getModelIndex());
				if(viewIndex != -1) {
					if(viewIndex < _table.getColumnCount()) {
						_searchField.addCategory(new ColumnSearchCategory(_table, viewIndex));
					}
				}
			}
		}
	}

	private void addSearchField() {
		_searchField = new SearchField();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 5, 5);
		// Restores the term from the previous palette and selects all of it, so typing replaces
		// it.
		if (_lastSearchTerm != null) {
			_searchField.clear();
			_searchField.getTextField().setText(_lastSearchTerm);
			_searchField.getTextField().selectAll();
		}
		_mainPanel.add(_searchField, gbc);

	}

	private void addSearchTypes() {
		ButtonGroup bg = new ButtonGroup();
		bg.add(_searchButton);
		bg.add(_highlightButton);
		JPanel searchTypes = new JPanel(new GridBagLayout());
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridy = 0;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.insets = new Insets(2, 0, 2, 5);

		// Both buttons get the same listener because an ItemEvent fires on the button whose state
		// changes. Example: with _lastSearchCheckboxSelected true, setSelected(true) below fires
		// this one and disables the colour, save and row options; with it false the search button
		// stays unselected without an event, and the highlight button's listener enables them.
		_searchButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				_highlightColor.setEnabled(_highlightButton.isSelected());
				_colourLabel.setEnabled(_highlightButton.isSelected());
				_highlightSave.setEnabled(_highlightButton.isSelected());
				_showRows.setEnabled(_highlightButton.isSelected());
			}
		});
		_searchButton.setSelected(_lastSearchCheckboxSelected);
		gbc2.gridx = 0;
		gbc2.weightx = 0;
		gbc2.fill = GridBagConstraints.NONE;
		searchTypes.add(_searchButton, gbc2);
		
		_highlightButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				_colourLabel.setEnabled(_highlightButton.isSelected());
				_highlightColor.setEnabled(_highlightButton.isSelected());
				_highlightSave.setEnabled(_highlightButton.isSelected());
				_showRows.setEnabled(_highlightButton.isSelected());
			}
		});
		_highlightButton.setSelected(! _lastSearchCheckboxSelected);
		gbc2.gridx++;
		gbc2.weightx = 1;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		searchTypes.add(_highlightButton, gbc2);

		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_mainPanel.add(searchTypes, gbc);
	}

	private void addSearchOptions() {
		_optionsPanel.setLayout(new GridBagLayout());

		HeaderPanel pane = new HeaderPanel(_optionsPanel);
		pane.getHeader().setLevel(Header.Level.SUB);
		pane.getHeader().setText(Messages.getString("FinderHighlighter.10")); //$NON-NLS-1$
		pane.getHeader().setExpanded(true);
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.gridheight = 1;
		gbc2.gridwidth = 1;
		gbc2.weightx = 1;
		gbc2.weighty = 0;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.insets = new Insets(2, 0, 0, 0);

		_ignoreCase.setSelected(_lastIgnoeCaseSelected);
		gbc2.gridy = 0;
		gbc2.gridx = 0;
		_optionsPanel.add(_ignoreCase, gbc2);

		oracle.javatools.ui.ghost.ComponentConverter.convertToGhost(_highlightColor, UIConstants.Look.LIGHT);
		_highlightColor.setCustomColorPaneSupported(false);
		_highlightColor.setDefaultAllowed(false);
		_highlightColor.setSelectedColor(Color.CYAN);
		_highlightColor.setToolTipText(Messages.getString("FinderHighlighter.11")); //$NON-NLS-1$
		// The colour chooser's first accessible child is checked for a popup menu; when one is
		// found, FHFocusTracker watches global focus so that focus moving into that popup does not
		// hide the palette.
		Accessible accessibleObj = _highlightColor.getAccessibleContext().getAccessibleChild(0);
		if (accessibleObj instanceof JPopupMenu) {
			JPopupMenu popup = (JPopupMenu) accessibleObj;
			focusTracker = new FHFocusTracker(popup);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusTracker);
		}

		gbc2.gridx++;
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.weightx = .9;
		gbc2.anchor = GridBagConstraints.WEST;
		_optionsPanel.add(_highlightColor, gbc2);
		_optionsPanel.add(_colourLabel, gbc2);

		// Whole word and starts-with are mutually exclusive: selecting either one clears the
		// other.
		_wholeWord.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (_wholeWord.isSelected() && _startsWith.isSelected()) {
					_startsWith.setSelected(false);
				}
			}
		});
		
		_wholeWord.setSelected(_lastWholeWordSelected);
		gbc2.gridy++;
		gbc2.gridx--;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.weightx = 1;
		_optionsPanel.add(_wholeWord, gbc2);

		_highlightSave.setSelected(_lastPersistSelected);
		gbc2.gridx++;
		_optionsPanel.add(_highlightSave, gbc2);

		// The saved wrap state is applied here, but the box is placed two rows down, under
		// starts-with.
		_wrap.setSelected(_lastWrapSelected);
		gbc2.gridy++;
		gbc2.gridx--;
		_optionsPanel.add(_startsWith, gbc2);

		_showRows.setSelected(_lastShowRows);
		gbc2.gridx++;
		_optionsPanel.add(_showRows, gbc2);

		_startsWith.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (_startsWith.isSelected() && _wholeWord.isSelected()) {
					_wholeWord.setSelected(false);
				}
			}
		});
		// Starts-with is not remembered between palettes, so it starts off and wholeWord keeps
		// its saved state. The listener above keeps the two options from both being on.
		_startsWith.setSelected(false);
		gbc2.gridy++;
		gbc2.gridx--;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.weightx = 1;
		_optionsPanel.add(_wrap, gbc2);

		gbc.gridx--;
		gbc.gridy++;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_mainPanel.add(pane, gbc);

	}

	private void addExistingHighLights() {
		_currentHighlights.setLayout(new GridBagLayout());
		// The highlight rows sit in the NORTH of a BorderLayout holder so they stay packed at the
		// top of the scroll pane instead of stretching over its height.
		JPanel scrollHolder = new JPanel(new BorderLayout());
		scrollHolder.add(_currentHighlights, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(scrollHolder);
		addCurrentHighlights();
		HeaderPanel pane = new HeaderPanel(scrollPane);
		ComponentConverter.convertToGhost(scrollPane, UIConstants.Look.LIGHT);
		pane.getHeader().setLevel(Header.Level.SUB);
		pane.getHeader().setText(Messages.getString("FinderHighlighter.13")); //$NON-NLS-1$
		pane.getHeader().setExpanded(true);
		gbc.gridy++;
		gbc.weightx = 1;
		// Weighty 1 gives spare vertical space to the highlight list.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		_mainPanel.add(pane, gbc);
	}

	private void addCurrentHighlights() {
		// Rebuilt on each call from the table's current persistent parameters; gridx 0 with gridy
		// RELATIVE (-1) stacks each row below the previous one, and pack then resizes the palette
		// to fit.
		_currentHighlights.removeAll();
		GridBagConstraints gbc2 = new GridBagConstraints();

		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.gridx = 0;
		gbc2.gridy = -1;
		gbc2.gridwidth = 1;
		gbc2.weightx = 1;
		gbc2.weighty = 0;
		gbc2.insets = new Insets(2, 0, 0, 0);
		for (JPanel highlight : getExistingHighlights()) {
			_currentHighlights.add(highlight, gbc2);
		}
		_currentHighlights.revalidate();
		_currentHighlights.repaint();
		revalidate();
		repaint();
		pack();
	}

	private void addSearchStatus() {
		_status.setOpaque(false);
		gbc.gridy++;
		_mainPanel.add(_status, gbc);
	}

	private void highlight(SearchEvent searchEvent) {
		_status.setText(""); //$NON-NLS-1$
		// Null targets all columns; a column category yields a one-element array holding its view
		// index.
		int[] columnIndex = null;
		SearchCategory category = searchEvent.getSearchCategory(); 
		if (category !=null && category != ALL_COLUMNS_CATEGORY) {
			columnIndex = new int[] { ((ColumnSearchCategory)category).getColumnViewIndex() };
		}
		// Example: highlighting text with the column at view index 2 selected builds a parameter
		// for {2} carrying the current colour, case, word, starts-with, persist and row flags.
		RaptorGridSearchParameter searchParam = new RaptorGridSearchParameter(searchEvent.getSearchText(), columnIndex);
		searchParam.setColor(_highlightColor.getSelectedColor());
		searchParam.setIgnoreCase(_ignoreCase.isSelected());
		searchParam.setWholeWord(_wholeWord.isSelected());
		searchParam.setStartsWith(_startsWith.isSelected());
		searchParam.setPersist(_highlightSave.isSelected());
		searchParam.setHighlightRow(_showRows.isSelected());
		// contains relies on the parameter's equals, so repeating an identical highlight only sets
		// the status message instead of registering it twice.
		if (! _highlights.contains(searchParam)) {
			_table.addHighLightParam(searchParam);
			_highlights.add(searchParam);
			_table.repaint();
			// The list is rebuilt after registration so a persistent parameter appears in it at
			// once.
			addCurrentHighlights();
			int matchCount = searchParam.getMatchCount(_table);
			// More than one match picks one message key; 0 or 1 match use the other.
			if (matchCount > 1) {
				_status.setText(MessageFormat.format(Messages.getString("FinderHighlighter.16"), Integer.valueOf(matchCount))); //$NON-NLS-1$
			} else {
				_status.setText(MessageFormat.format(Messages.getString("FinderHighlighter.15"), Integer.valueOf(matchCount))); //$NON-NLS-1$
			}
			revalidate();
			repaint();
		} else {
			_status.setText(Messages.getString("FinderHighlighter.19")); //$NON-NLS-1$
		}
	}

	// strange logic here - basically has to step thru all the columns in a row before stepping to next row that will contain matches
	private void search(SearchEvent searchEvent) {
		// The search starts one cell past the current selection and scans row by row; the first
		// row starts at the stepped column and later rows at the edge column. Wrapping jumps to
		// the far end of the table, and a row-pass counter stops the scan when no cell matches.
		int r;
		int c;
		int spinsCounter = 0;
		boolean found = false;
		_status.setText(""); //$NON-NLS-1$

		// Without a selection the start is column -1 of row 0, so the forward step below lands on
		// cell (0,0).
		c = _table.getSelectedColumn() == -1 ? -1 : _table.getSelectedColumn();
		r = _table.getSelectedRow() == -1 ? 0 : _table.getSelectedRow();
		
		int[] columnIndex = null;
		SearchCategory category = searchEvent.getSearchCategory(); 
		if (category !=null && category != ALL_COLUMNS_CATEGORY) {
			columnIndex = new int[] { ((ColumnSearchCategory)category).getColumnViewIndex() };
		}
		// No colour, persist or row flags are set because this parameter only tests cells and
		// counts matches.
		RaptorGridSearchParameter searchParam = new RaptorGridSearchParameter(searchEvent.getSearchText(), columnIndex);
		searchParam.setIgnoreCase(_ignoreCase.isSelected());
		searchParam.setWholeWord(_wholeWord.isSelected());
		searchParam.setStartsWith(_startsWith.isSelected());
	
		boolean wrapSelected = _wrap.isSelected();
		// Forward: one cell right, or column 0 of the next row, going from the last loaded row to
		// row 0. Example with 3 columns and 5 rows: selection (2,1) starts at (2,2); selection
		// (2,2) starts at (3,0); selection (4,2) starts at (0,0).
		if (searchEvent.getDirection()==SearchEvent.Direction.FORWARD) {
			if (c<_table.getColumnCount()-1) {
				c++;
			}
			else {
				c=0;
				if (r < _table.getLoadedRowCount()-1) {
					r++;
				}
				else {
					r=0;
				}
			}
			// step thru rows
			for (int i = r; i < _table.getLoadedRowCount() && !found; i++) {
				// spinsCounter is compared before incrementing, so at most getLoadedRowCount()+1
				// row passes run, e.g. 4 for 3 rows, which lets a wrapped scan revisit the start
				// row's earlier columns and then stop when nothing matches.
				if(spinsCounter++==_table.getLoadedRowCount()+1){
					break;
				}
				// step thru cols 
				for (int j = c; j < _table.getColumnCount() && !found; j++) {
					if (searchParam.matches(_table, i, j)) {
						found = true;
						// Both flags false make changeSelection replace the selection with the
						// matching cell.
						_table.changeSelection(i, j, false, false);
					} else if (wrapSelected && i==_table.getLoadedRowCount()-1 && j==_table.getColumnCount()-1) {
						// wrap around to the first row
						i=-1;
						j=0;
						found = false;
						break;
					}
				}
				// Every row after the first is scanned from column 0.
				c=0;
			}
		}
		else if (searchEvent.getDirection()==SearchEvent.Direction.BACKWARD) {
			// first move to prev
			if (c > 0) {
				// Backward: one cell left, or the last column of the previous row, going from row
				// 0 to the last loaded row.
				c--;
			}
			else {
				if (r > 0) {
					r--;
					c = _table.getColumnCount()-1;
				}
				else {
					r = _table.getLoadedRowCount()-1;
					c = _table.getColumnCount()-1;
				}
			}
			for (int i = r; i >= 0 && !found; i--) {
				if(spinsCounter++==_table.getLoadedRowCount()+1){
					break;
				}
				for (int j = c; j >= 0 && !found; j--) {
					if (searchParam.matches(_table, i, j)) {
						found = true;
					_table.changeSelection(i, j, false, false);
					} else if (wrapSelected && i==0 && j==0) {
						// The outer i-- brings i down to the last loaded row, and the column reset
						// after the inner loop restarts that row from its last column.
						i=_table.getLoadedRowCount()-1 + 1; // adjust - means last in first loop
						j=_table.getColumnCount()-1;
						
						found = false;
						break;
					}
				}
				// Every row after the first is scanned from the last column down.
				c = _table.getColumnCount()-1; // reset new column on new row
			}
		}
		
		// The status reports getMatchCount for the parameter, computed apart from the scan above,
		// using the same plural rule as highlight.
		int matchCount = searchParam.getMatchCount(_table);
		if (matchCount > 1) {
			_status.setText(MessageFormat.format(Messages.getString("FinderHighlighter.16"), Integer.valueOf(matchCount))); //$NON-NLS-1$
		} else {
			_status.setText(MessageFormat.format(Messages.getString("FinderHighlighter.15"), Integer.valueOf(matchCount))); //$NON-NLS-1$
		}
	}
	
	@Override
	public void ancestorAdded(AncestorEvent event) {
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		// Fires when the palette or one of its ancestors is removed from the component hierarchy.
		cleanup((EventObject)event);
	}

	private void cleanup(EventObject event) {
		// Removed first so later column changes no longer reach this palette, whose _table becomes
		// null below.
		_table.getColumnModel().removeColumnModelListener(_columnListener); 
		for (RaptorGridSearchParameter highlight : _highlights) {
			// Persistent highlights stay on the table and are listed again by the next palette.
			if (! highlight.isPersist()) {
				_table.removeHighLightParam(highlight);
			}
		}
		_highlights.clear();
		// The highlight colour is not written back. The next palette starts with cyan.
		_lastSearchCheckboxSelected = _searchButton.isSelected();
		_lastPersistSelected = _highlightSave.isSelected();
		_lastSearchTerm = _searchField.getText();
		_lastIgnoeCaseSelected = _ignoreCase.isSelected();
		_lastWholeWordSelected = _wholeWord.isSelected();
		_lastWrapSelected = _wrap.isSelected();
		_lastShowRows = _showRows.isSelected();
		_lastSize = getSize();
		// Only a palette still showing, such as one closed by a column change, is hidden here, and
		// its ancestor listener is removed before hidePanel.
		if (isShowing()) {
			removeAncestorListener(this);
			hidePanel();
		}
		_table.repaint();
		_table.requestFocusInWindow();
		// After unregistering, the next showDialog for this table builds a new palette; _table is
		// null from here on, so this instance is not reused.
		_instances.remove(_table);
		_table = null;
		if (null != focusTracker) KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusTracker);
	}

	private List<JPanel> getExistingHighlights() {
		List<JPanel> highlightList = new ArrayList<JPanel>();
		// Only persistent entries get a row: a colour chooser, the search string, an enable box
		// and a delete button, each acting directly on the shared parameter object.
		List<RaptorGridSearchParameter> allParamsList = _table.getSearchParams(true);
		for (final RaptorGridSearchParameter param : allParamsList) {
			if (param != null && param.isPersist()) {
				final JPanel panel = new JPanel(new GridBagLayout());
				GridBagConstraints gbc2 = new GridBagConstraints();
				// gridx RELATIVE (-1) places the row's components left to right in the order they
				// are added.
				gbc2.gridx = -1;
				gbc2.anchor = GridBagConstraints.NORTHWEST;
				gbc2.insets = new Insets(2, 2, 2, 2);
				gbc2.fill = GridBagConstraints.HORIZONTAL;
				gbc2.weightx = 0;
				final ColorChoice color = new ColorChoice();
				ComponentConverter.convertToGhost(color, UIConstants.Look.LIGHT);
				color.setCustomColorPaneSupported(false);
				color.setDefaultAllowed(false);
				color.setSelectedColor(param.getColor());
				color.addPropertyChangeListener("selectedColor", new PropertyChangeListener() { //$NON-NLS-1$
					public void propertyChange(PropertyChangeEvent pce) {
						if (pce.getPropertyName().equals("selectedColor")) { //$NON-NLS-1$
								// The parameter is changed in place, so the table shows the new
								// colour on repaint without re-registering it.
								param.setColor(color.getSelectedColor());
								requestFocusInWindow();
								_table.repaint();
						}
					}
				});
				panel.add(color, gbc2);
				gbc2.weightx = 1;
				JLabel text = new JLabel(param.getSearchString().toString());
				text.setToolTipText(param.toString());
				panel.add(text, gbc2);
				highlightList.add(panel);
				final JCheckBox enable = new JCheckBox();
				enable.setToolTipText(Messages.getString("FinderHighlighter.26")); //$NON-NLS-1$
				enable.setSelected(param.isEnabled());
				enable.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// Disabling keeps the parameter registered on the table; only its enabled
						// flag changes.
						param.setEnabled(enable.isSelected());
						_table.repaint();
					}
				});
				gbc2.fill = GridBagConstraints.HORIZONTAL;
				gbc2.weightx = 0;
				panel.add(enable, gbc2);
				SmallSquareButton deleteHighlight = new SmallSquareButton(OracleIcons.getIcon("delete.png"), Messages.getString("FinderHighlighter.27")); //$NON-NLS-1$
				deleteHighlight.setFocusable(true);
				deleteHighlight.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Delete removes the parameter from the table and from this palette's
						// list, and drops only its own row without rebuilding the others.
						_table.removeHighLightParam(param);
						_highlights.remove(param);
						_currentHighlights.remove(panel);
						_currentHighlights.revalidate();
						_currentHighlights.repaint();
						_table.repaint();
						revalidate();
						repaint();
					}
				});
				panel.add(deleteHighlight, gbc2);
				ComponentConverter.convertToGhost(panel, UIConstants.Look.LIGHT);
			}
		}
		return highlightList;
	}

	public Dimension getPreferredSize() {
		// A size saved by cleanup wins; otherwise the main panel's preferred size is padded, e.g.
		// 300x400 becomes 315x450.
		if (_lastSize != null) {
			return _lastSize;
		}
		return new Dimension(_mainPanel.getPreferredSize().width + 15, _mainPanel.getPreferredSize().height + 50);
	}
	
	public static void showDialog(RaptorGridTable table) {
		// A table with no entry gets a new palette, sized, packed and shown on the IDE main
		// window's layered pane at the table's location; an existing one is only made visible
		// again.
		FinderHighlighter palette = _instances.get(table);
		if(palette==null) {
			palette = new FinderHighlighter(table);
			_instances.put(table, palette);
			palette.setSize(palette.getPreferredSize());
			palette.pack();
			palette.setLocation(table.getLocation());
			palette.show(Ide.getMainWindow().getLayeredPane(), true, true);
		}
		else {
			palette.setVisible(true);
		}
	}
	
	/**
	 * Column adds and removes end the palette's session through cleanup; moves, margin and
	 * selection changes are ignored.
	 */
	private class ColumnModelListener implements TableColumnModelListener {

		public void columnAdded(TableColumnModelEvent columnModelEvent) {
			cleanup((EventObject)columnModelEvent);
		}

		public void columnMarginChanged(ChangeEvent changeEvent) {
		}

		public void columnMoved(TableColumnModelEvent columnModelEvent) {
		}

		public void columnRemoved(TableColumnModelEvent columnModelEvent) {
			cleanup((EventObject)columnModelEvent);
		}

		public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
		}
		
	}
	
	/**
	 * Category for one grid column, named from the table's column name and holding the view index
	 * it was built with.
	 */
	private static class ColumnSearchCategory extends SearchCategory {
		int _columnViewIndex = -1;
		
		public ColumnSearchCategory(RaptorGridTable table, int columnIndex) {
			super(table.getColumnName(columnIndex));
			this._columnViewIndex = columnIndex;
		}

		int getColumnViewIndex() {
			return _columnViewIndex;
		}
	}
	
	/**
	 * Keeps the palette from hiding while focus is inside the colour chooser's popup, then
	 * restores the earlier hide-on-lose-focus setting.
	 */
	private class FHFocusTracker implements PropertyChangeListener {
		
		private Boolean hideOnLoseFocus;
		private JPopupMenu popup;
		
		public FHFocusTracker(JPopupMenu popup) {
			assert(popup != null);
			this.popup = popup;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			// Every focus manager property change arrives here; only events whose new value is a
			// Component are handled.
			if (! (pce.getNewValue() instanceof Component)) return;
			Component c =  (Component)pce.getNewValue();
			if (SwingUtilities.isDescendingFrom(c, popup)) {
				// The original setting is captured once, on the first focus move into the popup,
				// then turned off; focus returning into the content panel restores the captured
				// value.
				if (null == hideOnLoseFocus) hideOnLoseFocus = isHideOnLoseFocus();
				setHideOnLoseFocus(false);
			} else if (SwingUtilities.isDescendingFrom(c, (Component)getContentPanel()) 
					&& null != hideOnLoseFocus) {
				setHideOnLoseFocus(hideOnLoseFocus);
			}
		}
	}
}
