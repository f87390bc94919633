/*
 * Customizes the IDE when it runs as the standalone database tool, and does nothing unless
 * RaptorExtensionConstants.isStandAlone() is true. initialize prunes and rearranges menus and
 * hides some popup entries as they are added. It wires the format, URL chooser and class-loader
 * hooks, swaps in its own editor options tree and sets a breakpoint default. It also strips a
 * Breakpoints window toolbar button and registers a file recognizer. The nested StubController
 * disables actions handed to it, JavaVersion decides whether a JDK warning dialog appears once the
 * main window opens, and the enum constant held in bug14083501 chooses how the toolbar change is
 * wrapped so JTable key bindings survive it.
 */
package oracle.dbtools.raptor.standalone;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.proformatter.ConfigProFormat;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.CodeCompletionOptionsPanel;
import oracle.dbtools.raptor.config.ConfigFormatChangeListener;
import oracle.dbtools.raptor.config.EditorOptionsPanel;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.config.SyntaxColorsOptionsPanel;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.dbtools.raptor.navigator.NavWindow;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.ide.Addin;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.ProductInformation;
import oracle.ide.ceditor.CodeEditorAddin;
import oracle.ide.ceditor.options.CaretOptions;
import oracle.ide.ceditor.options.CaretOptionsPanel;
import oracle.ide.ceditor.options.DisplayOptions;
import oracle.ide.ceditor.options.DisplayOptionsPanel;
import oracle.ide.ceditor.options.EditorOptions;
import oracle.ide.ceditor.options.FontSizeOptions;
import oracle.ide.ceditor.options.FontSizeOptionsPanel;
import oracle.ide.ceditor.options.GutterOptionsPanel;
import oracle.ide.ceditor.options.OptionsArb;
import oracle.ide.ceditor.options.PrintingHTMLOptions;
import oracle.ide.ceditor.options.PrintingHTMLOptionsPanel;
import oracle.ide.ceditor.options.PrintingOptions;
import oracle.ide.ceditor.options.PrintingOptionsPanel;
import oracle.ide.ceditor.options.UndoOptions;
import oracle.ide.ceditor.options.UndoOptionsPanel;
import oracle.ide.config.ClientSetting;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.MenuItem;
import oracle.ide.controls.Toolbar;
import oracle.ide.db.model.SqlNode;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.model.Node;
import oracle.ide.model.Recognizer;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.Navigable;
import oracle.ide.util.IdeUtil;
import oracle.ide.view.View;
import oracle.ide.view.ViewEvent;
import oracle.ide.view.ViewListener;
import oracle.javatools.db.PlSql;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.PlatformUtils;
import oracle.javatools.util.Version;
import oracle.jdeveloper.db.adapter.DatabaseProvider;
import oracle.jdeveloper.db.adapter.DatabaseProviderClassLoaderFactory;
import oracle.jdevimpl.bookmarks.BookmarkOptions;
import oracle.jdevimpl.bookmarks.BookmarkOptionsPanel;
import oracle.jdevimpl.bookmarks.resource.BookmarkArb;
import oracle.jdevimpl.runner.debug.BreakpointsWindowSettings;
import oracle.jdevimpl.runner.debug.JDebugger;
import oracle.jdevimpl.runner.debug.SharedActions;
import oracle.jdevimpl.runner.run.JRunner;

/**
 * Loaded as an IDE addin; all customization happens in initialize.
 */
public class RaptorStandaloneAddin implements Addin {

