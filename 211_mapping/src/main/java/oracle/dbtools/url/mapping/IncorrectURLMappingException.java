/*
 * Checked exception that carries the URLMapping found incorrect, which same-package code reads
 * back through incorrect().
 */
package oracle.dbtools.url.mapping;

public class IncorrectURLMappingException extends Exception {
	
	public IncorrectURLMappingException(final URLMapping incorrect) {
		this.incorrect = incorrect;
	}
	
	URLMapping incorrect() {
		return incorrect;
	}

	private final URLMapping incorrect;

	private static final long serialVersionUID = 4995294255332287198L;
}
