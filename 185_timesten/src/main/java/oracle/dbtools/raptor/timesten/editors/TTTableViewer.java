/*
 * Base class for viewers that show database object details in a JTable inside a scroll pane, with
 * a refresh action on the toolbar. Each updateContent rebuilds the data through the subclass's
 * createTableModel and shows failures in an error dialog. The static _lastViewerUpdated remembers
 * the viewer most recently updated without force. A forced refresh from another viewer or from
 * TTSchemaSQLTab therefore also refreshes that viewer.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.cache.CGCTableColsJTable;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

abstract class TTTableViewer extends AsynchronousViewerEditor implements DbEditor {
  /**
   * Shared by all instances: set on each non-forced update and reset only by cleanUp of the viewer
   * it points to.
   */
  static TTTableViewer _lastViewerUpdated = null;
  protected BasicEditorPane _code;
  protected DBObject _lastdbObject;
  protected DBObject _dbObject;
  protected IdeAction _refreshAction;
  static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_TE_Editor");
  private static final Logger __logger = Logger.getLogger(TTTableViewer.class.getPackage().getName());
  protected JTable _table;
  protected JScrollPane _scrollPane;

  abstract protected String GetPurposeTxt();

  /**
   * Builds a non-selectable table with auto-resize off so the horizontal scrollbar can be used,
   * then runs postCreateHook.
   */
  protected void createTable() {
    _table = new JTable();
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // Turn off auto-resizing so we can use a scrollbar
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    postCreateHook();
  }

  /**
   * Subclasses can override this to adjust the table; the default attaches the TimesTen context
   * menu.
   */
  protected void postCreateHook() {
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TimesTenViewerContextMenu.attachMenu(_table);
  }

  abstract protected void createTableModel() throws Exception;

  /**
   * The refresh action is wired exactly as in TTSchemaSQLTab: it calls updateContent(true) and is
   * added to the toolbar after a repaint.
   */
  protected JComponent createViewerUI() {
    createTable();

    _scrollPane =
        new JScrollPane(_table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    _refreshAction =
        IdeAction.findOrCreate(REFRESH_EDITOR_CMD_ID, null, Messages.getString("TimestenGrid.refresh"),
                               null, null, OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this);

    _refreshAction.addController(new Controller() {
      public boolean handleEvent(IdeAction action, Context context) {
        updateContent(true);
        return true;
      }

      public boolean update(IdeAction action, Context context) {
        return false;
      }
    });
    invokeLaterAfterRepaint(new Runnable() {
      public void run() {
        Toolbar toolBar = UIUtils.findFirstOfType((JComponent)getFixedTopMargin(), Toolbar.class);
        toolBar.add(_refreshAction);
      }
    });

    return _scrollPane;
  }

  protected String getBinds() {
    return null;
  }

  protected void updateContent() {
    updateContent(false);
  }

  // A forced refresh also refreshes the most recently updated viewer
  protected void updateContent(boolean forceRefresh) {
    // A non-forced update records this viewer as the last one updated.
    __logger.log(Level.INFO, GetPurposeTxt() + " updateContent: " + forceRefresh);
    if (!forceRefresh) {
      _lastViewerUpdated = this;
      __logger.log(Level.INFO, "_lastViewerUpdated: " + _lastViewerUpdated);
    } else if (_lastViewerUpdated != null && _lastViewerUpdated != this) {
      forceUpdateLastViewer();
    }
    ViewerNode vNode = getViewerNode();
    if (vNode != null) {
      _dbObject = new DBObject(vNode);
    }
    // A non-forced update is skipped when there is no object, or when the object name is the same
    // String instance as last time.
    if (!forceRefresh &&
        (_dbObject == null || _lastdbObject != null && _lastdbObject.getObjectName() == _dbObject.getObjectName())) {
      return;
    }
    try {
      createTableModel();
    } catch (Exception e) {
      __logger.log(Level.SEVERE, "Generating " + GetPurposeTxt() + " failed");
      // SQLExceptions are reworded by TTSQLExceptionScrubber for the connection; other exceptions
      // show their raw message.
      if (e instanceof SQLException) {
        MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), null,
                                                                                  (SQLException)e),
                            Messages.getString("TimesTen.common.error"), null);
      } else {
        MessageDialog.error(null, e.getMessage(), Messages.getString("TimesTen.common.error"), null);
      }
    }
    // Recorded even if createTableModel failed, so a later non-forced update with the same name is
    // skipped.
    _lastdbObject = _dbObject;
    // Recomputes column widths for whatever model the table now holds.
    CGCTableColsJTable.initColumnWidth(_table, true);
  }

  /**
   * Returns false when the refresh throws, including when no viewer is recorded and the null
   * reference throws.
   */
  public static boolean forceUpdateLastViewer() {
    __logger.log(Level.INFO, "forceUpdateLastViewer: " + _lastViewerUpdated);
    try {
      _lastViewerUpdated.updateContent(true);
    } catch (Exception e) {
      __logger.log(Level.WARNING, "forceUpdateLastViewer failed");
      return false;
    }
    return true;
  }

  public Object getPrintable() {
    return _scrollPane;
  }

  /**
   * The static reference is cleared only if it still points to this viewer, so another viewer's
   * registration is kept.
   */
  protected void cleanUp() {
    _table = null;
    _scrollPane = null;
    if (_lastViewerUpdated == this) {
      _lastViewerUpdated = null;
    }
  }

  /**
   * Obtain the connection name for this editor.
   * 
   * @return The name of the connection.
   */
  public String getConnectionName() {
    // Throws if no object has been resolved yet, because _dbObject is then null.
    return _dbObject.getConnectionName();
  }
}
