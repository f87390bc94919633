/*
 * Abstract base for expression data objects whose observable is a boolean; the relational and
 * string operators extend it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class BooleanExpressionDataObject extends ExpressionDataObject implements BooleanDataObject {

	// marker
}
