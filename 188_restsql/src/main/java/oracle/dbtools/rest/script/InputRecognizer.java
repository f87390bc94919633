package oracle.dbtools.rest.script;

import oracle.dbtools.rest.script.model.Script;

/**
 * Reads the body of a request to the REST-enabled SQL service into the script it asks to run.
 */
public interface InputRecognizer {
	/**
	 * @throws java.io.IOException when the body cannot be read, or is not of the recognizer's form
	 */
	Script getScript() throws java.io.IOException;
}
