package oracle.dbtools.importer.writers;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * Where a generator writes its script: a preamble opens it, each object is started and ended
 * around the lines printed for it, and finished closes it.
 */
public interface IGenerationOutputStream {
	void startPreamble(String name) throws FileNotFoundException, UnsupportedEncodingException;

	void endPreamble();

	void startObject(String objectName, String objectType);

	void endObject();

	void println(String toPrint);

	void finished();
}
