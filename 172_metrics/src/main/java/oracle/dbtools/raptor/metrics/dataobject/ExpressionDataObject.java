/*
 * Abstract root with no members for the literal and operator data objects, reached through the
 * boolean, number and string expression bases.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class ExpressionDataObject extends AbstractDataObject {
}
