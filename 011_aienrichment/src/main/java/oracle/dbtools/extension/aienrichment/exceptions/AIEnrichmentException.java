package oracle.dbtools.extension.aienrichment.exceptions;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;

/**
 * A failure of an enrichment step, its message taken from the extension's bundle.
 */
public class AIEnrichmentException extends Exception {
	private static final long serialVersionUID = 1L;

	public AIEnrichmentException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The bundle's text of the key, formatted with the arguments. */
	public static AIEnrichmentException message(String key, Object... arguments) {
		return new AIEnrichmentException(AIEnrichmentExtensionMessages.format(key, arguments), null);
	}

	/** The bundle's text of the key, formatted with the arguments and the cause's message last. */
	public static AIEnrichmentException wrap(Throwable cause, String key, Object... arguments) {
		Object[] all = java.util.Arrays.copyOf(arguments, arguments.length + 1);
		all[arguments.length] = cause.getMessage();
		return new AIEnrichmentException(AIEnrichmentExtensionMessages.format(key, all), cause);
	}
}
