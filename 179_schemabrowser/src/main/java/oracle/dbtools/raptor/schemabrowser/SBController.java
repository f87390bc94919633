/*
 * Handles the schema browser command. For a connection node, handleEvent first gets the JDBC
 * connection and checks its object factory. Databases that support catalogs get an error dialog,
 * and connection failures other than cancellation are shown in an exception dialog. In every other
 * case it builds a fresh context holding only the connection name and catalog, then shows and
 * activates the docked browser window for that connection. update uses the same catalog check to
 * enable the command, and leaves it enabled for closed connections and catalog folders, where the
 * check is put off until the command runs.
 */
package oracle.dbtools.raptor.schemabrowser;

import java.io.IOException;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.onsd.navigator.ExceptionDialogRunnable;
import oracle.dbtools.raptor.schemabrowser.view.SBWindow;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The main controller used to display the Schema Browser.
 */
public class SBController implements Controller {
  /**
   * Command name that is turned into the numeric id below.
   */
  public static final String SHOW_ACTION_CMD = "SchemaBrowser.SHOW_BROWSER";
  /**
   * Resolved once when the class loads. handleEvent, update and SBNavigatorMenuListener all
   * compare action ids against this value.
   */
  static final int SHOW_ACTION_ID = Ide.findOrCreateCmdID(SHOW_ACTION_CMD);

  @Override
  public boolean handleEvent(IdeAction act, Context ctx) {
    boolean handled = false;
    // Any other command is left unhandled, so the method returns false for it.
    if (act.getCommandId() == SHOW_ACTION_ID) {
      Element contextObject = ctx.getElement();
      // Only connection nodes are checked here. A catalog folder skips straight to opening the
      // browser.
      if (contextObject instanceof DatabaseConnection) {
        DatabaseConnection connection = (DatabaseConnection)contextObject;
        final String connName = connection.getQualifiedConnectionName();
        try {
          Connection conn = connection.getConnection();
          ObjectFactory f = ObjectFactory.getFactory(connName, conn);
          // Catalog-supporting databases are refused, and true is returned so the browser never
          // opens for them.
          if (f.isSupportsCatalog()) {
            MessageDialog.error(Ide.getMainWindow(), SchemaBrowserResources.getString(SchemaBrowserResources.ERROR_NOT_SUPPORTED_CATALOGS), SchemaBrowserResources.getString(SchemaBrowserResources.TITLE_NOT_SUPPORTED), null);
            return true;
          }
        } catch (IOException ex) {
          // A WrappedException is unwrapped one level so the dialog shows the exception it
          // carries.
          Throwable th = ex;
          if (th instanceof WrappedException) {
            th = th.getCause();
          }

          Throwable cause = th;
          // Walks down a chain of DBExceptions to the deepest non-null cause. Example:
          // WrappedException → DBException → SQLException leaves th as the SQLException. A
          // DBException with no cause stays as th, because the loop stops on null.
          while (cause instanceof DBException) {
            cause = cause.getCause();
            if (cause != null) {
              th = cause;
            }
          }
          // A cancelled connection attempt shows nothing, but the command still counts as handled.
          if(!(th instanceof ConnectionCanceledException)){
              Runnable r = new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("ERROR_OPENING"), th);
              // SwingUtilities.invokeAndWait throws an Error if called on the event dispatch
              // thread, so the dialog is run directly there.
              if (SwingUtilities.isEventDispatchThread()) {
                  r.run();
              } else {
                  try {
                      SwingUtilities.invokeAndWait(r);
                  } catch (Exception e) {
                      // should never happen
                      }
              }
          }
          // Returning here keeps the browser from opening after a failed connection.
          return true;
        }
      }
      // Reached for open, non-catalog connections and for every other element type. For elements
      // that are neither a connection nor a catalog folder, both context properties end up null.
      showBrowser(this.createInitialBrowserContext(ctx));
      handled = true;
    }
    return handled;
  }

  // ----------------------------------------------------------------------
  // UTILITIES
  // ----------------------------------------------------------------------

  private void showBrowser(Context ctx) {
    // Reads the key written by createInitialBrowserContext.
    String connName = (String)ctx.getProperty("SchemaBrowser.Connection");

    DockStation station = DockStation.getDockStation();
    SBWindow browser = SBWindow.findBrowser(connName);
    // The browser is given its new context before it is made visible and activated.
    browser.setContext(ctx);
    station.setDockableVisible(browser, true);
    station.activateDockable(browser);
  }

  /**
   * The new context carries none of the original's other state. Connections give a name but no
   * catalog. Catalog folders give both, read from their own properties.
   */
  private Context createInitialBrowserContext(Context orig) {
    Context result = new Context();
    String connName = null;
    String catalog = null;

    Element contextObject = orig.getElement();
    if (contextObject instanceof DatabaseConnection) {
      connName = ((DatabaseConnection)contextObject).getQualifiedConnectionName();
    } else if (contextObject instanceof CatalogFolder) {
      CatalogFolder folder = (CatalogFolder)contextObject;
      connName = (String)folder.getProperty("ConnectionName");
      catalog = (String)folder.getProperty("CATALOG");
    }
    result.setProperty("SchemaBrowser.Connection", connName);
    result.setProperty("SchemaBrowser.CATALOG", catalog);
    return result;
  }
  
  // ----------------------------------------------------------------------
  // MENUS AND TOOLBARS
  // ----------------------------------------------------------------------

  public boolean update(IdeAction act, Context ctx) {
    boolean handled = false;

    // Marked as handled even when the result is disabled, so no other controller updates this
    // command.
    if (act.getCommandId() == SHOW_ACTION_ID) {
      handled = true;
      boolean enableAction = false;
      Element contextObject = ctx.getElement();
      if (contextObject instanceof DatabaseConnection) {
        DatabaseConnection connection = (DatabaseConnection)contextObject;
        // A closed connection is enabled without asking its factory. The catalog check then
        // happens in handleEvent once the connection is opened.
        if (connection.isConnectionOpen()) {
          final String connName = connection.getQualifiedConnectionName();
          try {
            Connection conn = connection.getConnection();
            ObjectFactory f = ObjectFactory.getFactory(connName, conn);
            enableAction = !f.isSupportsCatalog();
          } catch (IOException ex) {
            // On failure enableAction stays false, so the command is disabled.
            ExceptionHandler.handleException(ex, connName);
          }
        } else {
          enableAction = true;
        }
      } else if (contextObject instanceof CatalogFolder) {
        enableAction = true;
      }
      act.setEnabled(enableAction);
    }
    return handled;
  }
}
