/*
 * Configures the host IDE for database work at startup, but only when running standalone;
 * otherwise initialize does nothing. It sets the user-agent extras, log page, URL chooser
 * shortcuts and listeners, and the driver class-loader lookup. It warns when the running Java is
 * older than the fixed minimum, applies editor options, and disables Run Project and Revert for
 * database PL/SQL nodes. It also registers a recognizer that sorts files into PL/SQL or SQL nodes,
 * and starts usage tracking and preferences indexing. After a view change, the new view's name is
 * announced through JawsUtil. StubController and JavaVersion are helpers used only from
 * initialize.
 */
package oracle.dbtools.raptor.standalone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ide.util.MetaClass;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DatabaseProviderClassLoaderFactory;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.EditorOptionsPanel;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.dbtools.raptor.usages.UsageTrackerInitializer;
import oracle.dbtools.raptor.utils.DatabaseJDBCRegistry;
import oracle.dbtools.raptor.utils.JawsUtil;
import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.dbtools.raptor.utils.ViewUtil;
import oracle.dbtools.util.Logger;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.ProductInformation;
import oracle.ide.ceditor.options.DisplayOptions;
import oracle.ide.ceditor.options.DisplayOptionsPanel;
import oracle.ide.ceditor.options.EditorOptions;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.db.model.SqlNode;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.model.Node;
import oracle.ide.model.Recognizer;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.PlSql;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdevimpl.runner.run.JRunner;

public class RaptorStandaloneAddin implements Addin {

	/**
	 * Passed to Logger as the source class when a view-change announcement fails.
	 */
	private final static Class<?> clazz = RaptorStandaloneAddin.class;
    /**
     * System property that switches preference indexing at main-window open; unset counts as
     * "true", and it is forced to "false" whenever the property below is off.
     */
    private static final String INDEX_PREFERENCES_ON_STARTUP = "IndexedPreferencesCommand.onStartup";
    /**
     * System property that, unless set to something other than "true", swaps the Tools Preferences
     * command for IndexedPreferencesCommand.
     */
    private static final String INDEX_PREFERENCES = "IndexedPreferencesCommand";
	/**
	 * One shared instance acts as controller for every stubbed action, and the static set records
	 * their command ids. For those ids it disables the action and reports each event handled, so
	 * invoking it does nothing; for any other id it returns false and leaves the decision to other
	 * controllers.
	 */
	private static class StubController implements Controller {
	    static private Set<Integer> s_actions = new HashSet<Integer>();
	    static private StubController INSTANCE = new StubController();
	    
	    /**
	     * Registers the shared controller on the action and remembers its id; a repeated id is
	     * absorbed by the set.
	     */
	    static void stubAction(IdeAction action) {
	        action.addController(INSTANCE);
	        s_actions.add(action.getCommandId());
	    }
	    
        @Override
        public boolean handleEvent(IdeAction action, Context context) {
            if(s_actions.contains(action.getCommandId())) {
                // handled, nothing to do
                return true;
            }
            return false;
        }

        @Override
        public boolean update(IdeAction action, Context context) {
            if(s_actions.contains(action.getCommandId())) {
                action.setEnabled(false);
                return true;
            }
            return false;
        }		
	}

