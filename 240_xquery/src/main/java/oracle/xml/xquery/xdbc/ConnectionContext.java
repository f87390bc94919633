/*
 * Holds a Connection as one link in a Context chain, built on a parent context and module loader,
 * and always reports the CONNECTION context kind.
 */
package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.operators.LibraryModuleLoader;

public final class ConnectionContext extends Context {
	private final Connection m_connection;
	
	
	public ConnectionContext(Connection conn, Context parent, LibraryModuleLoader libraryModuleLoader) {
		super(parent, false, libraryModuleLoader);
		
		m_connection = conn;
	}

	public ContextKind getContextKind() {  
		return ContextKind.CONNECTION;
	}
	
	public Connection getConnection() {
		return m_connection;
	}
}
