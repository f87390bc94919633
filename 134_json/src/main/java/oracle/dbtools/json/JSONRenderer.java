package oracle.dbtools.json;

import java.io.Reader;

import javax.xml.namespace.QName;

/**
 * Receives a JSON document as events: objects and arrays started and ended, names and values.
 */
public interface JSONRenderer {
	void end();

	void endArray();

	/** @param endOfStream true when the document ends: the nodes still open are closed */
	void flush(boolean endOfStream);

	void name(QName name);

	void property(QName name, CharSequence value);

	void start();

	void startArray();

	void text(CharSequence text);

	void value(Boolean value);

	void value(CharSequence value);

	void value(Number value);

	void value(Reader value);
}
