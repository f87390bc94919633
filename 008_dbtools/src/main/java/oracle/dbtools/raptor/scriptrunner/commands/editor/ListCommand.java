/*
 * Implements LIST, which writes all or part of the SQL buffer with syntax highlighting.
 * handleEvent takes the highlighter and the line-number setting from the console service, then
 * checks the command word. It maps the arguments (none, one, or the first two) to the buffer's
 * list, listStar, listLast, listStarN and listNStar calls. Each listing passes through maybeStrip,
 * which removes the numbered prefix from each line when the console has line numbers off. Any
 * exception, including a missing console service, makes the handler return false.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.io.StringReader;
import java.sql.Connection;
import java.util.function.Function;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.HighlighterService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.SqlParserProvider;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class ListCommand extends CommandListener implements IHelp {
  public ListCommand() {
    super();
  }

    /**
     * True only when the whole text parses as a Java int, so "3x" or a value beyond int range
     * gives false.
     */
    private boolean isAnInteger(String listOption) {
        try {
            Integer.parseInt(listOption);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

  }

  private static final String LIST = "LIST";
  /**
   * Regex alternatives: only these four spellings of the command word are accepted, after
   * lowercasing.
   */
  private static final String CMD = "list|lis|li|l";
  private static final String STAR = "*";
  private static final String LAST = "last";

  @Override
  public String getCommand() {
    return LIST;
  }

  @Override
  public String getHelp() {
    return HelpMessages.getString(LIST);
  }

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
      try {
    
    ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
    HighlighterService highlighterService = consoleService.getHighlighterService();
    Function<String, String> highlighter = text -> highlighterService.highlightText(text);
              boolean showLineNumbers = consoleService.getLineNumbers();
              // The choice is fixed when the handler starts, from the console's line-number
              // setting at that moment.
              java.util.function.Function<String, String> maybeStrip = (String s) -> showLineNumbers ? s : stripLineNumbers(s);
    // Lowercasing lets "LAST" and "last" match the same option.
    String sqlpcmd = cmd.getSql().trim().toLowerCase();
    String[] cmds = sqlpcmd.split("\\s+");
    if (cmds.length < 1 || !cmds[0].matches(CMD)) {
      return false;
    }
    boolean trim = false;
    if(ctx.getSQLPlusBuffer() == null)
    {
        return false;
    }
    IBuffer buffer = ctx.getSQLPlusBuffer().getBufferSafe();
    // need to be aware of call commands
    if(SqlParserProvider.getScriptParserIterator(ctx, new StringReader(buffer.getBufferString())).hasNext()) {
      // A fresh iterator is made here, so this reads the first statement again; trim is set only
      // when its type is G_C_SQL.
      if(SqlParserProvider.getScriptParserIterator(ctx, new StringReader(buffer.getBufferString())).next().getStmtType().equals(SQLCommand.StmtType.G_C_SQL)) {
        trim = true;
      }
    }
    

    if (cmds.length == 1) {
    	if(isSqlPlus())
    	{
    		ctx.write(maybeStrip.apply(buffer.list(highlighter)));
    		return true;
    	}

    	ctx.write(maybeStrip.apply(buffer.list(trim, highlighter)));
    	return true;
    } else if (cmds.length == 2) {
      // try to match a single option
      String listOption = cmds[1];
      int x = 0;
      // In the two-word form, "*" and "last" are keywords, any int is a line number, and anything
      // else writes the help text.
      if (listOption.equals(STAR)) {
        ctx.write(maybeStrip.apply(buffer.listStar(trim, highlighter)));
      } else if (listOption.equals(LAST)) {
        ctx.write(maybeStrip.apply(buffer.listLast(trim, highlighter)));
      } else {

        try {
          x = Integer.parseInt(listOption);
          ctx.write(maybeStrip.apply(buffer.list(x, trim, highlighter)));
        } catch (NumberFormatException nfe) {
          ctx.write(getHelp());
        }
      }
    } else if (cmds.length >= 3) {
      // Only the first two options are read; further words are ignored.
      String listOption1 = cmds[1];
      String listOption2 = cmds[2];
      
      if (listOption1.equals(LAST) || listOption2.equals(LAST)) {
          int last = buffer.getCurrentLine();
          if(isAnInteger(listOption2)){
              if(last > Integer.parseInt(listOption2)) {
                  ctx.write((Messages.getString("ListCommand.0")));
                  return true;
              }
          }
          // "n last" lists from n to the line count, "* last" calls listStarN with the line count,
          // and any other LAST form falls back to listLast.
          if (isAnInteger(listOption1) && listOption2.equals(LAST)) {
              ctx.write(maybeStrip.apply(buffer.list(Integer.parseInt(listOption1), buffer.linesInBuffer(), trim, highlighter)));
          } else if (listOption1.equals(STAR) && listOption2.equals(LAST)) {
              ctx.write(maybeStrip.apply(buffer.listStarN(buffer.linesInBuffer(), trim, highlighter)));
          } else {
              ctx.write(maybeStrip.apply(buffer.listLast(trim, highlighter)));
          }
          return true;
      } else if (listOption1.equals(STAR) || listOption2.equals(STAR)) {
          if (listOption1.equals(STAR)) {
              if (isAnInteger(listOption2)) {
                  int b = Integer.parseInt(listOption2);
                  if(b < buffer.getCurrentLine()) {
                      ctx.write((Messages.getString("ListCommand.0")));
                      return true;
                  }
                  ctx.write(maybeStrip.apply(buffer.listStarN(Integer.parseInt(listOption2), trim, highlighter)));
              } else if (listOption2.equals(STAR)) {
                  ctx.write(maybeStrip.apply(buffer.listStar(trim, highlighter)));
              }else if(listOption2.toLowerCase().startsWith("l")) {
                  ctx.write(maybeStrip.apply(buffer.listStarN(buffer.linesInBuffer(), trim, highlighter)));
              }
          } else if (listOption2.equals(STAR)) {
              if (isAnInteger(listOption1)) {
                  ctx.write(maybeStrip.apply(buffer.listNStar(Integer.parseInt(listOption1), trim, highlighter)));
              } else if (listOption1.equals(STAR)) {
                  ctx.write(maybeStrip.apply(buffer.listLast(trim, highlighter)));
              }
          }
      } else {
          // With two plain options, "n m" lists that range and "n" followed by a word starting
          // with "l" lists up to size(). Any other second word writes ListCommand.1, and a
          // non-numeric first word writes nothing.
          if (isAnInteger(listOption1)) {

              if (isAnInteger(listOption2)) {
                  ctx.write(maybeStrip.apply(buffer.list(Integer.parseInt(listOption1), Integer.parseInt(listOption2), trim, highlighter)));
              } else if(listOption2.toLowerCase().startsWith("l")) {
                  ctx.write(maybeStrip.apply(buffer.list(Integer.parseInt(listOption1), buffer.size(), trim, highlighter)));
              } else ctx.write((Messages.getString("ListCommand.1")));
          }
      }
    } else

    {
      return false;
    }
      }
    catch(Exception e)
    {
        return false;
    }
    return true;
  }

    /**
     * Removes the leading line-number column: the pattern drops optional spaces, digits, then a
     * star or a space, then one more space. So "  2* select" becomes "select" and "  1  from"
     * becomes "from". Lines are rejoined with "\n" whatever their original ending, and one
     * trailing newline is kept when the input had one. Because split drops trailing empty strings,
     * several trailing blank lines collapse to that one newline.
     */
    private static String stripLineNumbers(String content) {
        // Null and empty text are returned unchanged.
        if (content == null || content.isEmpty()) {
            return content;
        }
        boolean hadTrailingNewline = content.endsWith("\n") || content.endsWith("\r\n");
        String[] lines = content.split("\r?\n");
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String stripped = line.replaceFirst("^\\s*\\d+(?:\\*|\\s)\\s", "");
            sb.append(stripped);
            if (i < lines.length - 1 || hadTrailingNewline) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    public boolean isSqlPlus()
    {
    	return true;
    }

    public String getDescription() {
        return "Lists one or more lines of the most recently executed SQL command or PL/SQL block which is stored in the SQL buffer"; //$NON-NLS-1$
    }

}
