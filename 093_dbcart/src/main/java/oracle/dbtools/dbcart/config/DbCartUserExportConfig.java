/*
 * Holds the export tool's settings under the cart-export namespace and export_tool root. It copies
 * them to and from DDL, data and target format objects: copyTo loads the format from this config,
 * and copyFrom saves the format into it.
 */
package oracle.dbtools.dbcart.config;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;

public class DbCartUserExportConfig extends DbCartUserConfig {
	private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("cart-export");
	public static final String ROOT_TAG = "export_tool";
 
	public static final String EXPORT_DATA_FORMAT="EXPORT_DATA_FORMAT";
	
	public DbCartUserExportConfig() {
		super();
		init();
	}

	public DbCartUserExportConfig(HashStructure hashStructure) {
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

	public void copyToDDLFormat(DDLFormat format) {
		format.initFormat(this);
	}

	public void copyFromDDLFormat(DDLFormat format) {
		format.saveFormat(this);
	}

	public void copyToDataFormat(ExtractDataFormat format) {
		// Unlike the cloud config, this applies the format named by the stored EXPORT_DATA_FORMAT
		// value.
		format.setFormat(getString(EXPORT_DATA_FORMAT), this);
	}

	public void copyFromDataFormat(ExtractDataFormat format) {
		// The format's name is stored first and then read back to set the format again before it
		// saves its preferences into this config.
		putString(EXPORT_DATA_FORMAT, format.getFormat());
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
