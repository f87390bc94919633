/*
 * Declares the contract a source-database migration plugin fulfils as an IDE add-in. It names and
 * versions the platform and hands out ThirdPartyDbProvider instances for a source. It also
 * supplies what capture, conversion and data movement draw on: the supported data type map, a
 * Converter, a Quoter, offline data move streams, SQL*Loader and external table text, offline
 * capture objects and an online DataMoveDrone. Callers hold only this interface, so each
 * platform's behaviour lives in its implementing class. Two nested enums carry the graded answers
 * for platform support and project merge support.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.ide.Addin;

import org.antlr.stringtemplate.StringTemplate;

public interface MigrationPlugin extends Addin
{
  public abstract String getPlatformName();
  
  public abstract String getPlatformNameforNavigator();

  public abstract String getPluginName();

  public abstract String getVersionNumber();

  public abstract String getPublishedVersion();

  /**
   * The four getProvider overloads differ only in how the source is identified: by name, by name
   * with Properties, by URL with user and password, or by an already open JDBC Connection. Each
   * may fail with MigrationPluginException.
   */
  public abstract ThirdPartyDbProvider getProvider(String name) throws MigrationPluginException;

  public abstract ThirdPartyDbProvider getProvider(String name, Properties properties) throws MigrationPluginException;

  public abstract ThirdPartyDbProvider getProvider(String url, String user, String password) throws MigrationPluginException;

  public abstract ThirdPartyDbProvider getProvider(Connection connection) throws MigrationPluginException;

  public abstract MigrationPluginPreferences getPreferencePanel();

  public abstract SupportedDataTypesMap getSupportedDataTypesMap() throws MigrationPluginException;

  public abstract Converter getConverter();

  /**
   * Takes the product name, the major and minor version and the full version string of a source
   * database, and grades it with one of the three PluginSupportLevel constants.
   */
  public abstract PluginSupportLevel getPlatformSupportLevel(String productName, int majorVersion, int minorVersion, String productVersion);

  public abstract Icon getIcon();

  public abstract Quoter getQuoter();

  public abstract boolean doIReturnUnloadScripts();

  /**
   * These three stream factories each take a directory and a file name; the third-party stream
   * type returned here is also the type that setConnectStatement accepts.
   */
  public abstract Offline3rdPartyDMSAbstract getOffline3rdPartyPrintStream(String directory, String fileName);

  public abstract OfflineDMSAbstract getSQLLoaderDMStream(String directory, String fileName);

  public abstract OfflineDMSAbstract getExternalLoaderDMStream(String directory, String fileName);

  public abstract String getDataExportCommmand(String tableName, MdColumn[] columns, String fileName);

  public abstract String getDataExportCommmand(String tableName, MdColumn[] columns, String fileName, boolean flag);

  /**
   * These methods take source and target column metadata side by side, as arrays here and as
   * single columns in formatSQLLoaderColumn and maybeQuoteSqlldrFieldReference.
   */
  public abstract Object[] generateExternalTableColumnDefinitions(MdColumn[] sourceColumns, MdColumn[] targetColumns);

  public abstract String generateExternalColumnDefinitions(MdColumn[] sourceColumns, MdColumn[] targetColumns);

  public abstract String generateExternalSelectColumnList(MdColumn[] sourceColumns, MdColumn[] targetColumns);

  public abstract String createDataFileName(String schemaName, String tableName);

  public abstract String maybeQuoteSqlldrFieldReference(MdColumn sourceColumn, MdColumn targetColumn);

  public abstract boolean usesClobToBlob();

  public abstract boolean usesIOT();

  /**
   * get project merge support level.
   * @return support level
   */
  public abstract ProjectMergeLevel getMergeProjectSupportLevel();

  public abstract String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn targetColumn);

  public abstract int getPlatformMask();

  public abstract OfflineCapturer getOfflineCapturer();

  /**
   * Takes an OfflineCapturer, the same type getOfflineCapturer returns, together with source and
   * target strings.
   */
  public abstract OfflineCaptureWorker getOfflineCaptureWorker(OfflineCapturer capturer, String source, String target);

  public abstract StatementProvider getStatementProviderForDataMove();

  public abstract String getDataMoveColumnDelimiter();

  public abstract String getDataMoveRowDelimiter();

  public abstract StringTemplate getLoadCtlStatementTemplate();

  public abstract void setConnectStatement(Offline3rdPartyDMSAbstract stream);

  public abstract DataMoveDrone getDataMoveDrone(String name, DataMoveMarshal marshal, Connection sourceConnection, Connection targetConnection, Quoter quoter, StatementProvider statementProvider, boolean flag1, int count, DataMoveAudience audience, boolean flag2);

  public abstract String getDataHeaderCommand(boolean flag);

  public enum PluginSupportLevel
  {
    SUPPORT_LEVEL_NONE, SUPPORT_LEVEL_YES, SUPPORT_LEVEL_PREFERRED_VERSION;
  }
  
  public enum ProjectMergeLevel {
	  
	  PROJECT_MERGE_LEVEL_NONE, PROJECT_MERGE_LEVEL_CATALOG, PROJECT_MERGE_LEVEL_SCHEMA
	  
  }
}