    @Override
    public void initialize() {
            // Every step below is skipped outside standalone mode.
            if (RaptorExtensionConstants.isStandAlone()) {
            	
				// The extras are copied into the product information only when the option exists,
				// so a missing option leaves the IDE default untouched.
				if (NonUserConfigOptions.get("raptor.user.agent.extras") != null) {
					ProductInformation.getProductInformation().setUserAgentExtras(
							NonUserConfigOptions.get("raptor.user.agent.extras"));
				}
            	
            	DialogUtil.addURLChooserShortcutProvider(URLChooserShortcuts.getInstance());
            	// The program's log records go to the Log window's logging page.
            	oracle.dbtools.logging.LogPaneHandler.getInstance().setLogPageClass(oracle.dbtools.logging.LoggingPage.class);

                DBConfig dbc = DBConfig.getInstance();
                // Monitor these file nodes for DB URLs
                dbc.getURLFileChooserPaths().listenForNodeType(PlSqlNode.class);
                dbc.getURLFileChooserPaths().listenForNodeType(SqlNode.class);

                // Database providers get their class loader by id from RaptorClassLoader rather
                // than from a fixed loader.
                DatabaseProvider.setClassLoaderFactory(new DatabaseProviderClassLoaderFactory() {
        			@Override
        			public ClassLoader getClassLoader(String id) {
        				return RaptorClassLoader.findClassLoader(id);
        			}
        		});
            	// The returned registry instance is not kept.
            	DatabaseJDBCRegistry.getInstance();
            	// check is running on correct java version
            	JavaVersion currentJDKVersion = new JavaVersion();
            	// The main window is made visible first so the critical dialog has a shown parent;
            	// after the warning, startup continues regardless.
            	if (!currentJDKVersion.isSupported()) {
            		final IdeMainWindow mainWindow = Ide.getMainWindow();
            		mainWindow.setVisible(true);
            		MessageDialog.critical(
            				mainWindow, 
            				ExtrasArb.format("JDK_VERSION_ERROR", currentJDKVersion.currentVersion(), currentJDKVersion.minSupportedJavaVersion()),       
            				ExtrasArb.getString("JDK_VERSION_ERROR_TITLE"), 
            				null);	
            	}
                // Apply the editor options
            	Preferences ppm = Preferences.getPreferences();
            	EditorOptionsPanel.applyOptions(EditorOptions.getInstance(ppm));

            	// Do not tie the wrap column to the right margin
                DisplayOptions dp = DisplayOptions.getInstance(ppm);
                // Set before applyOptions so the applied display options already carry the
                // unlinked wrap column.
                dp.setRightMarginColumnAtWrap(false);
                DisplayOptionsPanel.applyOptions(dp);
                
                // Disable the Run Project action
                JRunner runner = JRunner.getInstance();
                IdeAction runAction = runner.getActionRunProject();
                // getActionRunProject may return null, in which case nothing is stubbed.
                if(runAction != null) {
                    StubController.stubAction(runAction);
                }
                
                // The command class is named by string and loaded through the class loader of the
                // "oracle.ide.replace" extension via MetaClass, so this class does not reference
                // it directly.
                Integer id = Ide.findOrCreateCmdID("oracle.ide.cmd.RevertNodeCommand");
                ClassLoader cl = ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.ide.replace");
                String className = "oracle.ide.cmd.RevertNodeCommand";
                MetaClass cls = new MetaClass(cl, className);
                final IdeAction revertAction = IdeAction.findOrCreate(id, cls, className);
                if (revertAction!=null) {
                	// This controller never handles the event itself. In update it claims the
                	// action only for a PL/SQL node whose URL is a database URL, disabling Revert
                	// there; for any other node, or a null context, it returns false so other
                	// controllers decide.
                	revertAction.addController(new Controller() {

						@Override
						public boolean handleEvent(IdeAction action, Context context) {
							return false;
						}

						@Override
						public boolean update(
								IdeAction action,
								Context context) {
							Node node = context!=null?context.getNode():null;
							if (node!=null && (node instanceof PlSqlNode) && DBURLFormatHelper.isDBURL(node.getURL())) {
								revertAction.setEnabled(false);
								return true;
							}
							return false;
						}
                		
                	});
                }

                DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
                
                  // Register structure support for the navigator window.
                  ExplorerManager.getExplorerManager().
                    addStructureSupportForClass(
                        new MetaClass(PlSqlNode.class.getClassLoader(), DBNavigatorWindow.class.getName()));

                // Add additional node recognizer so PL/SQL nodes can be opened in the main source editor.
                Recognizer.registerLowPriorityRecognizer(
                  new Recognizer() {
                        @Override
                    public Class<? extends Node> recognize(URL url) {
                      // Database URLs are classed by their base type alone: PL/SQL types plus
                      // PACKAGE BODY, TYPE BODY and BLOCK give PlSqlNode, while any other database
                      // type falls through to null.
                      if (DBURLFormatHelper.isDBURL(url)) {
                        String type = DBURLFormatHelper.getBaseType(url);
                        if (PlSql.isPlSql(type) || "PACKAGE BODY".equals(type) || "TYPE BODY".equals(type) || "BLOCK".equals(type)) {
                          return PlSqlNode.class;
                        }
                      }
                      else
                      if (!url.getProtocol().startsWith("ide.") &&
                          URLFileSystem.isRegularFile(url)) {
                          // Decide between PL/SQL and SQL from the start of the file.
                          // Only check first 5,000 characters.
                        InputStream is = null;
                        // Non-database URLs that are regular files outside the ide.* protocols are
                        // read and parsed to tell PL/SQL from SQL.
                        try {
                        is = URLFileSystem.openInputStream(url);
                        InputStreamReader in = new InputStreamReader(is, IdeUtil.getIdeEncoding());
                        char[] caBuffer = new char[5000];
                            // One read may fill fewer than 5000 chars; only the chars read are
                            // parsed.
                            int read = in.read(caBuffer, 0, 5000);
                            // read returns -1 at end of stream (an empty file), so Math.max turns
                            // that into a zero length the String constructor accepts.
                            List<LexerToken> listToken = LexerToken.parse(new String(caBuffer, 0, Math.max(read, 0)));
                            if (listToken.size() == 0) {
                              return null; // Parse failed.
                            }
                            SqlEarley earley = SqlEarley.getInstance();
                            oracle.dbtools.parser.Matrix matrix = new oracle.dbtools.parser.Matrix(earley);
                            earley.parse(listToken, matrix);
                            // A file is classified only when the parse reaches lastY of at least
                            // 5; otherwise control falls to the final return null.
                            if (matrix.lastY() >= 5) {
                              int iWordsToCheck = 5;
                              Iterator<? extends LexerToken> iterator = listToken.iterator();
                              // The post-decrement lets the counter pass at 5, 4, 3, 2 and 1, so
                              // at most the first five tokens are checked for a PL/SQL keyword.
                              while (iterator.hasNext() && iWordsToCheck-- > 0) {
                                LexerToken token = iterator.next();
                                if ("PROCEDURE".equalsIgnoreCase(token.content) ||
                                    "FUNCTION".equalsIgnoreCase(token.content) ||
                                    "PACKAGE".equalsIgnoreCase(token.content) ||
                                    "TYPE".equalsIgnoreCase(token.content) ||
                                    "TRIGGER".equalsIgnoreCase(token.content) ||
                                    "OPERATOR".equalsIgnoreCase(token.content)) {
                                  return PlSqlNode.class; // Is PL/SQL file.
                                }
                              }
                              // A parse that went far enough but had none of the keywords among
                              // its first five tokens is treated as SQL.
                              return SqlNode.class; // Is SQL file.
                            }
                        } catch (IOException e) {
                            // do nothing at the moment, this file could be locked or doesn't exist
                        } catch (java.lang.NullPointerException e) {
                        	// do nothing at the moment, this file could be locked or doesn't exist
                        }
                        finally {
                            // just closing anyways in case anything is for some reason left around
                            try { if(is != null) is.close(); } catch (Exception e2) {}
                        }
                      }
                      // Reached for ide.* URLs, non-regular files, unlisted database types, read
                      // or parse failures and short parses, so those URLs are left to other
                      // recognizers.
                      return null;
                    }
                  });
                UsagesTracker.initTracker();
            	UsageTrackerInitializer.init();

                // Any value other than "true", ignoring case, turns indexing off and also forces
                // the startup property to false, so the check below sees it off.
                if("true".equalsIgnoreCase(System.getProperty(INDEX_PREFERENCES, "true"))) {
                	IdeActions.getToolsPreferencesAction().setCommand(
                			MetaClass.newMetaClass(IndexedPreferencesCommand.class));

                } else {
                	// disable startup indexing too
                	System.setProperty(INDEX_PREFERENCES_ON_STARTUP, String.valueOf(Boolean.FALSE));
                }

                // Must follow the block above, which may have just set this property to false.
                if ("true".equalsIgnoreCase(System.getProperty(INDEX_PREFERENCES_ON_STARTUP, "true"))) {
                	IdeMainWindow mainWindow = Ide.getMainWindow();
                	// Indexing waits until the main window first opens; the listener then removes
                	// itself so it runs only once.
                	mainWindow.addWindowListener(new WindowAdapter() {
                		@Override
                		public void windowOpened(WindowEvent e) {
							new IndexedPreferencesCommand().init();
                    		Ide.getMainWindow().removeWindowListener(this);
                		};
                	});
                }

        		jawsImprovements();
            }
    }

