/*
 * Holds the copy tool's settings, which exportTo writes and importFrom reads back under the same
 * cart-copy namespace and copy_tool root, so a file written by one is found by the other. The
 * constants are the keys for the connection name and the drop and truncate options.
 */
package oracle.dbtools.dbcart.config;

import java.io.IOException;
import java.net.URL;

import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;

public class DbCartUserCopyConfig extends DbCartUserConfig {
	private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("cart-copy");
	public static final String ROOT_TAG = "copy_tool";

	public static final String CONN_NAME = "CONN_NAME"; 
	public static final String DDL_DROP = "DDL_DROP"; 
	public static final String DATA_TRUNCATE = "DATA_TRUNCATE";

	public DbCartUserCopyConfig() {
		super();
		init();
	}

	public DbCartUserCopyConfig(HashStructure hashStructure) {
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
}
