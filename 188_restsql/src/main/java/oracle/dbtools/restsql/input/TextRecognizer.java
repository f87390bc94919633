/*
 * Reads the whole request body into memory as one script, logs it at the finest level, and splits
 * it into a single process of statements.
 */
package oracle.dbtools.restsql.input;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Collections;

import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.Script;

/**
 * Reads a script given as text ({@code application/sql}): its statements, each query's result
 * given from its first row.
 */
public class TextRecognizer implements InputRecognizer {
	public TextRecognizer(final Reader body, final SQLDependencies deps) {
		this.body = body;
		this.deps = deps;
	}

	@Override
	public Script getScript() throws IOException {
		final StringWriter text = new StringWriter();
		body.transferTo(text);
		deps.log.finest("restsql script: " + text);
		// Offset 0 and limit -1 give each query's rows from the first, up to the service's
		// maximum, always as plain JSON.
		return new Script(Collections.singletonList(new SQLProcess(ScriptSplitter.split(text.toString()))), 0, -1,
				ResponseFormat.JSON);
	}

	private final Reader body;
	private final SQLDependencies deps;
}
