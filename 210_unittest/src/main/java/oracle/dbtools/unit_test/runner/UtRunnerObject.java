package oracle.dbtools.unit_test.runner;

import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;

/**
 * One run of a test: the generated SQL, its binds and the context needed to execute them.
 */
public interface UtRunnerObject {
	
	// Used by Runner and Routing to iterate code & execute
	public String getSql();

	// Used by Runner and Routing to hook data
	public BindingStrategy[] getBinds();

	// Used to report real values to view model
	public boolean isDynamic();
	
	// Code coverage manager
	public CoverageManager getCoverageManager();
	
	// Connection used to create binds
	public DataTypeConnectionProvider getProvider();

}
