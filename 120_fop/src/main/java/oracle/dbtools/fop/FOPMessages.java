package oracle.dbtools.fop;

/**
 * Names the message bundle of the XSL-FO to PDF service ({@code FOPMessages.properties} beside
 * this class), which its translatable messages are read from.
 */
public final class FOPMessages {
	private FOPMessages() {
	}
}
