/*
 * Presents a copy wizard page that combines the source and destination connection panel, the
 * directory panel and the existing-file action panel, plus a checkbox for jumping to the summary.
 * onEntry takes the shared HadoopProperties from the traversal context under HADOOP_PROPERTIES,
 * pushes the stored connection names into the connection panel and builds the layout on first
 * entry only. onExit opens both connections and blocks traversal with TraversalException when
 * either is missing, when both are the same user on the same URL, or when a downgrade warning is
 * declined. Only then does it write connections, names, directory and action choices into the
 * properties and the list model.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class BDACopyGeneralPage extends DefaultTraversablePanel


{
  private static final long serialVersionUID = 1L;
  private HadoopProperties _hProps;
  /**
   * The sub-panels exist from construction but are laid out on the first entry only, and each
   * receives the property map from that entry.
   */
  private BDACopyDBConnPanel _copyDBConnPanel  = new BDACopyDBConnPanel();
  private BDACopyDirectoriesPanel _copyDirsPanel = new BDACopyDirectoriesPanel();
  private BDACopyActionExistPanel _copyActionPanel = new BDACopyActionExistPanel();
  private final JCheckBox _chkbxToSummary;
  private ExtractListModel _listModel;
  private TargetFormat _targetFormat;
  /**
   * Guards build so it runs on the first onEntry only; later entries reuse the components already
   * added.
   */
  private boolean init = false;
  private TraversableContext _dataContext; 

  public BDACopyGeneralPage()
  {
    // Plain Constructor
    this._chkbxToSummary = new JCheckBox();
  }

  @Override
  public void onEntry(TraversableContext tc)
  {
    _dataContext = tc;
    _hProps = (HadoopProperties) (tc.get("HADOOP_PROPERTIES"));
    _dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
    _listModel = (ExtractListModel)_hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
    // Connection names are pushed on every entry, so a revisited page shows the values currently
    // in the map.
    _copyDBConnPanel.setSourceConnection((String)_hProps.get(HadoopKeys.SOURCE_CONN_NAME));
    _copyDBConnPanel.setTargetConnection((String)_hProps.get(HadoopKeys.DEST_CONN_NAME));

    if (!init)
    {
      build();
      init = true;
    }
  }
  private void build()
  {

    _targetFormat = new TargetFormat(1, 0, false);
    setLayout(new BorderLayout(0, 0));

    JPanel pUseful = new JPanel();
    pUseful.setLayout(new GridBagLayout());

    ResourceUtils.resButton(_chkbxToSummary, HadoopWizArb.getString("GOTO_SUMMARY"));
      _chkbxToSummary.setEnabled(true);

    JPanel pWizLink = new JPanel();
    pWizLink.setLayout(new BorderLayout());
    pWizLink.setLayout(new FlowLayout(FlowLayout.LEFT));
    pWizLink.add(_chkbxToSummary, BorderLayout.SOUTH);

    add(pWizLink, BorderLayout.SOUTH);

    JPanel pTop = new JPanel();
    pTop.setLayout(new GridBagLayout());

    pTop.add(_copyDBConnPanel.getPanel(_hProps), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));

    pTop.add(_copyDirsPanel.getPanel(_hProps), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
      GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

    pTop.add(_copyActionPanel.getPanel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
      GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

    JPanel filler = new JPanel();
    // The filler is the only row with vertical weight, so it takes the spare height and keeps the
    // three panels packed at the top.
    pTop.add(filler, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_END,
      GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    filler.setBorder(BorderFactory.createEmptyBorder());

    add(pTop, BorderLayout.CENTER);
  }

  protected void repaintPanel()
  {
    repaint();
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException
  {
    Connection sourceConn = null;
    String sourceConnName = _copyDBConnPanel.getSourceConnection();
    Exception e1=null; 
    _dataContext = tc;
    
    // A null name skips the lookup and falls through to the missing-connection error below.
    if (sourceConnName != null)
    {
      try
      {
        sourceConn = Connections.getInstance().getConnection(sourceConnName);
      }
      catch (Exception e)
      {
        e1 = e;
        // Unwraps nested DBExceptions to the innermost Exception cause so the root error is
        // reported; for example DBException(DBException(SQLException)) is reported as the
        // SQLException. The loop stops at a non-DBException or at a DBException whose cause is not
        // an Exception.
        while(true){
          if(e1 instanceof oracle.javatools.db.DBException){
            Throwable t = ((oracle.javatools.db.DBException)e1).getCause();
            if(t instanceof Exception){
              e1 = (Exception)t;
              continue;
            }
          }
          break;
        }
        
        ExceptionHandler.handleException(sourceConnName, e1);
        // Throwing after the handler has reported the error keeps the wizard on this page.
        throw new TraversalException(null);
      }
    }
    
    if (sourceConn == null)
    {
      throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_CONNECTION"));
    }

    String destConnName = _copyDBConnPanel.getTargetConnection();
    Connection destConn = null;
    if (destConnName != null)
    {
      try
      {
        destConn = Connections.getInstance().getConnection(destConnName);
      }
      catch (Exception e)
      {
        e1 = e;
        // Same unwrapping as for the source connection.
        while(true){
          if(e1 instanceof oracle.javatools.db.DBException){
            Throwable t = ((oracle.javatools.db.DBException)e1).getCause();
            if(t instanceof Exception){
              e1 = (Exception)t;
              continue;
            }
          }
          break;
        }
        
        ExceptionHandler.handleException(destConnName, e1);
        throw new TraversalException(null);
      }
    }
    
    if (destConn == null)
    {
      throw new TraversalException(HadoopWizArb.getString("NO_DEST_CONNECTION"));
    }

    // Rejects only the same user on an identical JDBC URL; two different users on one database
    // pass.
    if (checkDatabaseConnections(sourceConn,destConn)){
      // user is copying to same schema as source, raise error
      throw new TraversalException(HadoopWizArb.getString("SAME_CONNECTION"));
    }

    
    // ask for confirmation when the source database is newer than the destination
    if (RaptorVersionTracker.getDbVersion(sourceConn).compareTo(RaptorVersionTracker.getDbVersion(destConn)) > 0 && 
       !MessageDialog.confirm(
       this,
       HadoopWizArb.format("COMPATIBILITY_WARNING", Connections.getDisplayName(sourceConnName),
         RaptorVersionTracker.getDbVersion(sourceConn).toCanonicalString(), Connections.getDisplayName(destConnName),
         RaptorVersionTracker.getDbVersion(destConn).toCanonicalString()), HadoopWizArb.getString("COMPATIBILITY_TITLE"), null))
    {
      // Declining the dialog keeps the user on the page; accepting it, or a source version that is
      // not newer, lets traversal continue.
      throw new TraversalException(null);
    }

    // Nothing is written to the properties until every check above has passed, so a rejected exit
    // leaves them unchanged.
    _hProps.put(HadoopKeys.SOURCE_CONN, sourceConn);
    _hProps.put(HadoopKeys.SOURCE_CONN_NAME, sourceConnName);
    // The source name also goes into the traversal context, keyed by the key's string form.
    _dataContext.put(HadoopKeys.SOURCE_CONN_NAME.toString(), sourceConnName);

    _hProps.put(HadoopKeys.DEST_CONN, destConn);
    _hProps.put(HadoopKeys.DEST_CONN_NAME, destConnName);
   // The importer's CONNECTION_NAME is set to the source connection.
   _hProps.put(ImportKeys.CONNECTION_NAME,sourceConnName);

    _listModel.setSourceConnName(sourceConnName);
    _listModel.setDestConnName(destConnName);
    // The directory panel writes ORADIRNAME and DEST_ROOT_DIR into the same property map here.
    _copyDirsPanel.onExit();
    // The copy is data only: DDL is turned off and data on, in both the list model and the
    // properties.
    _listModel.isDDLEnabled(false);
    _listModel.isDataEnabled(true);
    _hProps.put(HadoopKeys.DDL_ENABLED, false);
    _hProps.put(HadoopKeys.DATA_ENABLED, true);

    // get selected option for action if a file exists
    _hProps.put(HadoopKeys.SKIP, _copyActionPanel.getSkip());
    _hProps.put(HadoopKeys.REPLACE, _copyActionPanel.getReplace());
    _hProps.put(HadoopKeys.APPEND, _copyActionPanel.getAppend());
    
  }

  public Object getExitTransition()
  {
    return getTransition();
  }

  /**
   * Returns "Fin" when the summary checkbox is ticked, otherwise "A".
   */
  private Object getTransition()
  {
    if (_chkbxToSummary.isSelected())
    {
      return "Fin";
    }
    return "A";
  }

  /**
   * Returns true only if a row from USER_ROLE_PRIVS for the connection's user has ROLE equal to
   * DBA, read through the query's ROLE alias. A user with no such row, a SQLException or a
   * DBException yields false, and the exceptions are logged.
   */
  protected boolean validateRolesOfUsers(String connectionName)
  {

    List<? extends Map<String, ?>> privResult;
    try
    {
      Connection conn = Connections.getInstance().getConnection(connectionName);
      DBUtil dbUtil = DBUtil.getInstance(connectionName);

      String user = conn.getMetaData().getUserName();
      String query = "select granted_role ROLE from USER_ROLE_PRIVS where username = '" + user + "'";

      privResult = dbUtil.executeReturnList(query, null);

      for (Map<String, ?> row : privResult)
      {
        if ("DBA".equals(row.get("ROLE")))
        {
          return true;
        }

      }
    }

     catch (SQLException e)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      catch (DBException e)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }

    return false;
  }

  /**
   * True only when both connections report exactly the same JDBC URL string; a metadata error is
   * logged and counts as different.
   */
  public boolean validateDatabases(Connection conn1, Connection conn2)
  {
    try
    {
      String url1 = conn1.getMetaData().getURL();
      String url2 = conn2.getMetaData().getURL();
      if (url1.equals(url2)) {
        return true;
      }
    }
    catch (SQLException e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return false;

  }

  /**
   * True when validateDatabases matches and the user names are equal; for example the same URL
   * with users A and A gives true, with A and B false. A SQLException is logged and yields false.
   */
  public boolean checkDatabaseConnections(Connection conn1, Connection conn2)
  {
    try
    {
       //First check if both the URL's are same.
       if (validateDatabases(conn1,conn2))
       {
          String user1 = conn1.getMetaData().getUserName();
          String user2 = conn2.getMetaData().getUserName();
          if (user1.equals(user2)) 
            return true;
       }
    }
    catch (SQLException e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return false;
  }
}
