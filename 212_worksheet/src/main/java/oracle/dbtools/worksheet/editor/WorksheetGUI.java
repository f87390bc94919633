/*
 * Builds the worksheet's Swing view: a vertical split pane whose top is a tabbed pane holding the
 * SQL editor (with line gutter, folding margin and overview ruler) and a query builder, and whose
 * bottom holds result tabs added on demand. The constructor installs the editor plugins and
 * registers IDE action controllers. addNotify and removeNotify attach and detach the key, popup,
 * undo and focus listeners, and dispose releases the text buffer and unregisters the controllers.
 * Run code reaches the view through the Callback handed out by updateContext, which shows and
 * focuses result panels, logs status lines and drives a wait cursor. Two focus trackers record the
 * last focused components so the controllers can decide where focus moves next.
 */
package oracle.dbtools.worksheet.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.undo.UndoableEdit;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.raptor.controls.RaptorDnDPlugin;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.query.QueryBuilderEditPanel;
import oracle.dbtools.raptor.editors.RaptorEditorPlugin;
import oracle.dbtools.raptor.editors.WorksheetEditorPluginRegistry;
import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.phighlight.TooltipPlugin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.StatementRunnerResultsPanel;
import oracle.dbtools.worksheet.WorksheetCallback;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.folding.WorksheetFoldingPlugin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.EditorStatusBar;
import oracle.ide.ceditor.OffsetNavigationPoint;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.WaitCursor;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.navigation.NavigationManager;
import oracle.ide.util.Assert;
import oracle.ide.view.View;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicCaret;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorOverviewMark;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.EditorSelection;
import oracle.javatools.editor.EditorSelectionColumns;
import oracle.javatools.editor.EditorSelectionWrap;
import oracle.javatools.editor.PopupManager;
import oracle.javatools.editor.folding.CodeFoldingMargin;
import oracle.javatools.editor.gutter.Gutter;
import oracle.javatools.editor.gutter.GutterClickListener;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.BraceMatchingPlugin;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;
import oracle.javatools.ui.overview.OverviewListener;

/**
 * Also listens for editor-font changes, registered in the constructor, to keep the column
 * selection action state consistent with the font.
 */
