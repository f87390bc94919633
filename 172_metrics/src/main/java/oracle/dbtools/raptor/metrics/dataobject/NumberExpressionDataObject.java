/*
 * Abstract base for expression data objects with a numeric observable, such as LiteralNumber.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class NumberExpressionDataObject extends ExpressionDataObject implements NumberDataObject {

	// marker
}
