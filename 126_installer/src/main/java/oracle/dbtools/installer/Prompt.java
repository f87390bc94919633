/*
 * Asks the user for one value on the console. The message text comes from InstallerMessages with
 * the given arguments; a default, when present, is shown in brackets and used when the user enters
 * nothing. Without a default, the question repeats until the user enters a non-empty value.
 */
package oracle.dbtools.installer;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

class Prompt {
	private final String defaultValue;
	private final String messageKey;
	
	private Prompt( String messageKey, String defaultValue ) {
		this.defaultValue = defaultValue;
		this.messageKey = messageKey;
	}
	String prompt( Console console, String ...messageArguments ) {
		StringBuilder text = new StringBuilder();
		String prompt = InstallerMessages.format( messageKey, (Object[])messageArguments);
		boolean hasDefault = defaultValue != null;
		text.append( prompt );
		if( hasDefault ) {
			text.append( " [");
			text.append( defaultValue );
			text.append( "]");
		}
		text.append( ":" );
		String value = null;
		// An empty answer with a default becomes the default and ends the loop; with no default,
		// the question is asked again.
		while( NullOrEmpty.nullOrEmpty(value)) {
			value = console.readLine( text.toString() );
			if( NullOrEmpty.nullOrEmpty(value) && hasDefault ) {
				value = defaultValue;
			}
		}
		return value;
	}
	static Prompt prompt( String messageKey, String defaultValue ) {
		return new Prompt( messageKey, defaultValue );
	}
}
