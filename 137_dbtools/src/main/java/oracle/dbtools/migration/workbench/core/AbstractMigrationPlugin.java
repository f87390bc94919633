/*
 * Supplies the defaults a third-party database migration plugin builds on. Name, version,
 * platform, menu registration, preferences panel and support level stay abstract. Quoting,
 * data-move streams, delimiters, the data-move drone, icon lookup and path splitting have working
 * defaults; the offline capture and external-table hooks return null. Two pieces of state are
 * filled lazily: the supported data types map is parsed from an XML class-path resource on the
 * first getSupportedDataTypesMap call. The StringTemplate group is available from
 * getPluginTemplateGroup only after a subclass has called loadPluginTemplates.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.convert.XMLSupportedDataTypesMap;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.streams.ExternalTableDMStream;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.SQLLoaderDMStream;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;
import org.xml.sax.SAXException;

public abstract class AbstractMigrationPlugin implements MigrationPlugin {
	/**
	 * If your plugin requires some initialization, override this method to create it on load
	 */
	public void initialize() {
		// do nothing
	}
	
	/**
	 * Null until loadSupportedDataTypesMap succeeds; getSupportedDataTypesMap fills it on demand.
	 */
	private SupportedDataTypesMap m_supportedDataTypesMap;
	/**
	 * Set only by loadPluginTemplates, so getPluginTemplateGroup returns null before that call.
	 */
	private StringTemplateGroup m_templateGroup;
	
	/**
	 * Given a filesystem path, this method finds the last
	 * file separator and returns everything to the right of 
	 * it, presumably a filename
	 */
	protected String extractTblName(String fullPath) {
		String tblName;
		
		// Null and whitespace-only input is returned unchanged, not trimmed.
		if ((fullPath == null) || (fullPath.trim().length() == 0)) {
			tblName = fullPath;
		} else {
			// lastIndexOf gives -1 when there is no separator, so the +1 makes the whole string
			// the result. With "/" as separator, "/tmp/data/T1.dat" gives "T1.dat".
			tblName = fullPath.substring(fullPath.lastIndexOf(java.io.File.separator) + 1);
		}
		
		return tblName;
	}
	
	/**
	 * Given a filesystem path, this method finds the last
	 * file separator and returns everything to the left of 
	 * it, presumably a directory path
	 */
	protected String extractDir(String fullPath) {
		String tblName;
		
		if ((fullPath == null) || (fullPath.trim().length() == 0)) {
			tblName = fullPath;
		} else {
			// The cut stops before the last separator, so "/tmp/data/T1.dat" gives "/tmp/data"
			// with no trailing separator.
			tblName = fullPath.substring(0, fullPath.lastIndexOf(java.io.File.separator));
		}
		
		return tblName;
	}

	
	private void registerPreferencesPanel() {
		if (getPreferencePanel() != null) {
		}
	}

	public abstract String getPluginName();
	public abstract String getVersionNumber();
	public abstract String getPlatformName();
	
	public abstract void registerMenuItems();
	
	public abstract MigrationPluginPreferences getPreferencePanel();
	public abstract PluginSupportLevel getPlatformSupportLevel(String rdbms, int major, int minor, String strId);

	/**
	 * loadSupportedDataTypesMap loads this resource name. A subclass overrides it to point at its
	 * own map file.
	 */
	protected String getSupportedMapsXMLFileName() {
		return "SupportedDataTypesMap.xml";
	}

	protected void loadSupportedDataTypesMap() throws MigrationPluginException {
		// I need to initialize the supported data types map
		// a class loader takes the resource's path without its leading '/'
		InputStream supportedMapStream = getClass().getClassLoader().getResourceAsStream(
				getSupportedMapsXMLFileName().replaceFirst("^/", ""));

		// SAX parse errors and IO errors are both rethrown as MigrationPluginException, so callers
		// handle one checked type.
		try {
			m_supportedDataTypesMap = new XMLSupportedDataTypesMap(supportedMapStream);
		} catch (SAXException e) {
			throw new MigrationPluginException(e);
		} catch (IOException e) {
			throw new MigrationPluginException(e);
		}
	}

	public SupportedDataTypesMap getSupportedDataTypesMap() throws MigrationPluginException {
		// A failed load throws before the field is assigned. The field stays null and the next
		// call tries again.
		if (m_supportedDataTypesMap == null) {
			loadSupportedDataTypesMap();
		}

		return m_supportedDataTypesMap;
	}

	public Icon getIcon() {
		String iconFileName = getIconFileName();
		if (iconFileName == null) {
			return null;
		}
		// Class.getResource resolves a name without a leading "/" relative to the concrete
		// subclass's package, not this class's package.
		URL res = getClass().getResource(iconFileName);
		if (res == null) {
			return null;
		}
		// A missing name, a missing resource or a failing ImageIcon constructor all give null, so
		// callers must allow for a plugin with no icon.
		try {
			return new ImageIcon(res);
		} catch (Exception e) {
			return null;
		}
	}
	
	public String getIconFileName() {
		return null;
	}

	public Quoter getQuoter() {
		return new AbstractQuoter();
	}

	public String createDataFileName(String tableName, String captureDir) {
		// The capture directory does not affect the name: table "EMP" gives "EMP.dat".
		return (tableName + ".dat");
	}

	public String maybeQuoteSqlldrFieldReference(MdColumn column, MdColumn column1) {
		// Returns the second column's name as is, without any quoting.
		return column1.getColumnName();
	}
	
	public boolean usesClobToBlob() { return false; }
	public boolean usesIOT() { return false; }

	public MigrationPlugin.ProjectMergeLevel getMergeProjectSupportLevel() {
		return MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_NONE;
	}

	public boolean doIReturnUnloadScripts() {
		return true;
		
	}

	public int getPlatformMask() {
		// CaptureInitiator passes this mask to CaptureRunnerTask when it starts a capture.
		return 0;
	}
	
	/**
	 * By default there is no offline capture; both hooks return null.
	 */
	public OfflineCapturer getOfflineCapturer() { return null; }
	public OfflineCaptureWorker getOfflineCaptureWorker(OfflineCapturer oc, String dir, String scriptName) { return null; }
	
	public StatementProvider getStatementProviderForDataMove() { return new StatementProvider(); }
	public String getDataMoveColumnDelimiter() {
		// Both delimiters come from the shared migration configuration, so every plugin using the
		// default gets the same values.
		return MigrationAddin.getMigrationConfig().getEndColumnDelimiter();
	}
	public String getDataMoveRowDelimiter() {
		return MigrationAddin.getMigrationConfig().getEndRowDelimiter();
	}
	public Offline3rdPartyDMSAbstract getOffline3rdPartyPrintStream(String outputFileName, String platform ) {
		return null;
	}
	/**
	 * Only the platform reaches the stream; dataName does not.
	 */
	public OfflineDMSAbstract getSQLLoaderDMStream( String dataName, String platform ) { return new SQLLoaderDMStream(platform); }
	public OfflineDMSAbstract getExternalLoaderDMStream( String dataName, String platform ) { return new ExternalTableDMStream(platform); }

	public Object[] generateExternalTableColumnDefinitions(MdColumn[] cols, MdColumn[] colsWithExpressions) { return null; }
	public String generateExternalColumnDefinitions(MdColumn[] cols, MdColumn[] colsWithExpressions) { return null; }
	public String generateExternalSelectColumnList(MdColumn[] cols, MdColumn[] colsWithExpressions) { return null; }

	public StringTemplate getLoadCtlStatementTemplate() { return null; }
	public void setConnectStatement(Offline3rdPartyDMSAbstract opdmsa) {
	}
	public DataMoveDrone getDataMoveDrone(String dataFileName, DataMoveMarshal dmM, Connection cap, Connection imp, Quoter quoter, StatementProvider stProvider, boolean isCaptureOnly, 
			int commitPoint, DataMoveAudience dma, boolean bFullCapture) {
		// The default drone is built directly from the arguments, in the same order.
		return new DataMoveDrone(dataFileName, dmM, cap, imp, quoter, stProvider, isCaptureOnly, commitPoint, dma, bFullCapture);

	}
	
	protected void loadPluginTemplates(String tmplRoot, ClassLoader cl, String tmplFile) {
        // The loader and lexer are registered on StringTemplateGroup as static defaults before
        // loadGroup runs, so the group is found through tmplRoot and the given class loader and
        // parsed with angle-bracket syntax. The same defaults also apply to groups loaded later
        // elsewhere.
        StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader(tmplRoot, cl));

        StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);

        m_templateGroup = StringTemplateGroup.loadGroup(tmplFile);
	}
	
	protected StringTemplateGroup getPluginTemplateGroup() { return m_templateGroup; }

}