    /**
     * Compares the running java.version against the fixed minimum 1.8.0_05 after both pass through
     * the same normalize.
     */
    private static final class JavaVersion {

        String minSupportedJavaVersion() {
            return "1.8.0_05";
        }

        String currentVersion() {
            return System.getProperty("java.version");
        }

        private Version normalizedMinSupportedJavaVersion() {
            return normalize(minSupportedJavaVersion());
        }

        private Version normalizedCurrentVersion() {
            return normalize(currentVersion());
        }

        /**
         * True when the minimum is less than or equal to the current version under
         * Version.compareTo.
         */
        boolean isSupported() {
            return normalizedMinSupportedJavaVersion()
                    .compareTo(normalizedCurrentVersion()) <= 0;
        }

        private Version normalize(String v) {

            if (v.contains("-")) {

                v = v.substring(0, v.indexOf("-"));
            }
            // removes surrounding whitespace
            v = v.trim();

            StringBuilder b = new StringBuilder();
            StringBuilder update = null;
            boolean isValid = true;
            for (int i = 0; i < v.length(); ++i) {
                final char ch = v.charAt(i);
                // Before any underscore, characters other than digits, dots and the underscore are
                // skipped without affecting validity.
                if (Character.isDigit(ch) || ch == '.') {
                    if (update == null) {
                        // modifies version base
                        b.append(ch);
                    } else {
                        // appends version update
                        update.append(ch);
                    }
                } else if (update != null) {
                    isValid = false;
                } else if (ch == '_') {
                    update = new StringBuilder();
                }
            }
            if (update != null && isValid) {
                // appends update number
                b.append('.');
                b.append(update);
            }

            return new Version(b.toString());
        }

    }
    
    /**
     * On every active-view change, the new view's name is sent to JawsUtil.forceJaws, skipping
     * null or empty names. Any Throwable is handed to Logger.ignore so a failure does not escape
     * the listener. With no main window, no listener is added.
     */
    private void jawsImprovements() {
	    final IdeMainWindow mw = Ide.getMainWindow();
	    if (mw != null) {
	      mw.addActiveViewListener(av -> {
	                try {
	                    String viewName = ViewUtil.getNameForView(av.getNewView());
	                    if (null != viewName && !viewName.isEmpty()) {
	                        JawsUtil.forceJaws(viewName);
	                    }
	                } catch (Throwable t) {
	                    Logger.ignore(clazz, t);
	                }
	      });
	    }
	  }
}
