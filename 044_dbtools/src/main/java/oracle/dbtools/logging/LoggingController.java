/*
 * Builds the context menu and dialogs that let a user of the IDE log window read and change
 * java.util.logging levels. When a menu opens over the table, menuWillShow records the clicked row
 * and adds a view item, a level submenu checked at the logger's effective level, and a change
 * item. Choosing an item reaches handleEvent, which either sets the level of the logger named in
 * that row or opens one of two dialogs. One dialog lists every registered logger with an editable
 * level column; the other takes a typed logger name and a level.
 */
package oracle.dbtools.logging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ExtrasMessages;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuFilter;
import oracle.ide.controls.NonNullableComboBoxModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.controls.completionfield.CompletionTextField;

/**
 * Serves as both the menu listener and the action controller, so the row recorded in menuWillShow
 * is the one later used by handleEvent.
 */
public class LoggingController implements ContextMenuListener, Controller {

	/**
	 * Table whose column index 3 is read as the logger name for a row.
	 */
	private JTable _table;
	/**
	 * Row under the last right-click, or -1 when the click hit no row; setLoggerLevel depends on
	 * it being set before a level command arrives.
	 */
	private int _currRow;
	/**
	 * Command ids are looked up by name, so each instance gets the same ids, and handleEvent tells
	 * the actions apart by comparing against them.
	 */
	private int _cmdIdOff = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.OFF"); //$NON-NLS-1$
	private int _cmdIdSevere = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.SEVERE"); //$NON-NLS-1$
	private int _cmdIdWarn = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.WARN"); //$NON-NLS-1$
	private int _cmdIdInfo = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.INFO"); //$NON-NLS-1$
	private int _cmdIdConfig = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.CONFIG"); //$NON-NLS-1$
	private int _cmdIdFine = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.FINE"); //$NON-NLS-1$
	private int _cmdIdFiner = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.FINER"); //$NON-NLS-1$
	private int _cmdIdFinest = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.FINEST"); //$NON-NLS-1$
	private int _cmdIdAll = Ide.findOrCreateCmdID("CHANGE_LOGGING_LEVEL.ALL"); //$NON-NLS-1$
	private int _cmdIdChange = Ide.findOrCreateCmdID("JAVA_UTIL_LOGGING_CHANGE"); //$NON-NLS-1$
	private int _cmdIdView = Ide.findOrCreateCmdID("JAVA_UTIL_LOGGING_VIEW"); //$NON-NLS-1$
	private JMenu _menu;
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Putting every level item in one ButtonGroup makes selecting one item clear the check on
	 * whichever was checked before.
	 */
	private ButtonGroup mLevelGroup = new ButtonGroup();
	/**
	 * Maps each level to its menu item so getMenu can check the right item without searching the
	 * menu.
	 */
	private Map<Level, JCheckBoxMenuItem> mLogMenus = new HashMap<Level, JCheckBoxMenuItem>();
	
	public LoggingController(JTable table)	{
		_table = table;
	}
	
	/**
	 * Each action registers this object as its controller, so picking the item calls handleEvent
	 * with the matching command id.
	 */
	private JCheckBoxMenuItem createLogLevelMenuItem(int commandId, Level level) {
		IdeAction action = IdeAction.findOrCreate(commandId, null, level.getLocalizedName());
		action.setEnabled(true);
		action.addController(this);
		JCheckBoxMenuItem menu = new JCheckBoxMenuItem(action);
		menu.setSelected(false);
		mLevelGroup.add(menu);
		mLogMenus.put(level, menu);
		return menu;
	}
	
	private JCheckBoxMenuItem getLogLevelMenuItem(Level level) {
		JCheckBoxMenuItem menuItem = null;
		if(level != null) {
			menuItem = mLogMenus.get(level);
			
		}
		// Falls back to the OFF item when the level is null or not one of the nine levels in the
		// map, so the caller never gets null once the menu exists.
		return menuItem != null ? menuItem : mLogMenus.get(Level.OFF);
	}

	@Override
	public void menuWillHide(ContextMenu contextmenu) {

	}

