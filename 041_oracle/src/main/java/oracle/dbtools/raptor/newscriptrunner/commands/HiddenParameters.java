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

/**
 * This is used internally to process set hidden param
 */
public class HiddenParameters extends CommandListener {

  /**
   * Shared across all instances and contexts; a later set with the same name replaces the earlier
   * value.
   */
  public static Map<String, String> parameters = Collections.synchronizedMap(new HashMap<String, String>());

  /**
   * Used to set parameters
   * 
   * @param ctx
   *          The script runner context
   * @param cmd
   *          The command
   */
  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    // Expects the tokens: set, hidden, param..., name, =, value. Fewer than six tokens is not
    // handled here, and tokens after the sixth are ignored.
    List<LexerToken> tok = LexerToken.parse(cmd.getSql());

    if (tok == null) {
      return false;
    }
    if (tok.size() < 6) {
      return false;
    }
    // set
    if (!"set".equalsIgnoreCase(tok.get(0).content)) {
      return false;
    }
    // hidden
    if (!"hidden".equalsIgnoreCase(tok.get(1).content)) {
      return false;
    }
    // parameter or param
    if (!tok.get(2).content.toLowerCase().startsWith("param")) {
      return false;
    }
    // param_name
    // =
    if (!"=".equalsIgnoreCase(tok.get(4).content)) {
      return false;
    }
    // store the value under the parameter name
    parameters.put(tok.get(3).content, tok.get(5).content);
    return true;
  }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

  }

}
