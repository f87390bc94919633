package oracle.dbtools.raptor.metrics.panel;

/**
 * The Interface Generator provides a generic mechanism for generating string values.
 *
 */
public interface Generator extends StringDataObject {

	/**
	 * Gets the generated string value.
	 *
	 * @return the value
	 */
	String getValue();

}
