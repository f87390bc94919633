package oracle.dbtools.plugin.api.json;

import java.util.Iterator;

/**
 * Reads a JSON text token by token.
 */
public interface JSONReader extends Iterator<JSONToken> {
	/**
	 * @return true while there is another token
	 */
	@Override
	boolean hasNext();

	/**
	 * @return the next token, null at the end of the text
	 * @throws IllegalStateException when the text is not JSON
	 */
	@Override
	JSONToken next();
}