public class WorksheetGUI extends JPanel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
    protected static final Logger LOGGER = Logger.getLogger(WorksheetGUI.class
            .getName());

    /**
     * Expects the throwable to carry at least one stack frame, since the first frame is read
     * directly and appended to the message.
     */
    protected static void log(Throwable th) {
        String msg = th.getMessage() + " - " + th.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, msg, th);
    }
    
	/**
	 * Given to the run context by updateContext; running code uses it to toggle a wait cursor,
	 * show and focus result panels and write status lines to the IDE log page.
	 */
	private class Callback implements WorksheetCallback {
		// we're become very simple - we just manage the cursor during
		// execution

		private WaitCursor m_cursor;

		/**
		 * Disabling shows a wait cursor over the whole panel and enabling hides it; the null
		 * checks make repeated calls with the same value no-ops, so at most one cursor exists per
		 * callback.
		 */
		public void setEnabled(boolean enabled) {
			if (enabled && m_cursor != null) {
				// enabling and we have a cursor, stop it
				m_cursor.hide();
				m_cursor = null;
			} else if (!enabled && m_cursor == null) {
				// disabling and we don't yet have a cursor, create one and show
				// it
				m_cursor = new WaitCursor(WorksheetGUI.this);
				m_cursor.show();
			}
		}

		public void showResultPanel(final WorksheetResultPanel panel) {
			Runnable show = new Runnable() {
				public void run() {
					addPanel(panel);
				}
			};

			// Result panels may be produced off the Swing thread, so addPanel runs directly on the
			// event dispatch thread and is queued with invokeLater otherwise.
			if (SwingUtilities.isEventDispatchThread())
				show.run();
			else
				SwingUtilities.invokeLater(show);
		}

		public void setStatusMessage(final String message, Exception ex) {

		    AbstractLogPage logPage = m_worksheet.getLogPage();
		    // Each log line is prefixed with the tab label and the current date-time in the
		    // default locale format, and ends with the platform line separator.
		    logPage.logQuietly(m_worksheet.getTabLabel() + ": " + DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())) + ": " + message + System.getProperty("line.separator"));
			// With an exception, its first stack frame is also logged at WARNING and its message
			// gets its own timestamped line on the log page.
			if (ex != null) {
                Logger
                        .getLogger(this.getClass().getName())
                        .log(Level.WARNING, ex.getStackTrace()[0].toString(),ex);
                logPage.logQuietly(m_worksheet.getTabLabel() + ": " + DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())) + ": " + ex.getMessage() + System.getProperty("line.separator"));
			}
		}

		public void focusPanel(final WorksheetResultPanel panel) {
			final WorksheetTabbedPane panes = getWorksheetTabbedPane();
			final int index = panes.getPanelIndex(panel.getGUI());
			// A panel whose component is not among the result tabs gives index -1 and is ignored;
			// selection runs on the event dispatch thread as in showResultPanel.
			if (index != -1) {
				Runnable focus = new Runnable() {
					public void run() {
						panes.setSelectedIndex(index);
					}
				};

				if (SwingUtilities.isEventDispatchThread())
					focus.run();
				else
					SwingUtilities.invokeLater(focus);
			}
		}
	}
	/**
	 * Records the most recently focused component inside this panel. The constructor walks the
	 * whole component tree and adds itself to each component, so components added later are
	 * tracked only once addFocusListenerRecurse is called on them, as addPanel does for the result
	 * tabs. One instance writes m_focusComponent; the other, after setIsForHelp, writes
	 * m_helpFocusComponent.
	 */
	private final class FocusHelper implements FocusListener {
		private boolean forHelp = false;
		private FocusHelper() {
			// Created in addNotify, so the walk covers everything the constructor built.
			addFocusListenerRecurse(WorksheetGUI.this);
		}

		/**
		 * Depth-first: children are registered before the container itself.
		 */
		private void addFocusListenerRecurse(Component c) {
			if (c instanceof Container) {
				Component[] comps = ((Container) c).getComponents();
				for (int i = 0; i < comps.length; i++) {
					addFocusListenerRecurse(comps[i]);
				}
			}
			c.addFocusListener(this);
		}
		private void cleanup() {
			removeFocusListenerRecurse(WorksheetGUI.this);
		}

		/**
		 * The event source is the component that gained focus; forHelp alone decides which field
		 * receives it.
		 */
		public void focusGained(FocusEvent e) {
			if (forHelp) {
				m_helpFocusComponent = (Component) e.getSource();
			} else
				m_focusComponent = (Component) e.getSource();

		}


		private void registerFocusWithMainWindow(FocusEvent e) {
			if (m_worksheet != null && m_worksheet.hashCode() != Ide.getMainWindow().getLastActiveView().hashCode())
				Ide.getMainWindow().requestFocusInWindow();
		}

		/**
		 * Called right after construction; the listeners are already attached by then, so only
		 * events before this call would land in m_focusComponent.
		 */
		public void setIsForHelp() {
			forHelp = true;

		}

		public void focusLost(FocusEvent e) {
		}
		/**
		 * Mirrors addFocusListenerRecurse so the same set of components is detached.
		 */
		private void removeFocusListenerRecurse(Component c) {
			if (c instanceof Container) {
				Component[] comps = ((Container) c).getComponents();
				for (int i = 0; i < comps.length; i++) {
					removeFocusListenerRecurse(comps[i]);
				}
			}
			c.removeFocusListener(this);
		}

	}
	/**
	 * Opens the gutter popup on a middle or right click in the line gutter and keeps the clicked
	 * line.
	 */
	private class GutterListener implements GutterClickListener {
		public void lineClicked(Gutter gutter, int line, MouseEvent me) {
			m_lineNo = line;
			// The event source is cast to LineGutterPlugin, so this listener only fits the line
			// gutter it is registered on.
			LineGutterPlugin lgp = (LineGutterPlugin)me.getSource();
			int mod = me.getModifiers();
			// BUTTON2 or BUTTON3 set in the modifiers means a middle or right click; a left click
			// only records the line.
			if ((mod & InputEvent.BUTTON2_MASK) != 0 || (mod & InputEvent.BUTTON3_MASK) != 0)
				m_gutterCtxMenu.show(lgp, me.getX(), me.getY());
		}
		
		/**
		 * Last line number reported by a gutter click.
		 */
		private int m_lineNo;
	}

	/**
	 * One listener object for the editor's popup manager, key, mouse and undoable-edit events; it
	 * is created in addNotify, dropped in removeNotify, and moved to a replacement document by the
	 * constructor's document property listener.
	 */
	private class Handler implements PopupManager, KeyListener, MouseListener,
			UndoableEditListener {
		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
			// Every typed key refreshes toolbar action enablement so the buttons follow the edit
			// state.
			View.updateToolbarActions(m_toolbar);
			if ((e.getKeyChar() == '\n' && e.isControlDown())
					|| (!e.isControlDown() && e.isShiftDown())
					&& (!Character.isDigit(e.getKeyChar()))) {
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The source class is compared by name so presses in the line gutter, which shows its
			// own menu through GutterListener, do not also open the worksheet context menu.
			if (!m_worksheet
					.getContext(e)
					.getEvent()
					.getSource()
					.getClass()
					.getName()
					.equals("oracle.javatools.editor.gutter.LineGutterPlugin")) {
				tryContextMenu(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Releases always go through tryContextMenu because on some platforms the popup
			// trigger arrives on release rather than on press.
			tryContextMenu(e);
		}

		public void showPopup(BasicEditorPane editor, MouseEvent e) {
			// When the worksheet has no context menu, nothing is shown.
			ContextMenu m = m_worksheet.getContextMenu();
			if (m != null)
				m.show(m_worksheet.getContext(e));
		}

		public void hidePopup(BasicEditorPane editor) {

		}

		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			// Each document edit is wrapped in an UndoCommandWrapper bound to the worksheet
			// context and passed to the IDE CommandProcessor, so edits enter the IDE's undo
			// handling; exceptions from invoke are caught and ignored.
			UndoableEdit undo = e.getEdit();
			UndoCommandWrapper wrapper = new UndoCommandWrapper(undo);
			CommandProcessor cp = CommandProcessor.getInstance();
			wrapper.setContext(m_worksheet.getContext());
			try {
				cp.invoke(wrapper);
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Replaced by setToolbar; refreshed on typed keys and text insertions and torn down in
	 * dispose.
	 */
	private Toolbar m_toolbar = new Toolbar();
	/**
	 * Declared before m_editor because field initializers run in textual order and the editor is
	 * built from these keystroke contexts.
	 */
	private KeyStrokeContext[] localContexts = new KeyStrokeContext[] { Ide.getKeyStrokeContextRegistry().getContext("oracle/dbtools/worksheet/editor/accelerators.xml") };
	private BasicEditorPane m_editor = EditorFactory.createIdeEditorPane(localContexts);
	private EditorStatusBar m_statusBar = new EditorStatusBar();
	/**
	 * Shared with every RaptorEditorPlugin from the registry through setLineGutter.
	 */
	LineGutterPlugin m_sqlGutter = new LineGutterPlugin();
	/**
	 * Set only for script output panes in stand-alone mode; the latest one replaces any earlier
	 * reference.
	 */
	private ClickableScriptErrorPlugin m_clickableErrorPlugin;
	/**
	 * Built from m_editor, so it must stay after that field.
	 */
	BasicEditorOverview editorOverview = new BasicEditorOverview(m_editor);
	private JSplitPane splitter = null;
	/**
	 * Divider position saved when the last result tab closes and restored, then reset to 0, when
	 * the next panel is added; 0 means nothing to restore.
	 */
	int dividerLocation = 0;
	/**
	 * Result tabs; they become the splitter's bottom component on the first addPanel.
	 */
	private WorksheetTabbedPane m_tabs = new WorksheetTabbedPane();
	private static final String MARK_CATEGORY = "sqlbookmark";
	/**
	 * Holds the gutter submenu built by createContextMenu, not the outer popup.
	 */
	private JPopupMenu m_gutterCtxMenu;
	private GutterListener m_gutterListener = new GutterListener();
	
	/**
	 * Only insertions refresh toolbar actions; removals and attribute changes do nothing. The
	 * constructor's document property listener moves this listener to any replacement document.
	 */
	final DocumentListener m_documentListener = new DocumentListener() {
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
		@Override
		public void insertUpdate(DocumentEvent e) {
			View.updateToolbarActions(m_toolbar);
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
		}
	};

	//
	// Controller for moving the focus between the editor, the query builder and the results
	//

	class PrevNextEditorController implements Controller {

		/**
		 * List order is the index scheme used by getCurrentIdx: 0 is the top tabbed pane (editor
		 * and query builder), 1 is the result tabs.
		 */
		private List<Component> m_editorPaneList = new ArrayList<Component>();

		/**
		 * Must run after m_topPane exists; the constructor calls it right after both top tabs are
		 * added.
		 */
		void init() {
			m_editorPaneList.add(0, m_topPane);
			m_editorPaneList.add(1, m_tabs);
		}

		/**
		 * Tries the help-tracked component, then the last component seen by the main focus
		 * tracker, then the current keyboard focus owner; the first found inside a tracked pane
		 * decides. When that yields -1 or 0 while the top pane shows its second tab, 2 is
		 * returned, so the query builder counts as the position after the results. Example: focus
		 * in the editor with the editor tab selected gives 0; the same focus with the query
		 * builder tab selected gives 2; focus in a result tab gives 1 either way.
		 */
		int getCurrentIdx() {
			int idx = -1;
			Component comp = m_helpFocusComponent;
			idx = getContainingEditorPaneIdx(comp);
			if (idx < 0) {
				idx = getContainingEditorPaneIdx(m_focusComponent);
			}

			if (idx < 0) {
				idx = getContainingEditorPaneIdx(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
			}

			if(idx < 1 && m_topPane.getSelectedIndex() > 0) {
			    idx = 2;
			}
			
		    return idx;
		}

		/**
		 * For each tracked pane in list order, walks up the parents of comp until this panel;
		 * returns that pane's index on the first ancestor match, or -1 when comp is null or lies
		 * outside both panes.
		 */
		private int getContainingEditorPaneIdx(Component comp) {
			int idx = -1;
			int i = 0;
			int j = m_editorPaneList.size();
			for (; i < j; ++i) {
				Component editorPane = m_editorPaneList.get(i);

				Component c = comp;
	            for (; c != null && c != WorksheetGUI.this; c = c.getParent()) {
	                if (editorPane == c) {
	                	return i;
	                }
	            }
			}

			return idx;
		}

		/**
		 * Acts only when the context's view is this worksheet. Command 40 goes forward from editor
		 * to results to query builder, command 41 goes back the same way; both report the event
		 * handled even when the position matched no case.
		 */
		public boolean handleEvent(IdeAction action, Context context) {
			boolean rc = false;

			if (context.getView() == m_worksheet) {

				int id = action.getCommandId();

				if (40 == id) {

					int idx = getCurrentIdx();
					switch (idx) {
					case 0:
						// When focusOnResults returns false because there are no visible result
						// tabs, case 0 falls through into case 1 and the query builder is focused
						// instead.
						if (focusOnResults()) {
							break;
						}
					case 1:
						focusOnQueryBuilder();
						break;
					}
					rc = true;

				} else if (41 == id) {

					int idx = getCurrentIdx();
 					switch (idx) {
 					    case 2:
 					    	// When there are no visible results, case 2 falls through into case 1
 					    	// and focus goes straight to the editor.
 					    	if(focusOnResults()) {
 					    		break;
 					    	}
						case 1:
							focusOnWorksheet();
							break;
					}
					rc = true;
				}
			}

			return rc;
		}

		/**
		 * The editor tab is selected first because a focus request on a component in a hidden tab
		 * does not succeed.
		 */
		private boolean focusOnWorksheet() {
			m_topPane.setSelectedIndex(0);
			m_editor.requestFocusInWindow();
			return true;
		}

		/**
		 * Returns false only when there are no result tabs or the tab pane is hidden. A script
		 * output pane gets its caret made visible and scrolled into view before its text pane
		 * takes focus; a statement result grid with no selected row gets its first cell selected
		 * so keyboard navigation has a start; any other panel receives focus itself.
		 */
		private boolean focusOnResults() {
		    boolean result = false;
		    if (m_tabs.getNumberOfTabs() > 0 && m_tabs.isVisible()) {
		        Component panel = m_tabs.getSelectedResultPanel().getGUI();

		        if (panel instanceof RunScriptPanel) {
		            BasicEditorPane editor = ((RunScriptPanel) panel).getTextPane();
                    Caret caret = editor != null ? editor.getCaret() : null;
		            if (caret != null) {
		                if (!caret.isVisible()) {
		                    caret.setVisible(true);
		                }
		                editor.ensureCaretVisible();
		            }
		            panel = editor;
		        } else if (panel instanceof StatementRunnerResultsPanel) {
		            ResultSetTable table = ((StatementRunnerResultsPanel) panel).getResultSetTable();
		            if (table != null && table.getSelectedRow() < 0) {
                        table.changeSelection(0, 0, false, false);

                    }
                    panel = table;
		        }

		        panel.requestFocusInWindow();
		        result = true;
		    }
		    return result;
		}

		private boolean focusOnQueryBuilder() {
			// Selects the query builder tab before asking its view for focus, for the same reason
			// as focusOnWorksheet.
			m_topPane.setSelectedIndex(1);
			m_queryBuilderPanel.getGUI().getView().requestFocusInWindow();
			return true;
		}

		/**
		 * Enables command 40 while the position is below 2 and command 41 while it is above 0.
		 * Example: with position -1 (focus in no tracked pane and the editor tab selected), 40 is
		 * enabled and 41 disabled.
		 */
		public boolean update(IdeAction action, Context context) {
			boolean rc = false;

			if (context.getView() == m_worksheet) {
				int id = action.getCommandId();
				int idx = getCurrentIdx();

				if (40 == id) {
				    action.setEnabled(idx < 2);
					rc = true;
				} else if (41 == id) {
				    action.setEnabled(idx > 0);
					rc = true;
				}
			}

			return rc;
		}
	}

	private final PrevNextEditorController m_prevNextEditorController = new PrevNextEditorController();
	/**
	 * Steps between result tabs with commands 70 and 71, but only while the permanent focus owner
	 * is inside the result tabs; otherwise both methods return false.
	 */
	private final Controller m_prevNextTabController = new Controller() {
		public boolean handleEvent(IdeAction action, Context context) {
			if (!isRightContext()) {
				return false;
			}
			boolean rc = false;
			int id = action.getCommandId();
			if (70 == id) {
				// Bounds are checked before navigating: 70 needs a tab before the selected one and
				// 71 one after it. Example: with three tabs and index 2 selected, 71 is disabled
				// and left unhandled.
				if (m_tabs.getSelectedIndex() > 0) {
					m_tabs.navigateBack();
					rc = true;
				}
			} else if (71 == id) {
				if (m_tabs.getSelectedIndex() < (m_tabs
						.getNumberOfTabs() - 1)) {
					m_tabs.navigateForward();
					rc = true;
				}
			}
			return rc;
		}

		public boolean update(IdeAction action, Context context) {
			if (!isRightContext()) {
				return false;
			}
			boolean rc = false;
			int id = action.getCommandId();
			if (70 == id) {
				action.setEnabled(m_tabs.getSelectedIndex() > 0);
				rc = true;
			} else if (71 == id) {
				action.setEnabled(m_tabs.getSelectedIndex() < (m_tabs
						.getNumberOfTabs() - 1));
				rc = true;
			}
			return rc;
		}

		private boolean isRightContext() {
			return UIUtils.containsPermanentFocusOwner(m_tabs);
		}
	};

	//
	// Block indent/outdent, completion insight and comment toggling are handled by the worksheet editor
	//
	private final List<String> m_editSourceCommands = new ArrayList<String>(Arrays.asList(
		"block-indent",
		"block-outdent",
		"completion-insight",
		"toggle-java-comments"
	));

	/**
	 * Routes the listed IDE edit commands to the editor's own actions of the same name while this
	 * worksheet is the active view. An action whose text contains "Completion Insight" is also
	 * routed to the editor's completion-insight action even when its command string differs, but
	 * update only enables commands from the list.
	 */
	private final Controller m_editSourceController = new Controller() {
		public boolean handleEvent(IdeAction action, Context context) {
			if (context.getView() == m_worksheet) {
				String command = action.getCommand();
				if (m_editSourceCommands.contains(command)) {
					m_editor.invokeAction(command);
					return true;
				} else if (action.toString().contains("Completion Insight")) {
				    m_editor.invokeAction("completion-insight");
				    return true;
				}
			}

			return false;
		}

		public boolean update(IdeAction action, Context context) {
			if (context.getView() == m_worksheet) {
				String command = action.getCommand();
				if (m_editSourceCommands.contains(command)) {
					action.setEnabled(true);
					return true;
				}
			}

			return false;
		}
	};
	/**
	 * Cleared in dispose, after which methods that use the worksheet cannot run.
	 */
	private Worksheet m_worksheet;
	/**
	 * Written by m_focusHelper and read by getCurrentIdx and getFocusComponent; removeNotify
	 * leaves it as is.
	 */
	private Component m_focusComponent;
	/**
	 * Written by m_helpFocusHelper; cleared in removeNotify and when the last result tab closes.
	 */
	private Component m_helpFocusComponent;
	/**
	 * Set only when the context node is a TextNode; its buffer is acquired in the constructor and
	 * released in dispose.
	 */
	private TextNode m_node;

	private Handler m_handler;
	private FocusHelper m_focusHelper;
	private FocusHelper m_helpFocusHelper;
	private RaptorDnDPlugin m_dnd;
	WorksheetFoldingPlugin m_foldingPlugin;

	/**
	 * Registry plugins that are RaptorEditorPlugins, kept so connection changes can be pushed to
	 * them.
	 */
	List<RaptorEditorPlugin> m_installedPlugins = new ArrayList<RaptorEditorPlugin>();
	private QueryBuilderEditPanel m_queryBuilderPanel;
	private CustomTabbedPane m_topPane;

	public WorksheetGUI(Worksheet worksheet) {
		m_worksheet = worksheet;
        TextBuffer buffer = null;
        URL nodeurl = null;
        Context context = worksheet.getContext();
        // With no context, the editor gets an empty document and plugins get a null node URL.
        if (context != null) {
            Node node = context.getNode();
            if (node instanceof TextNode) {
                m_node = (TextNode) node;
                // Paired with releaseTextBuffer in dispose.
                buffer = m_node.acquireTextBuffer();
            }
            nodeurl = node.getURL();
        }
        // When a buffer was acquired the document is built on it; otherwise the document starts
        // with its own empty content.
        BasicDocument doc = (buffer != null) ? new BasicDocument("foo.plsql",
                buffer) : new BasicDocument("foo.plsql");

		this.setLayout(new BorderLayout());

        // set the editor properties
        m_editor.setText("");
        m_editor.setDocument(doc);

		// disable the Ctrl+Tab popup switcher in the editor
		m_editor.putClientProperty("nb.ctrltab.popupswitcher.disable", Boolean.TRUE);

        // install the editor plugins
        m_editor.installPlugin(new LineHighlightPlugin());

		m_dnd = new RaptorDnDPlugin();
		m_dnd.setWorksheetConnection(m_worksheet.getConnectionName());
		m_editor.installPlugin(m_dnd);
		m_editor.installPlugin(m_statusBar);
		m_editor.installPlugin(m_sqlGutter);
		m_editor.installPlugin(new BraceMatchingPlugin());

        // The raw cast reinterprets the registry's list as EditorPlugins; each one is installed,
        // and RaptorEditorPlugins also get the shared line gutter and node URL and are remembered
        // for connection updates.
        List<EditorPlugin> plugins =
            (List<EditorPlugin>) (List) WorksheetEditorPluginRegistry.getPlugins(context);
        for (EditorPlugin p : plugins) {
            m_editor.installPlugin(p);
            if (p instanceof RaptorEditorPlugin) {
                RaptorEditorPlugin rep = (RaptorEditorPlugin)p;
                rep.setLineGutter(m_sqlGutter);
                rep.setNodeURL(nodeurl);
                m_installedPlugins.add(rep);
            }   
        }


		final CodeFoldingMargin cfm;

		// The folding plugin owns the parser; the highlighter is registered as a parser listener
		// so highlighting follows parse results, and the tooltip plugin draws on the same
		// highlighter.
		m_foldingPlugin = new WorksheetFoldingPlugin();
		m_editor.installPlugin(m_foldingPlugin);
		cfm = m_foldingPlugin.getCodeFoldingMargin();
		final HighlightEditorPlugin hep = new HighlightEditorPlugin(m_editor, m_worksheet.getConnectionName(), m_worksheet);
		m_foldingPlugin.parser.addParserEventListener(hep);
		TooltipPlugin tooltipPlugin = new TooltipPlugin();
		m_editor.addToolTipProvider(tooltipPlugin.provider);
		m_editor.addPropertyChangeListener(tooltipPlugin);
		tooltipPlugin.addTooltip(hep);
	        
		// create a panel for the sql gutter and the folding margin
		JPanel gutterPanel = new JPanel(new BorderLayout());
		// The folding margin sits to the right of the line gutter, next to the text.
		gutterPanel.add(cfm, BorderLayout.EAST);
		gutterPanel.add(m_sqlGutter, BorderLayout.CENTER);

		// The click listener shows m_gutterCtxMenu, which createContextMenu builds on the next
		// line, both before the editor is displayed.
		m_sqlGutter.addGutterClickListener(m_gutterListener);
		createContextMenu();

		JScrollPane scroller = new JScrollPane(m_editor);
		// As the row header, the gutter panel scrolls vertically together with the editor.
		scroller.setRowHeaderView(gutterPanel);
		
		final JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(scroller, BorderLayout.CENTER);
		editorPanel.add(editorOverview.getGUI(), BorderLayout.EAST);

		editorOverview.addOverviewListener(new OverviewListener<BasicEditorOverviewMark>() {
			public void markAdded(BasicEditorOverviewMark mark) {
			}

			public void markRemoved(BasicEditorOverviewMark mark) {
			}

			public void markClicked(BasicEditorOverviewMark mark) {
				try {
					// Marks with a negative start offset are ignored; otherwise the jump goes
					// through the NavigationManager as an offset navigation point covering the
					// mark's length.
					int start = mark.getStartOffset();
					if (start < 0)
						return;
					int length = mark.getEndOffset() - start;
					OffsetNavigationPoint dest = new OffsetNavigationPoint(
							m_worksheet.getContext(), start, length);
					NavigationManager.getNavigationManager().navigateTo(dest);
				} catch (Exception e) {
					Assert.printStackTrace(e);
				}
			}

			public void overviewClicked(float position) {
				// Maps a relative position to a row: rows is the row of the last line, row =
				// round((rows - 1) * position) + 1, and the line for that row, less one, gives the
				// offset to centre the caret on. Example: 101 rows and position 0.5 give row 51.
				int lines = m_editor.getLineCount();
				int rows = m_editor.getRowForLine(lines);
				int row = Math.round((rows - 1) * position) + 1;
				int line = (m_editor.getLineFromRow(row)) - 1;
				int offset = m_editor.getLineStartOffset(line);
				m_editor.setCaretPositionCenter(offset);
			}

			public void overviewPopup(float position, MouseEvent e) {
			}
		});

		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		m_topPane = new CustomTabbedPane();
		// Tab 0 is the editor and tab 1 the query builder; focusOnWorksheet, focusOnQueryBuilder
		// and getCurrentIdx rely on this order.
		m_topPane.addTab(null, WorksheetResources.getString("WORKSHEET_TAB_TITLE"), editorPanel);

		// The query builder works on the same editor as the worksheet tab.
		m_queryBuilderPanel = new QueryBuilderEditPanel(m_editor);
		m_topPane.addTab(null, WorksheetResources.getString("QUERYBUILDER_TAB_TITLE"), m_queryBuilderPanel.getGUI());

		// init reads m_topPane and m_tabs, so it must follow the top pane's creation; the
		// controllers registered next use its list.
		m_prevNextEditorController.init();
		addEditorControllers();

		splitter.setTopComponent(m_topPane);
		splitter.setOneTouchExpandable(true);
		// A weight of 0.5 shares extra height evenly between the editor and the results.
		splitter.setResizeWeight(0.5);

		// Only the top component is set here; the result tabs become the bottom component when the
		// first panel is added.
		this.add(splitter, BorderLayout.CENTER);

		m_tabs.setSplitter(splitter);
		this.m_editor.getDocument().addDocumentListener(m_documentListener);
		
		// Move the listeners over when the editor's document is replaced
		m_editor.addPropertyChangeListener("document", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Document oldDoc = (Document)evt.getOldValue();
				if (oldDoc != null) {
					oldDoc.removeDocumentListener(m_documentListener);
					// m_handler exists only between addNotify and removeNotify, so a document
					// swapped while the panel is not displayed gets only the document listener;
					// addNotify then adds the handler to whatever document is current.
					if (m_handler != null) {
						oldDoc.removeUndoableEditListener(m_handler);
					}
				}
				Document newDoc = (Document)evt.getNewValue();
				if (newDoc != null) {
					newDoc.addDocumentListener(m_documentListener);
					if (m_handler != null) {
						newDoc.addUndoableEditListener(m_handler);
					}
				}
			}
		});

	    // The selection mode follows the state of action 81: when set and the editor supports
	    // column selection, columns with selection type 21 are used; otherwise wrap selection with
	    // type 20. If columns were asked for but are unsupported, the action's state is cleared so
	    // it matches the editor.
	    if (m_editor.getCaret() instanceof BasicCaret) {
			EditorSelection es;
			IdeAction action = IdeAction.get(81);

			if (action.getState()) {
				es = new EditorSelectionColumns();
				if(es.canSupportEditor(m_editor)) {
					this.m_editor.putIntegerProperty("caret-editor-selection-type", 21);
				} else {
					es = new EditorSelectionWrap();
					this.m_editor.putIntegerProperty("caret-editor-selection-type", 20);
					action.setState(false);
				}
			} else {
				es = new EditorSelectionWrap();
				this.m_editor.putIntegerProperty("caret-editor-selection-type", 20);
			}

			((BasicCaret)m_editor.getCaret()).setEditorSelection(es);
			es.install(this.m_editor);
	    }
		// Feeds propertyChange below.
		m_editor.addPropertyChangeListener("editor-font", this);

		// Shift+Alt+F8 / Shift+Meta+F8 start resizing the splitter from the keyboard
		KeyStroke ctrlAltShiftF8 = KeyStroke.getKeyStroke("shift alt pressed F8");
		KeyStroke ctrlCmdShiftF8 = KeyStroke.getKeyStroke("shift meta pressed F8");
		// Bound at WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so the keys work wherever focus is inside
		// the split pane; startResize is an action of the split pane's own UI.
		splitter.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlAltShiftF8, "startResize");
		splitter.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlCmdShiftF8, "startResize");
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (m_handler == null) {
			m_handler = new Handler();
			m_editor.addPopupManager(m_handler);
			m_editor.addKeyListener(m_handler);
			m_editor.getDocument().addUndoableEditListener(m_handler);

			m_focusHelper = new FocusHelper();

			m_helpFocusHelper = new FocusHelper();
			m_helpFocusHelper.setIsForHelp();
		}
	}

	WorksheetTabbedPane getWorksheetTabbedPane() {
		return m_tabs;
	}
	
	/**
	 * Builds once: a gutter submenu with a line-number toggle and the IDE bookmark commands,
	 * nested in an outer popup. The outer popup opens on middle or right presses on this panel,
	 * positioned over the line gutter, while m_gutterCtxMenu keeps the submenu that GutterListener
	 * shows directly.
	 */
	private void createContextMenu() {
		if (m_gutterCtxMenu == null) {
			final JPopupMenu menu = new JPopupMenu("Context Menu");
			JMenuItem ln = new JMenuItem(WorksheetResources.getString("WORKSHEET_MENU_LINE_NUMBERS"));
			JPopupMenu pm = new JPopupMenu(WorksheetResources.getString("WORKSHEET_MENU_GUTTER"));
			ln.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Flips show-line-numbers in the shared EditorProperties rather than on this
					// editor alone.
					EditorProperties props = EditorProperties.getProperties();
					boolean on = props.getBooleanProperty("show-line-numbers");
					props.putBooleanProperty("show-line-numbers", !on);
				}
			});
			pm.add(ln);
			pm.addSeparator();

			IdeAction act = IdeAction.find(Ide.findOrCreateCmdID("ojb.ToggleBookmarkCommand"));
			// Each menu item built from an IdeAction takes its label and enablement from that
			// action.
			JMenuItem mi = new JMenuItem(act);
			pm.add(mi);

			act = IdeAction.find(Ide.findOrCreateCmdID("ojb.GotoBookmarkCommand"));
			mi = new JMenuItem(act);
			pm.add(mi);

			act = IdeAction.find(Ide.findOrCreateCmdID("ojb.NextBookmarkCommand"));
			mi = new JMenuItem(act);
			pm.add(mi);

			act = IdeAction.find(Ide.findOrCreateCmdID("ojb.PreviousBookmarkCommand"));
			mi = new JMenuItem(act);
			pm.add(mi);

			act = IdeAction.find(Ide.findOrCreateCmdID("ojb.RemoveBookmarksFromFileCommand"));
			mi = new JMenuItem(act);
			pm.add(mi);

			act = IdeAction.find(Ide.findOrCreateCmdID("ojb.RemoveAllBookmarksCommand"));
			mi = new JMenuItem(act);
			pm.add(mi);

			menu.add(pm);

			this.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					int mod = me.getModifiers();
					if ((mod & InputEvent.BUTTON2_MASK) != 0 || (mod & InputEvent.BUTTON3_MASK) != 0) {
						menu.show(m_sqlGutter, me.getX(), me.getY());
					}
				}
			});

			m_gutterCtxMenu = pm;
		}
	}

	/**
	 * Tears down in an order that uses each field before it is cleared: toolbar, text buffer,
	 * query builder and top tabs first, then the action controllers, and the editor last after the
	 * folding plugin and document listener are removed. Afterwards m_editor, m_worksheet and
	 * m_queryBuilderPanel are null, so methods using them cannot run.
	 */
	void dispose() {
		m_toolbar.dispose();
		m_toolbar.removeAll();
		if(this.m_node != null) {
			m_node.releaseTextBuffer();
		}
		m_queryBuilderPanel.dispose();
		DefaultListModel lm = m_topPane.getTabModel();
		// Removing index 0 until the model is empty takes every tab regardless of how the model
		// shrinks.
		while (!lm.isEmpty()) {
			m_topPane.removeTab((DefaultCustomTabPage)lm.getElementAt(0));
		}
		m_queryBuilderPanel = null;
		removeEditorControllers();

		m_worksheet = null;

        m_foldingPlugin.deinstall(m_editor);
		m_editor.getDocument().removeDocumentListener(m_documentListener);
		m_editor = null;
	}

	EditorStatusBar getEdtiorStatusBar() {
		return m_statusBar;
	}

	Component getFocusComponent() {
		return m_focusComponent;
	}
	Component getHelpFocusComponent() {
		return m_helpFocusComponent;
	}

	private Icon getIcon(String path)
    {
        URL location = getClass().getResource(path);
        return location != null ? new ImageIcon(location) : null;
    }

	Toolbar getToolbar() {
		return m_toolbar;
	}

	/**
	 * Replaces the toolbar that the key and document listeners refresh and that dispose tears
	 * down.
	 */
	public void setToolbar(Toolbar toolbar) {
		m_toolbar = toolbar;
	}

	@Override
	public void removeNotify() {
		if (m_handler != null) {
			m_editor.removePopupManager(m_handler);
			m_editor.removeKeyListener(m_handler);
			m_editor.removeMouseListener(m_handler);
			m_editor.getDocument().removeUndoableEditListener(m_handler);
			m_helpFocusHelper.cleanup();
			m_helpFocusHelper = null;
			m_helpFocusComponent = null;
			
			m_focusHelper.cleanup();
			m_focusHelper = null;
			m_handler = null;
		}
		super.removeNotify();
	}

	/**
	 * Each press and release moves focus to the clicked component first; the context menu appears
	 * only when the event is the platform popup trigger and the worksheet yields a context.
	 */
	private void tryContextMenu(MouseEvent e) {
		Component comp = e.getComponent();
		comp.requestFocusInWindow();
		if (e.isPopupTrigger()) {
			Context context = m_worksheet.getContext(e);
			if (context != null)
				m_worksheet.getContextMenu().show(context);
		}
	}

	/**
	 * Each call creates a new Callback, so each run context has its own wait cursor state.
	 */
	void updateContext(WorksheetContext context) {
		context.setEditor(m_editor);
		context.setCallback(new Callback());
	}

	void addPanel(WorksheetResultPanel panel) {

	    // Runs when a result tab closes; only once no tabs remain does it save the divider
	    // position, remove the tab pane from the splitter, drop this panel from help focus
	    // tracking, deinstall the clickable-error plugin from a script panel and clear the help
	    // focus component.
	    ITabCloseListner l = new ITabCloseListner() {
			@Override
			public void tabClosed() {
				if(m_tabs!=null){
					if(m_tabs.getNumberOfTabs()<=0){
						if(splitter!=null){
							dividerLocation=splitter.getDividerLocation();
							splitter.remove(m_tabs);
						}
						if(m_helpFocusHelper!=null){
							m_helpFocusHelper.removeFocusListenerRecurse(panel.getGUI());
						}
						if(panel!=null && panel instanceof RunScriptPanel) {
							if(m_clickableErrorPlugin!=null) {
								m_clickableErrorPlugin.deinstall(((RunScriptPanel)panel).getTextPane());
							}
						}
						m_helpFocusComponent=null;
					}
				}
			}
		};

		
		ArrayList<ITabCloseListner> listeners = new ArrayList<ITabCloseListner>();
		listeners.add(l); 
		// Script output panes get a property pointing back at the worksheet editor; in stand-alone
		// mode a clickable-error plugin is also installed on them.
		if(panel instanceof RunScriptPanel) {
		    BasicEditorPane editor = ((RunScriptPanel)panel).getTextPane();
		    editor.putProperty("worksheet.topcomponent", m_editor);
            if(RaptorExtensionConstants.isStandAlone()) {
    			m_clickableErrorPlugin = new ClickableScriptErrorPlugin();
    			((RunScriptPanel)panel).getTextPane().installPlugin(m_clickableErrorPlugin);
            }
		}
		m_tabs.addTab(panel, listeners);
		
		// make sure bottom component is set
		if(splitter.getBottomComponent()==null){
			splitter.setBottomComponent(m_tabs);
		}
		// A saved divider position is applied once and then cleared. Example: closing the last tab
		// at 300 pixels stores 300, and the next added panel reopens the split there.
		if(dividerLocation!=0){
			splitter.setDividerLocation(dividerLocation);
			dividerLocation=0;
		}

		if (panel != null) {
			if(panel instanceof RunScriptPanel) {
				// track focus in the script output pane
				((RunScriptPanel)panel).getTextPane().addFocusListener(m_focusHelper);
			}
			//
			// Refresh help focus tracking over the result tabs
			//
			if (m_helpFocusHelper != null) {
				// Removing before adding keeps each result component from receiving the help
				// listener twice while picking up newly added ones.
				m_helpFocusHelper.removeFocusListenerRecurse(m_tabs);
				m_helpFocusHelper.addFocusListenerRecurse(m_tabs);
			}
		}
	}

	WorksheetResultPanel getSelectedResultPanel() {
		return m_tabs.getSelectedResultPanel();
	}

	private CompletionInsight m_insight = null;
	private List<String> bindVars = new LinkedList<String>();

    /**
     * Clears and refills the list in place, so the same list object passed to each
     * CompletionInsight by invokeInsight sees the new names; args must not be null.
     */
    public void setBindVariables(List<String> args) {
        
        if(!this.bindVars.isEmpty())
            this.bindVars.clear();

        this.bindVars.addAll(args);
    }

    /**
     * Acts only when the isOracle check of Connections accepts connName. Any earlier insight
     * plugin is deinstalled first so only one is installed, and the new one is built from the
     * worksheet's parser and the current bind variables; for other connections the existing plugin
     * stays.
     */
    public void invokeInsight(String connName) {
        
        m_worksheet.getContext();
        
        if(Connections.getInstance().isOracle(connName)) {
            
            if(m_insight != null) {
                m_editor.deinstallPlugin(m_insight);
            }
            
            m_insight = new CompletionInsight(connName, m_worksheet.getParser(),this.bindVars);
            m_editor.installPlugin(m_insight);
        }
    }

	/**
	 * @return basic editorPane
	 */
	public BasicEditorPane getEditorPane() {
		return m_editor;
	}

	 /**
	  * Last name pushed to the plugins, used to skip repeated updates.
	  */
	 private String _lastConnName;

		/**
		 * The query builder always gets the name; the drag-and-drop plugin and registry plugins
		 * are updated only when the name changes or is null. Example: two calls with the same name
		 * update them once. The highlighter is then rebuilt every time for the worksheet's current
		 * connection.
		 */
		void updateWorksheetConnection(String connName) {
			m_queryBuilderPanel.setConnection(connName);
		    if (connName == null || !connName.equals(_lastConnName)) {
		        _lastConnName = connName;
                m_dnd.setWorksheetConnection(connName);
                for (RaptorEditorPlugin rep: m_installedPlugins) {
                    rep.setConnection(connName);
                }
		    }
		PropertyChangeListener[] pcl = m_editor.getPropertyChangeListeners();
		// The listener array is a snapshot, so removing and adding listeners inside the loop does
		// not disturb it; a failure for one listener is logged and the loop continues.
		for (PropertyChangeListener e : pcl) {
			try {
				if (e instanceof TooltipPlugin) {
					final TooltipPlugin tp = (TooltipPlugin) e;
					m_editor.removePropertyChangeListener(tp);
					m_editor.removeToolTipProvider(tp.provider);
					// The new highlighter replaces the old one in the parser and feeds a new
					// tooltip plugin; stateChanged applies the parser's current state to it at
					// once.
					final HighlightEditorPlugin hep = new HighlightEditorPlugin(
							m_editor, m_worksheet.getConnectionName(),
									this.m_worksheet);
					m_foldingPlugin.parser.replaceHighlighter(hep);
					TooltipPlugin tooltipPlugin = new TooltipPlugin();
					m_editor.addToolTipProvider(tooltipPlugin.provider);
					m_editor.addPropertyChangeListener(tooltipPlugin);
					tooltipPlugin.addTooltip(hep);
					hep.stateChanged(m_foldingPlugin.parser);
				}
			} catch (Throwable t) {
				oracle.dbtools.util.Logger.warn(this.getClass(), t);
			}
		}
	}

	/**
	 * Registers the edit-command controller on each listed action and the focus and tab
	 * controllers on command ids 40, 41, 70 and 71; removeEditorControllers mirrors this in
	 * dispose, so both must cover the same commands.
	 */
	private void addEditorControllers() {
		for (String command : m_editSourceCommands) {
			IdeAction action = IdeAction.find(command);
			action.addController(m_editSourceController);
		}
		IdeAction.addController(40, m_prevNextEditorController);
		IdeAction.addController(41, m_prevNextEditorController);

		IdeAction.addController(70, m_prevNextTabController);
		IdeAction.addController(71, m_prevNextTabController);
	}

	private void removeEditorControllers() {
		for (String command : m_editSourceCommands) {
			IdeAction action = IdeAction.find(command);
			action.removeController(m_editSourceController);
		}
		IdeAction.removeController(40, m_prevNextEditorController);
		IdeAction.removeController(41, m_prevNextEditorController);

		IdeAction.removeController(70, m_prevNextTabController);
		IdeAction.removeController(71, m_prevNextTabController);
	}

	QueryBuilderEditPanel getQueryBuilderEditPanel(){
		return m_queryBuilderPanel;
	}

	/**
	 * Only the action's state is cleared; the caret keeps its installed selection object, while
	 * the constructor reads that state when choosing a selection mode.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// When the font changes under column selection and the font is not fixed width, the state
		// of action 81 is set to false.
		if (pce.getPropertyName().equals("editor-font")) {
	    	if (m_editor.getCaret() instanceof BasicCaret) {
	    		if(((BasicCaret)m_editor.getCaret()).getEditorSelection() instanceof EditorSelectionColumns) {
		    		if(!EditorSelectionColumns.isEditorFixedWidthFont(m_editor)) { 
		    			IdeAction action = IdeAction.get(81);
		    			action.setState(false);
		    		}
	    		}
	    	}
		}
	} 
}
