/*
 * Implements the GET command, which loads a script file into the SQL buffer and lists it with
 * syntax highlighting unless NOLIST is given. handleEvent acts only when a console service is set
 * on the context. It parses the command words into a file name and a list flag, and adds the
 * default suffix when the name has no extension. It then resolves the file in the given location
 * or else along SQLPATH, and hands the absolute path to the buffer's get. The result code decides
 * between listing the buffer and writing a not-found message.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.function.Function;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.plusplus.FileSystem;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.HighlighterService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class GetCommand extends CommandListener implements IHelp {
  private static final String GET = "GET"; //$NON-NLS-1$
  private static final String FILE = "file";
  private static final String LIST = "list";
  private static final String NOLIST = "nolist";

  public GetCommand() {
      super();
  }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {
  }

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    // The "script.runner.jline" property holds the console; without one the engine's GET answers.
    if (!(ctx.getProperty("script.runner.jline") instanceof ConsoleService)) {
      return false;
    }
    ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
    HighlighterService highlighterService = consoleService.getHighlighterService();

    // Words are split on whitespace, so a file name containing spaces changes the word count and
    // cannot be given.
    String sqlpcmd = cmd.getSql().trim();
    String[] cmds = sqlpcmd.split("\\s+");
    boolean list = true;
    String filename = null;

    // Accepted forms are GET name, GET FILE name, GET name LIST|NOLIST and GET FILE name
    // LIST|NOLIST, with keywords matched case-insensitively. Each rejected form writes a message
    // and returns true.
    switch (cmds.length) {
      case 1:
        ctx.write(Messages.getString("GetCommand.1"));
        ctx.write(getHelp());
        return true;

      case 2:
        filename = ctx.prependCD(cmds[1]);
        break;

      case 3:
        // With three words led by FILE, the third word is the name and listing stays on.
        if (cmds[1].toLowerCase().equals(FILE)) {
          filename = ctx.prependCD(cmds[2]);
          break;
        }
        filename = ctx.prependCD(cmds[1]);
        if (cmds[2].toLowerCase().equals(NOLIST)) {
          list = false;
        } else if (cmds[2].toLowerCase().equals(LIST)) {
          list = true;
        } else {
          ctx.write(Messages.getString("GetCommand.2"));
          return true;
        }
        break;

      case 4:
        if (!cmds[1].toLowerCase().equals(FILE)) {
          ctx.write(Messages.getString("GetCommand.3"));
          return true;
        }
        if (cmds[3].toLowerCase().equals(NOLIST)) {
          list = false;
        } else if (cmds[3].toLowerCase().equals(LIST)) {
          list = true;
        } else {
          ctx.write(Messages.getString("GetCommand.4"));
          return true;
        }
        filename = ctx.prependCD(cmds[2]);
        break;

      default:
        ctx.write(Messages.getString("GetCommand.5"));
        return true;
    }
    // The suffix is added only when the file name, not its directory part, has no dot. With
    // a suffix property of "sql", "emp" becomes "emp.sql". The property must not be null.
    if (filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1).indexOf('.') == -1) {
      // no .ext
      String suffix = (String) ctx.getProperty("script.runner.file.suffix");
      if (suffix.length() > 0) {
        filename = filename + "." + suffix;
      }
    }

    // use work dir if exists else get first accessible in path
    Path path = null;
    // A readable file at the given name is used first; only otherwise is SQLPATH searched, and
    // that search may give null.
    if (Paths.get(filename).toFile().canRead()) {
      path = Paths.get(filename);
    } else {
      // get path of first accessible
      path = FileUtils.getFileOnSQLPATH(ctx, filename, true);
    }

    // Starting from FILE_NOT_FOUND makes a null path report as not found without calling the
    // buffer.
    FileSystem.Results error = FileSystem.Results.FILE_NOT_FOUND;
    if (path != null) {
      error = ctx.getSQLPlusBuffer().getBufferSafe().get(path.toAbsolutePath().toString(), list, (String)ctx.getProperty("script.runner.file.suffix"));
    }
    // A result other than OK, FILE_NOT_FOUND or FILE_NOT_ACCESSIBLE writes nothing, and true is
    // still returned.
    switch (error) {
    case OK:
      if (list) {
        Function<String, String> highlighter = text -> highlighterService.highlightText(text);
        if(isSqlPlus()) {
          ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().list(highlighter));
        } else {
          ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().list(false, highlighter));
        }
      }
      break;

    case FILE_NOT_FOUND:
      /* fall through */
    case FILE_NOT_ACCESSIBLE:
    // The suffix is added to the reported name only when there is no dot anywhere in the path, so
    // the message names the file that was looked for.
    String realFile = (filename.lastIndexOf(".") > -1) ? filename
        : filename + "." + ctx.getProperty("script.runner.file.suffix");
      
      ctx.write(MessageFormat.format(Messages.getString("GetCommand.10"), realFile));
       
      break;

    }
    return true;
  }

  @Override
  public String getCommand() {
    return GET;
  }

  @Override
  public String getHelp() {
    return HelpMessages.getString(getCommand());
  }

  public boolean isSqlPlus()
  {
      return true;
  }

  public String getDescription()
  {
      return HelpMessages.getString("GET_DESC"); //$NON-NLS-1$
  }

}
