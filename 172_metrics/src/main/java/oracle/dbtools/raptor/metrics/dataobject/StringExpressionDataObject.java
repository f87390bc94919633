/*
 * Abstract base for expression data objects whose observable is a string.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class StringExpressionDataObject extends ExpressionDataObject implements StringDataObject {

	// marker
}
