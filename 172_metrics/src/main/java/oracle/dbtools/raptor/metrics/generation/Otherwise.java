/*
 * A Case branch that is always selected, so Case picks it whenever it is reached.
 */
package oracle.dbtools.raptor.metrics.generation;

public class Otherwise extends AbstractCaseElement
{

	@Override
	boolean isSelected()
	{
		return true;
	}
}
