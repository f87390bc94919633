package oracle.dbtools.common;

/**
 * Names the resource bundle of the messages of the common utilities; where it lacks a message,
 * the message's own text is used.
 */
public final class CommonMessages {
	private CommonMessages() {
	}
}