	@Override
	public void menuWillShow(ContextMenu contextMenu) {

		Object source = contextMenu.getContext().getEvent().getSource();

		if(_table == source)
		{
			// The event is cast to MouseEvent without a check; rowAtPoint returns -1 below the
			// last row, and that value is kept in _currRow.
			_currRow = _table.rowAtPoint(((MouseEvent)contextMenu.getContext().getEvent()).getPoint());
			Level level = _currRow >= 0 ? getLoggerLevel(_currRow) : null;
			
			IdeAction viewAction = IdeAction.get(_cmdIdView);
			viewAction.addController(this);
			contextMenu.add(contextMenu.createMenuItem(viewAction));
			// With no row under the pointer there is no logger to change, so the level submenu is
			// left out.
			if(_currRow >= 0) {
				JMenu levelMenu= getMenu(level);
				contextMenu.add(levelMenu);
			}
			IdeAction action = IdeAction.get(_cmdIdChange);
			action.addController(this);
			contextMenu.add(contextMenu.createMenuItem(action, MenuConstants.SECTION_LOG_WINDOW_CTXT_MENU));
			IdeAction logWindowSaveAs = IdeAction.get(12);
			contextMenu.add(contextMenu.createMenuItem(logWindowSaveAs, MenuConstants.WEIGHT_LOG_WINDOW_SAVE_AS));
			// Sneak 'Save As' to enabled
			logWindowSaveAs.setEnabled(true);
			// The filter rejects any JMenuItem whose IdeAction has command id 12 and accepts every
			// other component.
			contextMenu.addMenuFilter(new MenuFilter() {
				public boolean accept(Component menuItem) {
                    // filter out menu items bound to command 12
					if (menuItem instanceof JMenuItem
					        && ((JMenuItem) menuItem).getAction() != null
					        && ((JMenuItem) menuItem).getAction() instanceof IdeAction
					        && ((IdeAction) ((JMenuItem) menuItem)
					                .getAction()).getCommandId() == 12) {
						return false;
					}
					return true;
				}
			});
		}
	}
	
	private JMenu getMenu(Level level) {

		// The submenu and its nine items are built once and reused, so later calls add no
		// duplicate items or ButtonGroup entries.
		if(_menu == null)
		{
			_menu = new JMenu(ExtrasMessages.getString("LoggingController.22")); //$NON-NLS-1$
			_menu.add(createLogLevelMenuItem(_cmdIdOff, Level.OFF));
			_menu.add(createLogLevelMenuItem(_cmdIdSevere, Level.SEVERE));
			_menu.add(createLogLevelMenuItem(_cmdIdWarn, Level.WARNING));
			_menu.add(createLogLevelMenuItem(_cmdIdInfo, Level.INFO));
			_menu.add(createLogLevelMenuItem(_cmdIdConfig, Level.CONFIG));
			_menu.add(createLogLevelMenuItem(_cmdIdFine, Level.FINE));
			_menu.add(createLogLevelMenuItem(_cmdIdFiner, Level.FINER));
			_menu.add(createLogLevelMenuItem(_cmdIdFinest, Level.FINEST));
			_menu.add(createLogLevelMenuItem(_cmdIdAll, Level.ALL));
		}
		
		// select the menu item for the logger's current level.
		getLogLevelMenuItem(level).setSelected(true);
		return _menu;
	}
	
	@Override
	public boolean handleDefaultAction(Context context) {
		return false;
	}

