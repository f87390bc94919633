/*
 * One overload per concrete change class; each change's accept method calls the overload matching
 * its own type.
 */
package oracle.dbtools.raptor.metrics.listener;

public interface DXActivityVisitor {

	//
	// methods
	//

	void	visit(SourceTypeChange change);
	void	visit(JobTypeChange change);
	void	visit(OperationTypeChange change);
	void	visit(ItemTypeChange change);
	void	visit(SourceChange change);
	void	visit(JobChange change);
	void	visit(OperationChange change);
	void	visit(ItemChange change);
}
