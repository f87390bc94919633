/*
 * Shows a tabbed dialog built from a TTJPanel and, when OK is pressed, runs the panel's SQL
 * statement by statement against the object's connection, then shows a confirmation. Control flows
 * from launch to showDialog, which builds the dialog with showPanelAsTabbedDialog and attaches an
 * OK listener. The listener validates the input, then runs processDialog in a progress task;
 * processDialog splits the text with getStatements and hands each piece to processStatement. SQL
 * errors are scrubbed through TTSQLExceptionScrubber before the user sees them, and the task's
 * finish step disposes the dialog and calls processConfirm. The confirmMessage field is shared
 * between these steps: the task fills it from the panel when it is null, before processConfirm
 * reads it.
 */
package oracle.dbtools.raptor.timesten.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.SQLDialogHelpProvider;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ActionSql;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.sql.ActionSqlPanel;
import oracle.dbtools.raptor.timesten.dialogs.sql.ISqlPromptPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.Log;
import oracle.ide.Ide;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.ProgressException;
import oracle.ide.dialogs.ProgressRunnable;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class TTDialog {
	protected DBObject dbObject;
	protected TTJPanel gui;
	protected String dialogTitle;
	protected String helpString;
	/**
	 * Text shown after execution; a '#' in it marks it for substitution in processConfirm. When
	 * null, the progress task replaces it with gui.getConfirmMessage() before processConfirm runs.
	 */
	protected String confirmMessage; 
	/**
	 * Optional callback run inside the progress task after every statement has succeeded; null
	 * skips it.
	 */
	protected ObjectActionController.ObjectActionPostProcess oapp;
	protected boolean modal;
	protected Dimension preferredSize=null;  // setting this returns the size to the named value at the expense of component sizing on tabs
	JEWTDialog _dialog = null;
	private static Logger _logger = Logger.getLogger(TTDialog.class.getPackage().getName());


	/**
	 * Launches at once as a modal dialog with no preferred size.
	 */
	public TTDialog(DBObject dbObject, TTJPanel gui, String dialogTitle, String helpString,
			String confirmMessage, ObjectActionController.ObjectActionPostProcess oapp) {
		this(dbObject, gui, dialogTitle, helpString, confirmMessage, oapp, true, true, null);
	}

	public TTDialog(DBObject dbObject, TTJPanel gui, String dialogTitle, String helpString,
			String confirmMessage, ObjectActionController.ObjectActionPostProcess oapp, boolean modal) {
		this(dbObject, gui, dialogTitle, helpString, confirmMessage, oapp, modal, true, null);
	}

	/**
	 * All fields are stored before launch, because launch reads gui, helpString, modal and
	 * preferredSize through showDialog. With launch and modal both true the constructor does not
	 * return until the dialog closes, since a modal setVisible(true) blocks.
	 */
	public TTDialog(DBObject dbObject, TTJPanel gui, String dialogTitle, String helpString,
			String confirmMessage, ObjectActionController.ObjectActionPostProcess oapp, boolean modal, boolean launch, Dimension size) {

		this.dbObject = dbObject;
		this.gui = gui;
		this.dialogTitle = dialogTitle;
		this.helpString = helpString;
		this.confirmMessage = confirmMessage;
		this.oapp = oapp;
		this.modal = modal;
		preferredSize = size;

		if (launch) {
			launch();
		}

	}

	/**
	 * gui must also implement ISqlPromptPanel, otherwise this cast throws ClassCastException when
	 * the dialog is launched.
	 */
	protected ISqlPromptPanel getDialogGUI() {
		return (ISqlPromptPanel) gui;
	}

	public void launch() {
		// A panel that reports itself not applicable is logged at INFO and never shown.
		if (!gui.is_applicable()) {

			Logger.getLogger(this.getClass().getName()).log(Level.INFO
					, "Not launched since gui.is_applicable returns false");
			return;
		}

		try {
			showDialog();
		} catch (Exception e) {
			// Failures while building or showing the dialog are logged with the top stack frame as
			// the message and not rethrown, so callers of launch or of the constructor never see
			// them.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	public void showDialog() throws Exception {
		final ISqlPromptPanel sqlPrompts = getDialogGUI();
		final ActionSqlPanel actionSqlPanel = new ActionSqlPanel(sqlPrompts);
		// The dialog is built without a listener; the one added below is attached before
		// setVisible, so it is already in place while a modal dialog blocks.
		JEWTDialog dialog = showPanelAsTabbedDialog(gui.getPanels(actionSqlPanel), gui.getTabTitles(), dialogTitle, null, helpString,null,modal, preferredSize);
		// The panel keeps the dialog so that finish can dispose it through gui.getPDialog().
		gui.setPDialog(dialog);
		dialog.addActionListener(new ActionListener(){

			
			public void actionPerformed(final ActionEvent evnt) {
				// Invalid input leaves the dialog open and runs nothing.
				if (sqlPrompts.validateValues()) {
					
					final String sql = sqlPrompts.getSql();
					ProgressRunnable runnable = new ProgressRunnable() {
						protected void doCancel() {

						}

						protected Object doWork() throws Exception {
							try {
								// processDialog returns true on failure. processStatement has
								// already reported the failing statement, so this empty
								// SQLException only ends the task before confirmMessage is filled
								// or oapp runs.
								if(processDialog(evnt, actionSqlPanel)) {
									throw new SQLException();
								}

								if (confirmMessage == null)
									confirmMessage = gui.getConfirmMessage();

								if (oapp != null)
									oapp.run();
								return null;
							}
							catch (SQLException e) {
								// The exception is rebuilt with a scrubbed message but keeps the
								// original SQL state and vendor code, so code that tests those
								// values still works.
								String s = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
								String sqlState = e.getSQLState();
								int errorCode = e.getErrorCode();
								throw new SQLException(s, sqlState, errorCode);
							}
							catch (Exception e) {
								throw (e);
							}

						}
						protected void finish(Object result) {
							gui.getPDialog().dispose();
							processConfirm(actionSqlPanel, dbObject.getConnectionName());

						}
					};
					runnable.setTitle(Messages.getString("TimesTen.common.pleaseWait"));
					// doCancel does nothing, so the task is marked as not cancelable.
					runnable.setCancelable(false);

					try {
						runnable.start(true);
					} catch (ProgressException e) {

						_logger.log(Level.SEVERE, "Compile all/invalid failed ", e);

					}
				}
			}
		});
		// For a modal dialog this call blocks until the dialog closes.
		dialog.setVisible(true);
	} 
	
	/**
	 * Matches a buffered piece whose first non-blank text is BEGIN, DECLARE or CREATE [OR REPLACE]
	 * PROCEDURE/FUNCTION/PACKAGE/TRIGGER, in any case; (?s) lets .* run across newlines. The \b
	 * keeps a word such as BEGINNING from matching. Only whitespace may come before the keyword,
	 * so a leading comment prevents the match.
	 */
	private static final Pattern BLOCK_START = Pattern.compile(
			"(?is)\\s*(BEGIN|DECLARE|CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER))\\b.*");

	protected String[] getStatements(String sql) {
		// Splits on semicolons outside string literals, quoted identifiers and comments. Once a
		// piece starts a procedural block, the rest of the text is kept as one statement.
		// Three pieces come back for "a;b;c" and two for "a;b;".
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int len = sql.length();
		int i = 0;
		while (i < len) {
			char c = sql.charAt(i);
			int end;
			// A quote runs to the next quote of the same kind, so 'a;b' is copied whole and its
			// semicolon never splits. A doubled quote closes and reopens, which gives the same
			// result. An unclosed quote takes the rest of the text.
			if (c == '\'' || c == '"') {
				end = sql.indexOf(c, i + 1);
				end = end < 0 ? len : end + 1;
			} else if (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-') {
				end = sql.indexOf('\n', i);
				end = end < 0 ? len : end + 1;
			} else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*') {
				end = sql.indexOf("*/", i + 2);
				end = end < 0 ? len : end + 2;
			} else if (c == ';' && !BLOCK_START.matcher(current).matches()) {
				// The splitting semicolon itself is dropped. Two adjacent semicolons yield an
				// empty piece, which processDialog skips.
				statements.add(current.toString());
				current.setLength(0);
				i++;
				continue;
			} else {
				end = i + 1;
			}
			current.append(sql, i, end);
			i = end;
		}
		// A trailing semicolon leaves current empty, so no empty last piece is added.
		if (current.length() > 0) {
			statements.add(current.toString());
		}
		return statements.toArray(new String[statements.size()]);
	}

	/**
	 * Returns true if the statement executed and false if it failed or could not be prepared. It
	 * prepares on the prompt panel's own DBObject connection, not on the dbObject field.
	 */
	protected boolean processStatement(String sql, String connectionName, ActionEvent evnt, ActionSqlPanel actionSqlPanel)
	{
		boolean continueProcess = true;
		// The unlock sits in finally, so every return path below, including the early ones, still
		// releases the lock.
		Connections.getInstance().lock(connectionName);
		PreparedStatement prepStmt = null;
		ISqlPromptPanel dialogGui = getDialogGUI();
		try {

			prepStmt = dialogGui.getDbObject().getConnection().prepareStatement(sql);
			if (prepStmt == null)
				return false;
			Log.log(sql);
			prepStmt.execute();
			((JEWTDialog) evnt.getSource()).closeDialog(false); // no-prompt

		} catch (SQLException sq) {
			// The message is scrubbed against the panel's whole SQL, not only this piece, and then
			// shown to the user. Returning false stops the remaining statements.
			sq = TTSQLExceptionScrubber.cloneScrubbedSQLException(sq, dialogGui.getSql());
			ExceptionHandler.handleException(sq);
			return false;
		}
		catch (Exception e) {
			// if an exception occurred ensure the dialog
			// does not get closed
			ExceptionHandler.handleException(e);
			continueProcess = false;
			return false;
		}
		finally {
			// Errors from close are ignored so that they cannot replace the outcome or skip the
			// unlock.
			if (prepStmt != null) {
				try {
					prepStmt.close();
				} catch (Exception ex) {
				}
				prepStmt = null;
			}
			Connections.getInstance().unlock(connectionName);
		}
		return continueProcess;
	}



	/**
	 * Returns true on failure, the reverse of processStatement. Statements run in order and stop
	 * at the first failure, and those already executed stay executed: for 'a; bad; c' it runs a,
	 * fails on bad and never runs c.
	 */
	private boolean processDialog(ActionEvent evnt, ActionSqlPanel actionSqlPanel) {
		boolean failure = false;

		String connectionName = dbObject.getConnectionName();

		// Trimming first means that whitespace after the last semicolon, as in 'a;\n', does not
		// leave a whitespace-only piece to execute.
		String[] statements = getStatements(actionSqlPanel.getSQL().trim());

		DBUtil dbutil = DBUtil.getInstance(connectionName);
		dbutil.setRaiseError(true);

		for (int i_stmt = 0; i_stmt < statements.length; i_stmt++) {
			if (statements[i_stmt].length() > 0) {
				if (processStatement(statements[i_stmt], connectionName, evnt, actionSqlPanel) == false) {
					return true;
				}
			}
		}

		return failure;
	}





	/**
	 * Requires confirmMessage to be non-null; on the OK path the progress task makes sure of this.
	 * Text containing '#' goes through dictionary substitution and then prompt processing with the
	 * panel's text values; any other text is shown unchanged.
	 */
	public  void processConfirm(ActionSqlPanel actionSqlPanel, String connectionName){
		PropertyPanel pp = new PropertyPanel();
		pp.removeAll();
		ActionSql act = new ActionSql();
		String websiteURL;
		String title = ActionSql.manualSubstitute( Messages.getString("TimesTen.common.confirm"), actionSqlPanel.getDictionary());

		if (confirmMessage.indexOf('#') > -1) {
			String message = ActionSql.manualSubstitute(confirmMessage, actionSqlPanel.getDictionary());
			websiteURL = act.processPrompts(message, actionSqlPanel.getPromptPanel().getTextValues(), null);
		} else {
			websiteURL = confirmMessage;
		}

		pp.addSingleComp(websiteURL);

		UIUtils.showPanelAsDialog(pp, title, null, 1);


	}

	public static Container createRadioButtonGroup(String[] radioLabels, int index, ActionListener list) {
		return createRadioButtonGroup(radioLabels, index, list, true);
	}

	public static Container createRadioButtonGroup(String[] radioLabels, int index, ActionListener[] list) {
		return createRadioButtonGroup(radioLabels, index, list, true);
	}

	/**
	 * All buttons join one ButtonGroup, so at most one is selected at a time. index picks the
	 * initial choice, and an index outside the labels leaves none selected. Every button gets the
	 * same listener.
	 */
	public static Container createRadioButtonGroup(String[] radioLabels, int index, ActionListener list, boolean vertical) {
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, vertical ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		ButtonGroup group = new ButtonGroup();
		JRadioButton radioButton;
		for (int i = 0; i < radioLabels.length; i++) {
			radioButton = new JRadioButton(radioLabels[i]);
			if (i == index) {
				radioButton.setSelected(true);
			}
			if (!vertical) {
				radioButton.setAlignmentX(Container.LEFT_ALIGNMENT);
			}
			radioPanel.add(radioButton);
			group.add(radioButton);
			radioButton.addActionListener(list);
		}
		return radioPanel;
	}

	/**
	 * Button i gets list[i], so list needs at least as many entries as radioLabels or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static Container createRadioButtonGroup(String[] radioLabels, int index, ActionListener[] list, boolean vertical) {
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, vertical ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		ButtonGroup group = new ButtonGroup();
		JRadioButton radioButton;
		for (int i = 0; i < radioLabels.length; i++) {
			radioButton = new JRadioButton(radioLabels[i]);
			if (i == index) {
				radioButton.setSelected(true);
			}
			if (!vertical) {
				radioButton.setAlignmentX(Container.LEFT_ALIGNMENT);
			}
			radioPanel.add(radioButton);
			group.add(radioButton);
			radioButton.addActionListener(list[i]);
		}
		return radioPanel;
	}

	public static JComboBox createMenu(String[] menuLabels) {

		return createMenu(menuLabels, null, null);
	}

	public static JComboBox createMenu(String[] menuLabels, ActionListener list) {
		return createMenu(menuLabels, null, list);
	}

	public static JComboBox createMenu(String[] menuLabels, String compareValue) {
		return createMenu(menuLabels, compareValue, null);
	}

	/**
	 * Selects the first label that is a prefix of compareValue, so order matters: with labels
	 * {"CHAR","CHARACTER"} and "CHARACTER(5)" index 0 wins. With no match, or a null compareValue,
	 * the box keeps its default selection. The listener is added after the selection is set, so it
	 * is not notified of that initial change.
	 */
	public static JComboBox createMenu(String[] menuLabels, String compareValue, ActionListener list) {
		JComboBox newMenu = new JComboBox(menuLabels);
		int selectedIndex = -1;
		if (compareValue != null) {
			for (int i = 0; i < menuLabels.length; i++) {
				if (compareValue.startsWith(menuLabels[i])) {
					selectedIndex = i;
					break;
				}
			}
			if (selectedIndex >= 0) {
				newMenu.setSelectedIndex(selectedIndex);
			}
		}
		if (list != null) {
			newMenu.addActionListener(list);
		}
		return newMenu;
	}

	public static void showError(JPanel parent, String errorMessage) {

		MessageDialog.error(parent, errorMessage, Messages.getString("TimesTen.common.error"), null);
	}

	public static void showError(String errorMessage) {
		showError(null, errorMessage);
	}


	/**
	 * Build a TimesTen tabbed dialog without showing it.
	 * 
	 * @param generatedQueries - array of panels containing the generated query
	 * @param panelNames - array of strings containing the names for the panels (or tabs)
	 * @param title - string containing the dialog title.
	 * @param actionListener - an optional action listener (usually containing the code to run when the OK button is pressed)
	 * @param helpTopicId - an optional help topic id. If null or empty, no help is registered.
	 * @param changeListener - an optional listener for tab changes
	 */
	public static JEWTDialog showPanelAsTabbedDialog(JPanel[] generatedQueries, String[] panelNames, String title,
			ActionListener actionListener, String helpTopicId, ChangeListener changeListener) {
		return showPanelAsTabbedDialog( generatedQueries,  panelNames,  title,
			 actionListener,  helpTopicId,  changeListener, true, null);

	}
	/**
	 * generatedQueries must hold at least as many panels as panelNames, and the first
	 * panelNames.length of them become tabs. When there is exactly one extra panel it is placed
	 * above the tabs. Example: three panels and two names give tabs for panels 0 and 1, with panel
	 * 2 on top.
	 */
	public static JEWTDialog showPanelAsTabbedDialog(JPanel[] generatedQueries, String[] panelNames, String title,
			ActionListener actionListener, String helpTopicId, ChangeListener changeListener, boolean modal, Dimension preferredSize) {
		boolean displayConfirmAboveTabs = (generatedQueries.length - panelNames.length) == 1;

		JTabbedPane panel = new JTabbedPane();
		panel.setUI(new CustomTabbedPaneUI());

		int i = 0;
		for (i = 0; i < panelNames.length; i++) {
			generatedQueries[i].setBorder(BorderFactory.createEtchedBorder());
			panel.addTab(panelNames[i], generatedQueries[i]);
		}

		JComponent dialogComponent = new JPanel(new BorderLayout());
		// Topic ids ending in _html are registered with the IDE help system on the outer panel;
		// any other id is wrapped in a SQLDialogHelpProvider on the tab pane.
		if (helpTopicId != null && helpTopicId.length() > 0) {
			if (helpTopicId.endsWith("_html")) {
				HelpSystem.getHelpSystem().registerTopic(dialogComponent, helpTopicId);
			} else {
				panel.putClientProperty("JEWT.HelpProvider",
						new SQLDialogHelpProvider(helpTopicId));
			}
		}
		if (displayConfirmAboveTabs) {
			dialogComponent.add(generatedQueries[generatedQueries.length - 1], BorderLayout.PAGE_START);
		}
		dialogComponent.add(panel, BorderLayout.CENTER);

		JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(dialogComponent, null, title, 14);
		dialog.setModal(modal);
		if (actionListener != null) {
			dialog.addActionListener(actionListener);
		}
		if (changeListener != null) {
			panel.addChangeListener(changeListener);
		}
		// pack then resizes the dialog to its preferred size, and a given preferredSize overrides
		// that; without one, the tab pane's preferred size becomes the dialog's preferred size.
		dialog.setSize(600, 300);
		dialog.pack();
		if (preferredSize != null) {
			dialog.setSize(preferredSize);
		} else {
			dialog.setPreferredSize(panel.getPreferredSize());
		}
		// The dialog is centered on the IDE main window but not shown; the caller must call
		// setVisible.
		IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
		return dialog;
	}
	/**
	 * Display a TimesTen tabbed dialog.
	 * 
	 * @param generatedQueries - array of panels containing the generated query
	 * @param panelNames - array of strings containing the names for the panels (or tabs)
	 * @param title - string containing the dialog title.
	 * @param actionListener - an optional action listener (usually containing the code to run when the OK button is pressed)
	 * @param provider - an optional help provider. If null, help is shown for the active tab panel.
	 * @param changeListener - an optional listener for tab changes
	 */
	public static JEWTDialog showPanelAsTabbedDialog_orig(JPanel[] generatedQueries, String[] panelNames, String title,
			ActionListener actionListener, HelpProvider provider, ChangeListener changeListener, boolean modal, Dimension preferredSize) {
		// Follows the same layout rules as showPanelAsTabbedDialog, but takes a HelpProvider, uses
		// CustomTabbedPane and shows the dialog itself before returning.
		boolean displayConfirmAboveTabs = (generatedQueries.length - panelNames.length) == 1;

		CustomTabbedPane panel = new CustomTabbedPane();
		int i = 0;
		for (i = 0; i < panelNames.length; i++) {
			generatedQueries[i].setBorder(BorderFactory.createEtchedBorder());
			panel.addTab((Icon) null, panelNames[i], generatedQueries[i]);
		}

		if (provider != null) {
			panel.putClientProperty("JEWT.HelpProvider", provider);
		} else {
			// With no provider given, help opens for whichever tab is active at the moment help is
			// requested.
			panel.putClientProperty("JEWT.HelpProvider", new HelpProvider() {
				
				public void showHelp(Component source) throws HelpUnavailableException {
					HelpSystem.getHelpSystem().showHelp((JComponent) panel.getActivePanel());
				}
			});
		}

		JComponent dialogComponent = new JPanel(new BorderLayout());
		if (displayConfirmAboveTabs) {
			dialogComponent.add(generatedQueries[generatedQueries.length - 1], BorderLayout.PAGE_START);
		}
		dialogComponent.add(panel, BorderLayout.CENTER);

		JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(dialogComponent, null, title, 14);
		dialog.setModal(modal);
		if (actionListener != null) {
			dialog.addActionListener(actionListener);
		}
		if (changeListener != null) {
			panel.addChangeListener(changeListener);
		}
		dialog.pack();
		if (preferredSize != null) {
			dialog.setSize(preferredSize);
		}

		IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
		// For a modal dialog this blocks until the dialog closes, so the dialog returned is no
		// longer showing.
		dialog.setVisible(true);
		return dialog;
	}

}