	@Override
	public boolean handleEvent(IdeAction ideAction, Context context) {

		int commandId = ideAction.getCommandId();

		// Each of the nine level commands sets the row's logger to the matching Level; the last
		// two ids open dialogs, and an unknown id returns false so the IDE keeps looking for
		// another handler.
		if(commandId == _cmdIdOff)
		{
			setLoggerLevel(Level.OFF);
			return true;
		}
		else if(commandId == _cmdIdSevere)
		{
			setLoggerLevel(Level.SEVERE);
			return true;
		}
		else if(commandId == _cmdIdWarn)
		{
			setLoggerLevel(Level.WARNING);
			return true;
		}
		else if(commandId == _cmdIdInfo)
		{
			setLoggerLevel(Level.INFO);
			return true;
		}
		else if(commandId == _cmdIdConfig)
		{
			setLoggerLevel(Level.CONFIG);
			return true;
		}
		else if(commandId == _cmdIdFine)
		{
			setLoggerLevel(Level.FINE);
			return true;
		}
		else if(commandId == _cmdIdFiner)
		{
			setLoggerLevel(Level.FINER);
			return true;
		}
		else if(commandId == _cmdIdFinest)
		{
			setLoggerLevel(Level.FINEST);
			return true;
		}
		else if(commandId == _cmdIdAll)
		{
			setLoggerLevel(Level.ALL);
			return true;
		}
		else if(commandId == _cmdIdChange)
		{
			promptAndChange();
			return true;
		}
		else if(commandId == _cmdIdView)
		{
			viewAll();
			return true;
		}
		return false;
	}
	
	/**
	 * Acts on _currRow from the last menuWillShow, not on the table's selection.
	 */
	private void setLoggerLevel(Level level) {
		Logger logger = getLogger(_currRow);
		logger.setLevel(level);
	}
	
	public void clearAll() {
		DefaultTableModel model = (DefaultTableModel)_table.getModel();
		// Rows are removed from last to first so the indexes still to be removed do not shift.
		for (int i = model.getRowCount() - 1; i  >= 0; i--) {
			model.removeRow(i);
		}
	}

	private Logger getLogger(int row) {
		String name = (String)_table.getValueAt(row, 3);
		// A null name maps to the root logger, whose name is the empty string.
		return Logger.getLogger(name != null ? name : ""); //$NON-NLS-1$
	}
	
	/**
	 * Finds the effective level by walking up the parents until one has an explicit level. For
	 * example, "a.b" with no level under "a" set to FINE yields FINE. If no ancestor sets a level,
	 * OFF is returned.
	 */
	private Level getLoggerLevel(int row) {
		Level level = null;
		Logger logger = getLogger(row);
		while(logger != null) {
			level = logger.getLevel();
			if(level == null) {
				logger = logger.getParent();
			} else {
				break;
			}
		}
		return  level != null ? level : Level.OFF;
	}
	
