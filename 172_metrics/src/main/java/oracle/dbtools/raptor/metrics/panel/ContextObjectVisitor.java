package oracle.dbtools.raptor.metrics.panel;

/**
 * The visitor for traversing the object graph within a context.
 */
public interface ContextObjectVisitor {
	
	/**
	 * Processes the specified context object.
	 *
	 * @param aContext the a context
	 * @param aContextObject aContextObject
	 */
	void visit(Context aContext, AbstractContextObject aContextObject);
}
