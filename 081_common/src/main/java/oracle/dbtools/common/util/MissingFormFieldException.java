package oracle.dbtools.common.util;

import oracle.dbtools.common.TranslatableMessage;

/**
 * A form lacks a field that must be given.
 */
public class MissingFormFieldException extends Exception {
	public MissingFormFieldException(final String field) {
		super("Missing form field: " + field);
		this.field = field;
	}

	public String field() {
		return field;
	}

	/** @return the field, as field() */
	public String missingField() {
		return field;
	}

	/** @return the message naming the missing field, to be translated when it is shown */
	public TranslatableMessage getTranslatableMessage() {
		return new TranslatableMessage(MissingFormFieldException.class, "MissingFormField", "Missing form field: {0}", field);
	}

	private final String field;
	private static final long serialVersionUID = 1L;
}
