/*
 * Configures an offline data-move stream of type "external": the type goes to the superclass, and
 * the overrides supply the directory "external", the extension "sql" and an empty file name.
 */
package oracle.dbtools.migration.datamove.offline.streams;

public class ExternalTableDMStream extends OfflineOracleDMSAbstract{
	
	
	static private String EXTERNAL_NAME="external";
	static private String EXTENSION= "sql";
	static private String TYPE=EXTERNAL_NAME;
	
	public ExternalTableDMStream(String _basedir) {
		super(_basedir, TYPE);
	}

	
	@Override
	protected String getDir() {
		return EXTERNAL_NAME;
	}

	@Override
	public String getExtension() {
		return EXTENSION;
	}


	@Override
	public String getFileName() {
		return "";
	}
}
