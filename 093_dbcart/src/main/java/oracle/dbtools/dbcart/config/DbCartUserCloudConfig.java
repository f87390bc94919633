/*
 * Holds the settings for deploying a cart to the cloud, saved and loaded as XML under its own
 * namespace and the deploy_cloud_tool root. The string constants are the keys the values are
 * stored under. The copy methods move settings between this config and DDL, data and target format
 * objects: copyTo fills the format from the config, and copyFrom saves the format into it.
 */
package oracle.dbtools.dbcart.config;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;

public class DbCartUserCloudConfig extends DbCartUserConfig {
	private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("cart-deploy-cloud");
	public static final String ROOT_TAG = "deploy_cloud_tool";

	public static final String CLOUD_CONN = "CLOUD_CONN"; 
	public static final String CLOUD_TITLE = "CLOUD_TITLE"; 
	public static final String CLOUD_SCHEMA = "CLOUD_SCHEMA"; 
	public static final String CLOUD_LOCATION = "CLOUD_LOCATION"; 
	public static final String CLOUD_CREDENTIAL = "CLOUD_CREDENTIAL"; 
	public static final String CLOUD_TRANSFER_FILE = "CLOUD_TRANSFER_FILE"; 
	public static final String DDL_DO_NOT_REPLACE = "DDL_DO_NOT_REPLACE"; 
	public static final String DDL_REPLACE = "DDL_REPLACE"; 
	public static final String EXPORT_DATA_FORMAT="EXPORT_DATA_FORMAT";
	public static final String EXPORT_TRUNCATE="EXPORT_TRUNCATE";
	public static final String EXPORT_DISABLE_CONSTRAINTS="EXPORT_DISABLE_CONSTRAINTS";

	public DbCartUserCloudConfig() {
		super();
		init();
	}

	public DbCartUserCloudConfig(HashStructure hashStructure) {
		super(hashStructure);
		init();
	}

	private void init() {

	}
	@Override
	public void exportTo(URL url) throws IOException {
		super.exportTo(url, NAMESPACE_URI, ROOT_TAG);
	}
	
	public static HashStructure importFrom(URL url) throws IOException {
		return importFrom(url, NAMESPACE_URI, ROOT_TAG);
	}
	public  void copyToDDLFormat(DDLFormat format) {
		format.initFormat(this);
	}

	public void copyFromDDLFormat(DDLFormat format) {
		format.saveFormat(this);
	}

	public void copyToDataFormat(ExtractDataFormat format) {
		// The data format is set to "loader" here whatever EXPORT_DATA_FORMAT holds; only the
		// disable-constraints and truncate flags come from the stored keys.
		format.setFormat("LOADER".toLowerCase(), this); 
		format.isDisableConstraints(getBoolean(EXPORT_DISABLE_CONSTRAINTS));
		format.isTruncate(getBoolean(EXPORT_TRUNCATE));
	}

	public void copyFromDataFormat(ExtractDataFormat format) {
		// Stores the format's current name and flags first, then sets the format again from the
		// stored name and has it save its preferences into this config.
		putString(EXPORT_DATA_FORMAT, format.getFormat());
		putBoolean(EXPORT_DISABLE_CONSTRAINTS, format.isDisableConstraints());
		putBoolean(EXPORT_TRUNCATE, format.isTruncate());
		format.setFormat(getString(EXPORT_DATA_FORMAT),false, this);
		format.saveFormatPreferences(this); 
	}


	public void copyToTargetFormat(TargetFormat format) {
		format.initFormat(this);
	}

	public void copyFromTargetFormat(TargetFormat format) {
		format.saveFormat(this);
	}

}
