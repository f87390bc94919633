/*
 * Renders SODA command text as bold, underlined ANSI output through Jansi, resetting attributes
 * afterward so later output stays plain.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.Ansi.Attribute;

@Restricted(level = Restricted.Level.R4)
public class SODACmd extends SODACommand {
	@Override
	public String underLine(String text) {
		return Ansi.ansi().bold().a(Attribute.UNDERLINE).format(text).reset().toString();
	}
}
