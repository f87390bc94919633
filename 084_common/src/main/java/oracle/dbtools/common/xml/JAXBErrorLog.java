package oracle.dbtools.common.xml;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Logs the events JAXB reports while reading or writing: a warning is logged and passed over, an
 * error or fatal error is logged and stops the operation.
 */
class JAXBErrorLog implements ValidationEventHandler {
	private final Log log;

	JAXBErrorLog(final Log log) {
		this.log = log;
	}

	@Override
	public boolean handleEvent(final ValidationEvent event) {
		final String text = event.getMessage() + (event.getLocator() == null ? ""
				: " at line " + event.getLocator().getLineNumber() + ", column " + event.getLocator().getColumnNumber());
		if (event.getSeverity() == ValidationEvent.WARNING) {
			log.warning(text);
			return true;
		}
		log.severe(text);
		return false;
	}
}
