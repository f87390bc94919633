/*
 * Read-only SQL editor tab that shows the DDL of the selected database object. createViewerUI
 * builds a non-editable SQL-highlighted pane with a line gutter and adds a refresh action to the
 * toolbar. updateContent takes the DBObject from the viewer node and calls getSchema1, which
 * subclasses override, passing a callback that writes the text into the pane. getSchema derives
 * the data store string through getDSN, chooses the password and admin mode, and hands both to
 * TTSchema.getDDL.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.utils.TTSchema;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.icons.OracleIcons;

public class TTSchemaSQLTab extends AsynchronousViewerEditor {
  private static Logger theLogger = Logger.getLogger(TTSchemaSQLTab.class.getPackage().getName());
  private JScrollPane _scrollPane;
  protected IdeAction _refreshAction;
  protected BasicEditorPane _code;
  protected DBObject _dbObject;
  /**
   * Same command name as TTTableViewer's, so findOrCreateCmdID yields one shared command id for
   * both refresh actions.
   */
  static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_TE_Editor");

  protected JComponent createViewerUI() {

    _code = EditorFactory.createIdeEditorPane();
    ((BasicDocument)_code.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
    _code.setEditable(false);
    _code.setCaretPosition(0);

    LineGutterPlugin lineGutter = new LineGutterPlugin();
    _code.installPlugin(lineGutter);

    _scrollPane =
        new JScrollPane(_code, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    // The line gutter is placed as the scroll pane's row header so line numbers scroll with the
    // text.
    _scrollPane.setRowHeaderView(lineGutter);

    _refreshAction =
        IdeAction.findOrCreate(REFRESH_EDITOR_CMD_ID, null, Messages.getString("TimestenGrid.refresh"),
                               null, null, OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this);

    // Running the action forces a refresh; update returns false.
    _refreshAction.addController(new Controller() {
      public boolean handleEvent(IdeAction action, Context context) {
        updateContent(true);
        return true;
      }

      public boolean update(IdeAction action, Context context) {
        return false;
      }
    });
    // The toolbar is looked up inside the fixed top margin after a repaint, and the refresh button
    // is added there.
    invokeLaterAfterRepaint(new Runnable() {
      public void run() {
        Toolbar toolBar = UIUtils.findFirstOfType((JComponent)getFixedTopMargin(), Toolbar.class);
        toolBar.add(_refreshAction);
      }
    });
    return _scrollPane;
  }

  public Object getPrintable() {
    return _scrollPane;
  }

  /**
   * A forced refresh first refreshes the most recently updated table viewer. Without force, a
   * missing _dbObject ends the call; with force, getSchema1 is still called.
   */
  protected void updateContent(boolean forceRefresh) {
    if (forceRefresh) {
      TTTableViewer.forceUpdateLastViewer();
    }
    ViewerNode vNode = getViewerNode();
    if (vNode != null) {
      _dbObject = vNode.getDBObject();
    }
    if (!forceRefresh && _dbObject == null) {
      return;
    }
    final BasicEditorPane codeArea = _code;
    getSchema1(new ResultCallBack() {
                 public void setResult(String schema) {
                   // The pane is made editable only for the setText call and then set back to
                   // read-only.
                   codeArea.setEditable(true);
                   codeArea.setText(schema);
                   codeArea.setEditable(false);
                 }
               }, _dbObject);
  }

  protected void cleanUp() {
    _code = null;
    _scrollPane = null;
    _dbObject = null;
    _refreshAction = null;
  }

  /**
   * Reads the _dbObject field; the dbObject parameter is not used.
   */
  protected String getSchema1(ResultCallBack result, DBObject dbObject) {
    return getSchema(result, _dbObject);
  }

  /**
   * Builds the data store string from the connection URL, appending ";UID=" plus the stored ttuser
   * property when that property is set. URLs containing TTC_SERVER_DSN keep everything after the
   * direct or client prefix. Any SQLException gives "".
   */
  public static String getDSN(DBObject dbObject) {
    String dataStoreName = "";
    String tmpDSN = "";
    try {
      Connection aConnect = dbObject.getConnection();
      String url = aConnect.getMetaData().getURL().toString();

      if (url.toUpperCase().indexOf("TTC_SERVER_DSN") != -1) {
        url = url.replaceAll("jdbc:timesten:direct:", "");
        url = url.replaceAll("jdbc:timesten:client:", "");
        dataStoreName = url;
      } else {
        String lowerUrl = url.toLowerCase();
        // For a direct URL without "dsn=", the first ';'-separated piece that has no '=' is the
        // name; for example, "jdbc:timesten:direct:mydb;uid=x" gives "mydb". The lowercased URL is
        // used, so the result is lowercase.
        if (lowerUrl.contains("jdbc:timesten:direct:") && !lowerUrl.contains("dsn=")) {
          // determine which parameter is DSN parameter
          tmpDSN = lowerUrl.replace("jdbc:timesten:direct:", "");
          String[] tmpStrs = tmpDSN.split(";");
          for (String s : tmpStrs) {
            if (!s.contains("=")) {
              dataStoreName = s;
              break;
            }
          }
        } else {
          // get dsn info from the string/field that holds the string
          String dsn = "DSN=";
          // Takes the text after "DSN=" up to the next ';'. For example, "...:DSN=abc;UID=u" gives
          // "abc". The key is matched in any case; a client URL without the key takes the text
          // after the "client:" prefix.
          int keyIndx = url.toUpperCase().indexOf(dsn);
          int firstIndx = keyIndx != -1 ? keyIndx + dsn.length() : lowerUrl.lastIndexOf("client:") + "client:".length();
          dataStoreName = url.substring(firstIndx);
          String regex = ";.*$";
          dataStoreName = dataStoreName.replaceAll(regex, "");
        }
      }
      String uid =
        X10ConnectionProperties.getTheInstance().getProperty(Connections.getDisplayName(dbObject.getConnectionName()),
                                                             "ttuser");
      if (uid != null && !uid.equals("")) {
        dataStoreName = dataStoreName + ";UID=" + uid;
      }
      return dataStoreName;
    } catch (SQLException sqle) {
      theLogger.log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
    }
    return "";
  }


  public static String getSchema(ResultCallBack result, DBObject dbObject) {
    try {
      Connection aConnect = dbObject.getConnection();
      String url = aConnect.getMetaData().getURL().toString();
      String dataStoreName = getDSN(dbObject);
      boolean adminAccess = true;
      // Holds the data store string and is not used after this point.
      StringBuffer oracleGrantedPrivileges = new StringBuffer(dataStoreName);
      TTInstanceInformation tii = TTInstanceInformation.getInstance();

      String xConnectionName = dbObject.getConnectionName();
      Properties pw = Connections.getInstance().getConnectionInfo(xConnectionName);

      // Without a stored connection password, the value saved under "sys1" for this connection is
      // used.
      String sysPW = pw.getProperty("password");
      if (sysPW == null) {
        sysPW =
            X10ConnectionProperties.getTheInstance().getProperty(Connections.getConnectionName(xConnectionName),
                                                                 "sys1");
      }
      // A ":client:" URL marks a client/server connection; direct connections may also get the
      // access-control check below.
      boolean isClient = (url.indexOf(":client:") != -1);
      // On a direct connection with access control on, a connection user equal to the OS login
      // name drops the password and turns off admin access before DDL generation.
      if (!isClient && tii.accessControlEnabled()) {
        String currentSession = pw.getProperty("user");
        if (currentSession != null && getCurrentUserName().equals(currentSession)) {
          sysPW = null;
          adminAccess = false;
        }
      }
      return TTSchema.getDDL(result, dataStoreName,
                             dbObject.getSchemaName(), dbObject.getObjectName(),
                             isClient, adminAccess, sysPW);
    } catch (SQLException sqle) {
      theLogger.log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
      if (result != null) {
        result.setResult("");
      }
    }
    // Any SQLException yields an empty DDL string, and the callback gets an empty string.
    return "";
  }

  /**
   * Returns the JVM "user.name" property, or "" if reading it throws.
   */
  private static String getCurrentUserName() {
    String userName = "";
    try {
      userName = System.getProperty("user.name");
      theLogger.info("Current user name" + userName);
    } catch (Exception e) {
      theLogger.log(Level.WARNING, "Cannot get login name", e);
    }
    return userName;
  }

  /**
   * Receives the generated text; callers use it to push the DDL into the editor pane, and error
   * paths pass "".
   */
  public interface ResultCallBack {
    public void setResult(String r);
  }
}