	public RaptorStandaloneAddin() {
		super();
	}
	/**
	 * Single shared controller for actions passed to stubAction. The action is attached to
	 * INSTANCE and its command id is recorded in s_actions, so stubbing the same action twice adds
	 * nothing new to the set.
	 */
	private static class StubController implements Controller {
		private static Set<Integer> s_actions = new HashSet<Integer>(); 
		private StubController() {}
		private static StubController INSTANCE = new StubController();
		static void stubAction(IdeAction ia) {
			ia.addController(INSTANCE);
			s_actions.add(ia.getCommandId());
		}
		@Override
		public boolean handleEvent(IdeAction arg0, Context arg1) {
			// Reports the command as handled only for stubbed ids; returning false for any other
			// id leaves the decision to the action's other controllers.
			if (s_actions.contains(arg0.getCommandId())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean update(IdeAction arg0, Context arg1) {
			// Disabling inside update keeps a stubbed action greyed out every time the IDE
			// refreshes action state, not just once.
			if (s_actions.contains(arg0.getCommandId())) {
				arg0.setEnabled(false);
				return true;
			} else {
				return false;
			}
			
		}
		
	}

	public void initialize() {
		if (RaptorExtensionConstants.isStandAlone()){
			Menubar ide = (Menubar) Ide.getMenubar();
			// Removes the reopen submenu, the reload-nodes item under File and the first View item
			// labelled "Refresh", then moves the Source menu under Edit; all of this happens
			// before the popup listener below is installed.
			JMenu jMenu = MenuManager.getJMenu("FileReopen");
			jMenu.getParent().remove(jMenu);
			// get from main
			Component jMenuItem = ide.getChildById(MenuManager.getJMenu("File"), IdeActions.getFileReloadNodesAction().getCommandId());
			jMenuItem.getParent().remove(jMenuItem);
			JMenu jMenu3 = MenuManager.getJMenu("View");
			removeMenuItem(jMenu3, "Refresh");
			moveSourceMenu();

			// take out GC
			JMenuBar menubar = (JMenuBar) ide.getGUI(true);
			// Filters items as they are added to menu popups, removing the garbage-collect action
			// and any action whose command is "tooltip-insight".
			ContainerListener containerListener = new ContainerListener() {
				public void componentAdded(ContainerEvent e) {
					if (e.getSource() instanceof JPopupMenu && e.getChild() instanceof MenuItem) {
						IdeAction action = (IdeAction) ((MenuItem)e.getChild()).getAction();

						// Matches by command id, so any item carrying the shared GC action is
						// dropped, not just one particular instance.
						if (action.getCommandId() == SharedActions.getInstance().getGcAction().getCommandId()) {
							((JPopupMenu)e.getSource()).remove(e.getChild());
						} else if (action.getCommand() != null && action.getCommand().equals("tooltip-insight"))  {
							((JPopupMenu)e.getSource()).remove(e.getChild());
						}
					}
				}
				public void componentRemoved(ContainerEvent e) {
				}
			};
			// The listener is added to each top-level JMenu and to its popup, but only events
			// whose source is a JPopupMenu act, so the filtering effectively happens on popup
			// contents as they fill.
			for (int i = 0; i < menubar.getMenuCount(); i++) {
				JMenu m = menubar.getMenu(i);			
				m.addContainerListener(containerListener);
				m.getPopupMenu().addContainerListener(containerListener);
			}
			menubar = (JMenuBar) ide.getGUI(true);

			String extras;
			// The user-agent extras are set only when that non-user config key is present;
			// otherwise ProductInformation is left untouched.
			if ((extras = NonUserConfigOptions.get("raptor.user.agent.extras")) != null) {
			    ProductInformation.getProductInformation().setUserAgentExtras(extras);
			}
			
			// format
			ConfigProFormat.getInstance().addStructureChangeListener(new ConfigFormatChangeListener());
			ConfigFormatChangeListener.setEditorTab();

			
			// URL stuff
			DialogUtil.addURLChooserShortcutProvider(new URLChooserShortcuts());
			
			// RaptorClassLoader
			DatabaseProvider.setClassLoaderFactory(new DatabaseProviderClassLoaderFactory() {
				@Override
				public ClassLoader getClassLoader(String key) {
					// Database providers obtain their class loaders by key from RaptorClassLoader
					// rather than from their default factory.
					return RaptorClassLoader.findClassLoader(key);
				}
			});
			
			final JavaVersion ver = new JavaVersion();
			// The check runs now, but the critical dialog is shown only from mainWindowOpened, so
			// it appears after the main window exists; the message is formatted from the current
			// version, the minimum Java 6 update and the minimum Java 5 version.
			if (!ver.isSupported()) {
				Ide.addIdeListener( new IdeListener() {
					@Override
					public void addinsLoaded(IdeEvent arg0) {
					}
					@Override
					public void mainWindowClosing(IdeEvent arg0) {
					}

					@Override
					public void mainWindowOpened(IdeEvent arg0) {
						MessageDialog.critical(null, ExtrasArb.format("JDK_VERSION_ERROR", ver.currentVersion(), ver.minSupportedJava6Version(), ver.minJava5Version())
								, ExtrasArb.getString("JDK_VERSION_ERROR_TITLE"), null);
					}						
				});
			}
			
			// editor option panels and breakpoint defaults for SQL Developer
			Preferences prefs = Preferences.getPreferences();
			CodeEditorAddin cea = (CodeEditorAddin) AddinManager.getAddinManager().getAddin(CodeEditorAddin.class);
			// If the code editor addin is not loaded, the editor options tree is left as the IDE
			// built it.
			if (cea !=null){
			    // replace the default editor navigable with our own
				ClientSetting.deregisterUI(cea.getEditorNavigable());
				
				String lab = OptionsArb.getString(0);
				Navigable nav = 
					new Navigable(Messages.getString("RaptorStandaloneAddin.1"), EditorOptionsPanel.class);  
				Navigable editorTab = new Navigable(lab,EditorOptionsPanel.class);
				ClientSetting.registerUI(editorTab);
				// Each page's static applyOptions is fed the options read from the stored
				// preferences, so saved settings take effect at startup rather than only when the
				// page is first opened.
				EditorOptionsPanel.applyOptions(EditorOptions.getInstance(prefs));				
				
				lab = BookmarkArb.getString(32);
				nav = new Navigable(lab,BookmarkOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				BookmarkOptionsPanel.applyOptions(BookmarkOptions.getInstance(prefs));
				
				lab = OptionsArb.getString(137);
				nav = new Navigable(lab,CaretOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				CaretOptionsPanel.applyOptions(CaretOptions.getInstance(prefs));
				// these two use the same instance
				lab = OptionsArb.getString(16);
				nav = new Navigable(lab,DisplayOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				DisplayOptions disp = DisplayOptions.getInstance(prefs);
				DisplayOptionsPanel.applyOptions(disp);
				
				lab = OptionsArb.getString(34);
				nav = new Navigable(lab,GutterOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				GutterOptionsPanel.applyOptions(disp);

				lab = OptionsArb.getString(60);
				nav = new Navigable(lab,FontSizeOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				FontSizeOptionsPanel.applyOptions(FontSizeOptions.getInstance(prefs));

				lab = Messages.getString("RaptorStandaloneAddin.3");  
				nav = new Navigable(lab,SyntaxColorsOptionsPanel.class);
				// The syntax colour and code completion pages are added as children, but no
				// applyOptions call is made for them here.
				editorTab.addChildNavigable(nav);
				lab = Messages.getString("RaptorStandaloneAddin.2");
				nav = new Navigable(lab,CodeCompletionOptionsPanel.class);  
				editorTab.addChildNavigable(nav);

				lab = OptionsArb.getString(167);
				nav = new Navigable(lab,PrintingOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				PrintingOptionsPanel.applyOptions(PrintingOptions.getInstance(prefs));

				lab = OptionsArb.getString(179);
				nav = new Navigable(lab,PrintingHTMLOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				PrintingHTMLOptionsPanel.applyOptions(PrintingHTMLOptions.getInstance(prefs));
				
				lab = OptionsArb.getString(72);
				nav = new Navigable(lab,UndoOptionsPanel.class);
				editorTab.addChildNavigable(nav);
				UndoOptionsPanel.applyOptions(UndoOptions.getInstance(prefs));
				
			}
			
			// be nice about percolating down the "project" breakpoint option
			BreakpointsWindowSettings bws = BreakpointsWindowSettings.getInstance(prefs);
			if (null != bws) {
				// Sets "project" only when the key is absent, so a scope the user already stored
				// is never overwritten.
				if (!bws.containsKey("breakpointScope")) {
					bws.setBreakpointScope("project");
				}
			}
			
			// customize the Breakpoints window toolbar
			bug14083501.fix();



			// stub out command for legacy implementation of java run
			IdeAction actionRunProject = JRunner.getInstance().getActionRunProject();
			// The run-project action can be null; only an existing action is handed to
			// StubController.
			if (actionRunProject != null) {
				StubController.stubAction(actionRunProject);
			}

			// context
			NavWindow.setContextSupportClass(RaptorContextSupport.class);
			
			// recognizers for database URLs and SQL / PL/SQL files
			Recognizer plsql = new Recognizer() {
				@Override
				public Class<? extends Node> recognize(URL url) {
					// Database URLs are classified by base type alone. Other URLs must be regular
					// files that are not on an "ide." protocol, and their first characters must
					// lex and mostly parse as SQL before a node class is returned; null means not
					// recognized.
					if (DBURLFormatHelper.isDBURL(url)) {

						String type = DBURLFormatHelper.getBaseType(url);
						// Beyond what PlSql.isPlSql accepts, package bodies, type bodies and
						// anonymous blocks also open as PL/SQL nodes; every other database object
						// type gets null.
						if (PlSql.isPlSql(type) || "PACKAGE BODY".equals(type) || "TYPE BODY".equals(type) || "BLOCK".equals(type)) {
							return PlSqlNode.class;
						}
						return null;
					} else {
						//check for ide. protocol as lexer takes a long time to run
						if (url.getProtocol().startsWith("ide.")) {
							return null;
						}
						//check for directory as lexer takes a long time to run
						if (!URLFileSystem.isRegularFile(url)) {
							return null;
						}					
						InputStream is = null;
						try {
							is = URLFileSystem.openInputStream(url);
							// Decoding uses the IDE's configured encoding, so the lexer sees the
							// same characters the editor would.
							InputStreamReader isr = new InputStreamReader(is,IdeUtil.getIdeEncoding());
							// Only the first 5000 characters are lexed; only the characters
							// actually read from the buffer are used.
							int length = 5000;
							char[] cbuf = new char[length];
    	                    // read returns -1 on an empty stream; Math.max clamps that to 0, so an
    	                    // empty file lexes an empty string, yields no tokens and returns null.
    	                    int read = isr.read(cbuf, 0, length);
    	                    // does it lex
    	                    List<LexerToken> lts = LexerToken.parse(new String(cbuf, 0, Math.max(read, 0)), false);
    	                    
    	                    if (lts.size() == 0) { // if lex doesn't work then don't bother parsing as a plsql file will not even lex
    	                        return null;
    	                    }
    	                    
    	                    SqlEarley se = SqlEarley.getInstance();
    	                    Matrix matrix = new Matrix(se);
    	                    se.parse(lts,matrix);
    	                    
    	                    // see how far it took us
    	                    int max = 0;
    	                    // Scans down from the last token index for the highest l that has a
    	                    // matrix entry at the pair (l,l); if none has one, max stays 0.
    	                    for (int l = lts.size(); 0 < l; l--) {
    	                        if (null != matrix.get(Service.lPair(l, l))) {
    	                            max = l;
    	                            break;
    	                        }
    	                    }
    	                    Long coordPair = Service.lPair(max, max);
    	                    // max is then raised to the largest Service.lY value among all keys
    	                    // from the (max,max) pair up to the matrix's last key.
    	                    SortedMap<Long, ?> subMap = matrix.subMap(coordPair, true, matrix.lastKey(), true);    	                    
    	                    for (Long ltLong:subMap.keySet()){
    	                        int j = Service.lY(ltLong);
    	                        if (max < j) {
    	                            max = j;
    	                        } 
    	                    }
    	                    
    	                    // Rejects input only when the parse falls short of the end and also
    	                    // stopped early; with 20 tokens and max 5, 6 < 20 and 5 < 10, so null
    	                    // is returned, while with max 12 the file still counts as SQL.
    	                    if (max + 1 < (lts.size()) && max < 10 ) {
    	                        return null;
    	                    }
    	                    int tot = 0;
    	                    // Only the first five tokens are checked for a PL/SQL keyword; the
    	                    // sixth iteration sees tot at 5 and returns SqlNode. For example,
    	                    // "CREATE OR REPLACE PACKAGE foo" hits PACKAGE as the fourth token and
    	                    // yields PlSqlNode.
    	                    for (LexerToken lt : lts) {
    	                        if (tot++ > 4) { // number of names before anything meaningful in header name
    	                            return SqlNode.class;
    	                        }
    	                        if ("PROCEDURE".equals(lt.content) ||
    	                               "FUNCTION".equals(lt.content) ||
    	                               "PACKAGE".equals(lt.content) ||
    	                               "TYPE".equals(lt.content) ||
    	                               "TRIGGER".equals(lt.content) 
    	                                   ) {
                                                    return PlSqlNode.class;
                                                }
								
							}
							// Reached when there are five or fewer tokens and none is a PL/SQL
							// keyword.
							return SqlNode.class;
						} catch (IOException e) {
						} catch (NullPointerException e) {
							// An IOException is swallowed and falls through to the final return
							// null; a NullPointerException returns null directly, and the stream
							// is still closed in finally.
							return null;
						}
						finally {
							if (is != null) {
								try {
									is.close();
								}
								catch (Exception e) {
								}
							}
						}
					}
					return null;
				}
			};
			// Registered through the low-priority entry point, so the recognizer is added at that
			// priority rather than as a regular one.
			Recognizer.registerLowPriorityRecognizer(plsql);

		}
	}

	/**
	 * Looks for the top-level menu whose text equals the localized "Source" label with its
	 * mnemonic marker stripped, then re-parents it under Edit and restores its mnemonic from the
	 * same localized string.
	 */
	private void moveSourceMenu() {
		Container container = Ide.getMenubar().getGUI(false);
		// innefficient - but low impact
		for (int k = 0; k < container.getComponentCount(); k++) {
			Component c = container.getComponent(k);
			if (c instanceof JMenu) {
				JMenu tempJMenu = (JMenu) c;
				String strippedSource = StringUtils.stripMnemonic(Messages.getString("Source"));  //$NON-NLS-1$
				Integer keyCode = StringUtils.getMnemonicKeyCode(Messages.getString("Source"));  //$NON-NLS-1$
				
				// The comparison is against the stripped text because a menu's displayed text does
				// not contain the mnemonic marker.
				if (strippedSource.equals(tempJMenu.getText())) {
					JMenu jMenu = MenuManager.getJMenu("Edit");
					container.remove(tempJMenu);
					tempJMenu.setMnemonic(keyCode);
					jMenu.add(tempJMenu);
				}
			}
		}
	}
	/**
	 * Removes only the first MenuItem whose text equals the given string exactly; other component
	 * types such as submenus or separators are ignored.
	 */
	private void removeMenuItem(JMenu menu, String text) {
		for (Component component : menu.getMenuComponents()) {
			if (component instanceof MenuItem) {
				MenuItem mi = (MenuItem) component;
				if (text.equals(mi.getText())){
					menu.remove(mi);
					break;
				}
			}
		}
	}
	/**
	 * This constant decides which strategy initialize runs for the Breakpoints toolbar change;
	 * here the escape key binding of the JTable ancestor map is saved and put back around it.
	 */
	private static final FixBug14083501 bug14083501 = FixBug14083501.CACHE_RESTORE_ANCESTOR_ESCAPE_BINDING;

	/**
	 * Strategies for applying the toolbar change. NONE uses the default body and applies it
	 * directly, while the other constants override it to defer the change or to guard JTable input
	 * maps.
	 */
	private enum FixBug14083501 {
		NONE,
		// customize the toolbar once the Breakpoints window is first activated
		DEFER_FIXBUG11927894 {
			// Runs the toolbar change the first time the Breakpoints view is activated, then
			// removes the listener so it runs at most once per registration; failures are logged,
			// not thrown.
			public void fix() {
				try {
					JDebugger debugger = JDebugger.getInstance();
					Method getDebuggerWindow = JDebugger.class.
					getDeclaredMethod("getOrCreateDebuggerWindow",
							new Class[] { String.class });
					getDebuggerWindow.setAccessible(true);
					View breakpointsView =
						(View) getDebuggerWindow.invoke(debugger, "Debugger.BreakpointsWindow");
					breakpointsView.addViewListener(new ViewListener() {
						public void viewActivated(ViewEvent e) {
							try {
								View view = e.getView();
								fixBug11927894();
								view.removeViewListener(this);
							} catch (Exception ex) {
								Logger.warn(RaptorStandaloneAddin.class, "Failed to customize Breakpoint Window toolbar", ex);
							}
						}
						public void viewDeactivated(ViewEvent e) {
						}
						public void viewClosed(ViewEvent e) {
						}
					});
				} catch (Exception e) {
					Logger.warn(RaptorStandaloneAddin.class, "Failed to customize Breakpoint Window toolbar", e);
				}
			}
		},
		/**
		 * Copies all three UI input maps of a JTable, including their parent chains, before the
		 * change and installs the copies afterwards, undoing any binding changes made in between.
		 */
		CACHE_RESTORE_INPUT_MAPS {
			public void fix() {
				cacheJTableInputMaps();
				fixBug11927894();
				restoreJTableInputMaps();
			}
		},
		// keep the JTable ancestor escape binding across the toolbar customization
		CACHE_RESTORE_ANCESTOR_ESCAPE_BINDING {
			public void fix() {
				// The cache and restore calls must bracket the change; restoring without caching
				// first would put a null binding for escape.
				cacheAncestorEscapeBinding();
				fixBug11927894();
				restoreAncestorEscapeBinding();
			}
		};
		
		/**
		 * Shared by all constants. jtable is a throwaway table used only to reach the UI input
		 * maps, and escapeBinding holds the cached escape action key between cache and restore.
		 */
		private static InputMap ancestorInputMap, focusInputMap, windowInputMap;
		private static final JTable jtable = new JTable();
		private static final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		private static Object escapeBinding;

		public void fix() {
			fixBug11927894();
		}

		private static void cacheAncestorEscapeBinding() {
			ancestorInputMap = SwingUtilities.getUIInputMap(jtable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			escapeBinding = ancestorInputMap.get(escape);
		}					
		private static void restoreAncestorEscapeBinding() {
			// The map is fetched again rather than reused, so the binding goes into whatever
			// ancestor map the table's UI holds after the change.
			ancestorInputMap = SwingUtilities.getUIInputMap(jtable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ancestorInputMap.put(escape, escapeBinding);
		}					
		
		private static void cacheJTableInputMaps() {
			try {
				ancestorInputMap = defensiveCopy(SwingUtilities.getUIInputMap(jtable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
				focusInputMap = defensiveCopy(SwingUtilities.getUIInputMap(jtable, JComponent.WHEN_FOCUSED));
				windowInputMap = defensiveCopy(SwingUtilities.getUIInputMap(jtable, JComponent.WHEN_IN_FOCUSED_WINDOW));	
			}
			catch (Exception e) {
				Logger.warn(RaptorStandaloneAddin.class, "Unable to cache jtable input maps", e);
			}
		}	
		private static void restoreJTableInputMaps() {
			try {
				SwingUtilities.replaceUIInputMap(jtable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ancestorInputMap);
				SwingUtilities.replaceUIInputMap(jtable, JComponent.WHEN_FOCUSED, focusInputMap);
				SwingUtilities.replaceUIInputMap(jtable, JComponent.WHEN_IN_FOCUSED_WINDOW, windowInputMap);	
			}
			catch (Exception e) {
				Logger.warn(RaptorStandaloneAddin.class, "Unable to restore jtable input maps", e);
			}
		}	
			
		/**
		 * Builds a copy of the same InputMap subclass by reflection, copying each key binding and
		 * recursively copying the parent chain; a null map stays null.
		 */
		private static InputMap defensiveCopy(InputMap source) throws InstantiationException, IllegalAccessException {
			if (null==source) {
				return source;
			}
			// Make a shallow copy of the input map
			InputMap copy=(InputMap) source.getClass().newInstance();
			for (KeyStroke key : source.keys()) {
				copy.put(key, source.get(key));
			}
			// Try to make a shallow copy of the parent as well
			InputMap parent=source.getParent();
			if (parent!=null) {
				copy.setParent(defensiveCopy(parent));
			}
			return copy != null ? copy : source;
		}
	}

	/**
	 * Reaches the debugger's private window factory by reflection to get the Breakpoints window.
	 * It calls getGUI so the toolbar field is populated, then removes the toolbar's first
	 * component; any reflective failure is logged and the toolbar is left unchanged.
	 */
	private static void fixBug11927894() {
		// removes the first button from the Breakpoints window toolbar

		try {
			JDebugger debugger = JDebugger.getInstance();
			Method getDebuggerWindow = JDebugger.class.
			getDeclaredMethod("getOrCreateDebuggerWindow",
					new Class[] { String.class });
			getDebuggerWindow.setAccessible(true);

			Object breakpointsWindow =
				getDebuggerWindow.invoke(debugger, "Debugger.BreakpointsWindow");

			Class bpwClass = breakpointsWindow.getClass();

			Method getGUI = bpwClass.getDeclaredMethod("getGUI", new Class[] { });
			getGUI.setAccessible(true);
			// getGUI must run before the field read, or the toolbar may not be built yet and the
			// field could be null.
			getGUI.invoke(breakpointsWindow);

			Field f = bpwClass.getDeclaredField("toolbar");
			f.setAccessible(true);
			Toolbar toolbar = (Toolbar) f.get(breakpointsWindow);
			toolbar.remove(0);

			// Invalidate and repaint make the removal visible without waiting for another layout
			// pass.
			toolbar.invalidate();
			toolbar.repaint();
		} catch (Exception e) {
			Logger.warn(RaptorStandaloneAddin.class, "Failed to customize Breakpoint Window toolbar", e);
		}
	}


	/**
	 * Version rules for the startup check: anything below 1.6 is accepted, as is 1.6.0_04 and
	 * above, while Java 6 below update 4 is rejected. The Java 5 minimum comes from the
	 * ide.java.minversion property and is only used in the message.
	 */
	private static final class JavaVersion {
		// no support for java 6 below update 4
		String minUnsupportedJava6Version() {
			return "1.6";
		}
		String minSupportedJava6Version() {
			return "1.6.0_04";
		}
		String minJava5Version() {
			return System.getProperty("ide.java.minversion", defaultMinVersion());
		}
		private String defaultMinVersion() {
			return PlatformUtils.isWindows() ? "1.5.0_06" : "1.5.0";
		}
		String currentVersion() {
			return System.getProperty("java.version");
		}
		
		private Version normalizedMinUnsupportedJava6Version() {
			return normalize(minUnsupportedJava6Version());
		}
		private Version normalizedMinSupportedJava6Version() {
			return normalize(minSupportedJava6Version());
		}
		private Version normalizedCurrentVersion() {
			return normalize(currentVersion());
		}
		boolean isSupported() {
			boolean flag1 = normalizedMinUnsupportedJava6Version().compareTo(normalizedCurrentVersion()) > 0;
			boolean flag2 = normalizedMinSupportedJava6Version().compareTo(normalizedCurrentVersion()) <= 0;
			return flag1 || flag2;
		}
		//The string version.. is most likely separated by dots and sometimes values are separated
		// by underscore which only tends to happen in the minor version.

		private Version normalize(String version) {
			// Anything from the first hyphen on is dropped. For example, "1.8.0_292-b10" becomes
			// "1.8.0_292", which then normalizes to 1.8.0.292.
			if (version.contains("-")) {
				version = (String)version.substring(0, version.indexOf("-"));
			}
			String vers = version.trim();
			String majorVersion = "";
			String minorVersion = "";
			boolean withinMinorVersion = false;
			boolean badVersion = false;
			// Digits and dots collect into the major part until an underscore; after it they
			// collect into the minor part. Other characters before the underscore are skipped, so
			// "1.7.0ea" gives 1.7.0.
			for (int i = 0; i < vers.length(); i++) {
				char c = vers.charAt(i);
				if ((Character.isDigit(c)) || (c == '.')) {
					if (withinMinorVersion) {
						minorVersion = minorVersion + c;
					} else {
						majorVersion = majorVersion + c;
					}
				} else {
					if (withinMinorVersion) {
						badVersion = true;
					} else if (c == '_') {
						withinMinorVersion = true;
					}
				}
			}
			// A non-digit after the underscore marks the version as bad, and the minor part is
			// then discarded; "1.6.0_04a" yields just 1.6.0.
			if (!badVersion && (withinMinorVersion)) {
				majorVersion = majorVersion + '.' + minorVersion;
			}
			return new Version(majorVersion);
		}
		
	}

}
