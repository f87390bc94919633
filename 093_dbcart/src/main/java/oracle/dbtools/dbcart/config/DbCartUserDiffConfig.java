/*
 * Holds the diff tool's settings, exported and imported under the cart-diff namespace and
 * diff_tool root. It moves DDL options between this config and a DDLFormat through the format's
 * initFormat and saveFormat.
 */
package oracle.dbtools.dbcart.config;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;

public class DbCartUserDiffConfig extends DbCartUserConfig {
	private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("cart-diff");
	public static final String ROOT_TAG = "diff_tool";
	/**
	 * DEST_TYPE_CART and DEST_TYPE_CONN are the two values defined alongside the DEST_TYPE key.
	 */
	public static final String DEST_TYPE = "DEST_TYPE"; 
	public static final String DEST_NAME = "DEST_NAME"; 
	public static final String DEST_TYPE_CART = "CART"; 
	public static final String DEST_TYPE_CONN = "CONN";

	public DbCartUserDiffConfig() {
		super();
		init();
	}

	public DbCartUserDiffConfig(HashStructure hashStructure) {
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

}