	@Override
	public boolean update(IdeAction ideAction, Context context) {

		int commandId = ideAction.getCommandId();
		// Only command 11 is enabled here; any other id returns false and is left to other
		// controllers.
		if(commandId == 11){
			ideAction.setEnabled(true);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Shows a two-column table of every logger name known to the LogManager, sorted by name, with
	 * its explicit level or an empty cell when none is set.
	 */
	private void viewAll() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn(ExtrasMessages.getString("LoggingController.24")); //$NON-NLS-1$
		model.addColumn(ExtrasMessages.getString("LoggingController.25")); //$NON-NLS-1$

		Enumeration<String> loggers = LogManager.getLogManager().getLoggerNames();
		ArrayList<String> l = new ArrayList<String>();
		while(loggers.hasMoreElements()) {
			l.add(loggers.nextElement());
		}
		// Names are copied from the enumeration into a list so they can be sorted before the rows
		// are added.
		Collections.sort(l);
		for(String name : l ) {
			Logger logger = Logger.getLogger(name);
			Level level = logger != null && logger.getLevel() != null ? logger.getLevel() : null;
			Object[] rowData = { name, level};
			if(name != null) {
				model.addRow(rowData);
			}
		}

		JTable table = new JTable(model);

		JComboBox b = createLevelComboBox();
		// Editing the level column uses a combo box of the nine standard levels, so an edited cell
		// holds a Level object that can be cast back below.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(b));

		JScrollPane scrollPane = new JScrollPane(table);

		JPanel jp = new JPanel(new BorderLayout());
		jp.add(scrollPane, BorderLayout.CENTER);
		

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				((JEWTDialog)event.getSource()).closeDialog(true);
				// Rows that still have no level are skipped, so loggers the user did not touch
				// keep inheriting from their parents.
				for(int i=0; i<model.getRowCount(); i++){
					String loggerName = (String)model.getValueAt(i, 0);
					Level loggerLevel = (Level)model.getValueAt(i, 1);
					if(loggerLevel == null) {
						continue;
					}
					Logger logger = Logger.getLogger(loggerName);
					Level level = loggerLevel;
					// This is an identity comparison, so a logger is changed and logged only when
					// the chosen Level object differs from its current one.
					if(level != logger.getLevel()) {
						logger.setLevel(level);
						LoggingController.this.logger.info(ExtrasMessages.getString("LoggingController.26") + loggerName + ExtrasMessages.getString("LoggingController.27") + level.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				
			}
		};
		showPanelAsDialog(jp, ExtrasMessages.getString("LoggingController.28"), listener, 10, true); //$NON-NLS-1$
	}

	/**
	 * Shows a text field with logger-name completion above a level combo box. On confirmation the
	 * typed logger is looked up, or created if it does not exist, and given the chosen level.
	 */
	private void promptAndChange() {
		JPanel jp = new JPanel(new GridBagLayout());

		final CompletionTextField logName = new CompletionTextField();
		logName.getPopupHandler().registerInsightProvider(new LoggerNameCompletion());
		final JComboBox b = createLevelComboBox();
		jp.add(logName, new GridBagConstraints(0, 0, 1, 1, .5, 0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		jp.add(b, new GridBagConstraints(0, 1, 1, 1, .5, 0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				((JEWTDialog)event.getSource()).closeDialog(true);
				Logger logger = Logger.getLogger(logName.getText());
				Level level = (Level)b.getSelectedItem();
				// The level is applied only when one is selected, but the log message below is
				// written either way.
				if(level != null) {
					logger.setLevel(level);
				}
				LoggingController.this.logger.info(ExtrasMessages.getString("LoggingController.29") + logName.getText() + ExtrasMessages.getString("LoggingController.30") + level);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			}
		};
		showPanelAsDialog(jp, ExtrasMessages.getString("LoggingController.31"), listener, 10, true); //$NON-NLS-1$
	}
	
	/**
	 * Registers the help topic on the panel, then builds, packs, centres and shows the dialog. The
	 * listener is attached before setVisible, so with a modal dialog it is in place while the
	 * dialog blocks.
	 */
	private static void showPanelAsDialog(JPanel jp, String title, ActionListener listener, int style, boolean isModal) {
		JEWTDialog dialog;
		HelpSystem.getHelpSystem().registerTopic(jp, "f1_changelogginglevel_html"); //$NON-NLS-1$
		Dimension pref = jp.getPreferredSize();
		// The enlarged size is written only to the local Dimension and is never applied to the
		// panel or the dialog.
		pref.setSize(pref.getWidth() + 150, pref.getHeight() + 100);

		dialog = OnePageWizardDialogFactory.createJEWTDialog(jp, null, title, style);
		if(listener != null) {
			dialog.addActionListener(listener);
		}
		dialog.setModal(isModal);
		dialog.pack();
		IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * Levels are added from OFF to ALL, in the same order as the context submenu.
	 */
	private JComboBox<Level> createLevelComboBox() {
		JComboBox<Level> b = new JComboBox<Level>(new NonNullableComboBoxModel());
		b.addItem(Level.OFF);
		b.addItem(Level.SEVERE);
		b.addItem(Level.WARNING);
		b.addItem(Level.INFO);
		b.addItem(Level.CONFIG);
		b.addItem(Level.FINE);
		b.addItem(Level.FINER);
		b.addItem(Level.FINEST);
		b.addItem(Level.ALL);
		// Shows each Level by its localized name while the item itself stays a Level, so callers
		// can cast getSelectedItem to Level.
		b.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				
				return super.getListCellRendererComponent(list, 
						value instanceof Level ? ((Level)value).getLocalizedName() : value, 
						index, isSelected, cellHasFocus);
			}
			
		});
		return b;
	}
}
