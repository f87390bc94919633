/*
 * Records name/value pairs from commands of the form "set hidden param<...> name = value" into one
 * static map. handleEvent first checks the whitespace-stripped lowercase text. It then tokenizes
 * the compound set text, or the original SQL when that is null, and checks each token position
 * before storing the pair. beginEvent and endEvent do nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/*
 * Collects values given as "set hidden param<...> name = value" into a shared map.
 */
@Restricted(level = Restricted.Level.R4)
public class HiddenParameters extends CommandListener {
	/**
	 * One synchronized map shared by every instance and thread; a later set of the same name
	 * overwrites the earlier value.
	 */
	public static Map<String, String> parameters = Collections.synchronizedMap(new HashMap<String, String>());
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		String input = cmd.getCompoundSetcmd();
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("sethidden")) return false;
		if (input == null) input = cmd.getSQLOrig();
		List<LexerToken> src = LexerToken.parse(input);
		if (src == null) return false;
		// Six tokens are needed, indices 0 to 5, so "set hidden param x = 5" maps x to 5, and any
		// tokens after the sixth are ignored.
		if (src.size() < 6) return false; 
		if (!"set".equalsIgnoreCase(src.get(0).content)) return false;
		if (!"hidden".equalsIgnoreCase(src.get(1).content)) return false;
		// Any third token starting with "param" passes, so "parameter" is accepted as well.
		if (!src.get(2).content.toLowerCase().startsWith("param")) return false;
		if (!"=".equalsIgnoreCase(src.get(4).content)) return false;
		parameters.put(src.get(3).content, src.get(5).content);
		return true;
	}
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}


}
