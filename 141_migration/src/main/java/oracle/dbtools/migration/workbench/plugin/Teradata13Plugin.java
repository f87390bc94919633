/*
 * Adapts the Teradata 12 plugin to Teradata 13 by swapping in a Teradata13Converter, a
 * Teradata13OfflineCapturer, a version 13 data type map resource and Teradata 13 BTEQ and FEXP
 * state objects. The state objects are created lazily on first request and then cached in
 * inherited fields, so every later call on the same plugin returns the same instance. Online data
 * moves use an anonymous DataMoveDrone that builds its own INSERT statement. Offline moves are
 * written through an OfflineTeradataDatamoveStream that receives this plugin.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;
import oracle.dbtools.migration.teradata.offline.OfflineTeradataDatamoveStream;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13Converter;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13OfflineCapturer;

public class Teradata13Plugin extends Teradata12Plugin implements TeradataMachine {

  public static final int PERIOD_DATE_LENGTH               = 28;
  public static final int PERIOD_TIME_LENGTH               = 38;
  public static final int PERIOD_TIME_WITH_TZ_LENGTH       = 50;
  public static final int PERIOD_TIMESTAMP_LENGTH          = 60;
  public static final int PERIOD_TIMESTAMP_WITH_TZ_LENGTH  = 72;

  public static final int MBR_LENGTH                       = 256;

  
  public Teradata13Plugin() {
    super();
    // Assigned after super() so that the Teradata 13 converter replaces any converter the parent
    // constructor set.
    m_converter = new Teradata13Converter();
  }

  @Override
  public String getPluginName() {
    return "Teradata 13";
  }

  @Override
  public String getVersionNumber() {
    return "13.0";
  }
  
  @Override
  public Converter getConverter() {
    // Rebuilds the converter if the field has been cleared, so callers never receive null from
    // this method.
    if (m_converter == null) {
      m_converter = new Teradata13Converter();
    }
    return m_converter;
  }  
    
  @Override
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platformName, int majorPlatformVersion, int minorPlatformVersion, String compatibility) {
    // Only the major version is checked, so 13.0 and 13.10 are both preferred and the minor
    // version and compatibility are ignored; a null platformName throws here.
    if (platformName.equals(this.getPlatformName())) {
      if (majorPlatformVersion == 13)
        return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    }
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }        
    
  @Override
  public String getPublishedVersion() {
    return "13";
  }        
    
  @Override
  public OfflineCapturer getOfflineCapturer() {
    return new Teradata13OfflineCapturer();
  }

  @Override
  protected String getSupportedMapsXMLFileName() {
    return "/oracle/dbtools/migration/workbench/plugin/Teradata13DataTypesMap.xml";
  }


  @Override
  public Offline3rdPartyDMSAbstract getOffline3rdPartyPrintStream(
      String modelName, String baseDirectory) {
    // The stream is built from the base directory and this plugin alone.
    return new OfflineTeradataDatamoveStream(baseDirectory, this);
  }

  
  @Override
  public void initialize() {
    super.initialize();
  }

  @Override
  public TeradataStateInterface getBTEQState() {
    // Created once and cached, so the BTEQ state is shared across calls on this plugin.
    if (bteqState == null) {
      bteqState = new Teradata13BTEQState(this);
    }
    return bteqState;
  }
    
  @Override
  public TeradataStateInterface getFEXPState() {
    if (fexpState == null) {
      fexpState = new Teradata13FEXPState(this);
    }
    return fexpState;
  }

  @Override
  public TeradataStateInterface getBTEQExternalSQLLoaderState() {
    if (externalBTEQSQLLoaderState == null) {
      externalBTEQSQLLoaderState = new Teradata13BTEQExternalSQLLoaderState(this);
    }
    return externalBTEQSQLLoaderState;
  }
    
    
  @Override
  public TeradataStateInterface getFEXPExternalSQLLoaderState() {
    if (externalFEXPSQLLoaderState == null) {
      externalFEXPSQLLoaderState = new Teradata13FEXPExternalSQLLoaderState(this);
    }
    return externalFEXPSQLLoaderState;
  }

  /**
   *  Create the DataMoveDrone for this plugin
   */ 
  public DataMoveDrone getDataMoveDrone(String floor, DataMoveMarshal dataMoveService, Connection sourceConnection, Connection targetConnection, Quoter quoter,
                                        StatementProvider statementProvider, boolean flag, int count,
                                        DataMoveAudience dataMoveAudience, boolean isLogMinerMove) {
    // The anonymous drone keeps the base run and doDataMove behaviour and only changes how the
    // target INSERT is prepared.
    return new DataMoveDrone(floor, dataMoveService, sourceConnection, targetConnection, quoter,
                             statementProvider, 
                             flag,
                             count,
                             dataMoveAudience, 
                             isLogMinerMove) {
  
      // override run()                          
      @Override
      public void run() {
        super.run();

      }

      // override doDataMove()
      @Override
      protected void doDataMove() {
        super.doDataMove();

      }
    
      // Target column types are matched to column names by index, so getTargetColumns must hold at
      // least as many entries as columnNames, in the same order, each with a non-null type. For
      // example, columns A and G with G typed SDO_GEOMETRY give INSERT INTO T(A, G) VALUES (?,
      // SDO_GEOMETRY(?)). An empty columnNames array gives empty lists in both parentheses.
      protected PreparedStatement createInsertPreparedStatement(String[] columnNames) throws SQLException {
        StringBuffer sbSQL = new StringBuffer();
        MdColumn[] mdTargetColumns = m_descriptor.getTargetColumns();
          
        StringBuffer sbVALUES = new StringBuffer();
          
        sbSQL.append("INSERT INTO ");
        // The inherited m_qualifyNames flag is passed through to choose the form of the table
        // name.
        sbSQL.append(m_descriptor.getTargetTableName(m_qualifyNames));
        sbSQL.append('(');
        for (int i=0; i < columnNames.length; i++) {
          String colType = mdTargetColumns[i].getColumnType();
            
          sbSQL.append(columnNames[i]);
          // The type match ignores case, so sdo_geometry also gets the constructor placeholder.
          if (colType.equalsIgnoreCase("SDO_GEOMETRY")) {
            // construct the values statement
            sbVALUES.append("SDO_GEOMETRY(?)");
          }
          else {
            // simple ? placeholder
            sbVALUES.append('?');  
          }
            
          // The separator goes after every column except the last, keeping both lists aligned one
          // to one.
          if (i != (columnNames.length - 1)) {
            sbSQL.append(", ");
            sbVALUES.append(", ");
          }      
        }// for
        sbSQL.append(") VALUES (");
        sbSQL.append(sbVALUES);
        sbSQL.append(')');
          
        // Prepared on the target connection, so every placeholder is bound against the target
        // schema.
        return m_targetConnection.prepareStatement(sbSQL.toString());
      }

    };
  }
  
}
