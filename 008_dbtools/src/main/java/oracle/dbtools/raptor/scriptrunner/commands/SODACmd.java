/*
 * Adds to the SODA command an underLine helper that renders text bold and underlined as an ANSI
 * string through JLine's AttributedString.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.commands.SODACommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStyle;

@Restricted(level = Restricted.Level.R4)
public class SODACmd extends SODACommand
{

	public String underLine(String str) {
		AttributedStyle historyDataStyle = AttributedStyle.DEFAULT.bold().underline();
		AttributedString as = new AttributedString(str,historyDataStyle);
		return as.toAnsi();
	}
	public SODACmd() {
		super();
	}
}
