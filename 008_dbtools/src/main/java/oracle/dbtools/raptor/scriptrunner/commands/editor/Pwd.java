/*
 * Implements the PWD command and a status-bar item that show a working directory. doHandleCmd
 * answers only the exact word "pwd". Inside a nested script run it prints the directory of the
 * running script, derived from the script's source reference either as a URL or as a file path. It
 * falls back to the working directory when that gives nothing. The status-bar side always shows
 * the working directory.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.net.URI;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Objects;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.AForAllStmtsCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.jline.utils.AttributedString;

@Restricted(level = Restricted.Level.R4)
public class Pwd extends AForAllStmtsCommand implements StatusBarComponent {
  private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_PWD;

  public Pwd() {
    super(m_cmdStmtSubType);
  }
  
  @Override
  protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    if (!cmd.getSql().trim().equalsIgnoreCase("pwd")) {
      return(false);
    } else {
      int depth = 1;
      // Depth defaults to 1 when the property is missing or not an Integer, which keeps the
      // top-level behaviour.
      Object depthObj = ctx.getProperty("script.runner.script_depth");
      if (depthObj instanceof Integer) {
        depth = ((Integer)depthObj).intValue();
      }
      String toPrint = null;
      // Only a nested script, meaning not top level and deeper than one, reports its own location.
      if (!ctx.getTopLevel() && depth > 1) {
        String src = ctx.getSourceRef();
        if ((src != null) && (!src.isEmpty())) {
          if (FileUtils.startsWithHttpOrFtp(src)) {
            toPrint = stripUrlToDirectory(src);
          } else {
            toPrint = parentDirectory(src);
          }
        }
      }
      if ((toPrint == null) || (toPrint.isEmpty())) {
        toPrint = FileUtils.getCWD(ctx);
      }
      ctx.write(toPrint + "\n");
    }
    return(true);
  }

  /**
   * Rebuilds the URI with its file name removed, keeping scheme, authority, query and fragment, so
   * a path "/dir/a.sql" becomes "/dir". When the path is empty or has no parent, the URI is
   * returned as is. Any exception falls back to cutting the last segment of the whole string.
   */
  private String stripUrlToDirectory(String urlString) {
    try {
      URI uri = URI.create(urlString);
      String path = uri.getPath();
      if ( (path == null) || (path.isEmpty()) ) {
        return uri.toString();
      }
      // remove filename (if present)
      String directoryPath = parentDirectory(path);
      if (Objects.equals(directoryPath, path)) {
        return uri.toString();
      }
      // use forward slashes and make the path absolute
      String normalized = directoryPath.replace('\\', '/');
      if (!normalized.startsWith("/")) {
        normalized = "/" + normalized;
      }
      return new URI(uri.getScheme(), uri.getAuthority(), normalized, uri.getQuery(), uri.getFragment()).toString();
    } catch (Exception e) {
      // best-effort fallback
      return fallbackParent(urlString);
    }
  }

  /**
   * Return parent directory path 
   */
  private String parentDirectory(String sourcePath) {
    // Without a parent, as for a bare name or a root, the input comes back unchanged rather than
    // as an empty string.
    try {
      Path path = Paths.get(sourcePath);
      Path parent = path.getParent();
      if (parent == null) {
        // No parent (e.g., filesystem root, or just a filename)
        return sourcePath;
      }
      return parent.normalize().toString();
    } catch (InvalidPathException ex) {
      return fallbackParent(sourcePath);
    }
  }

  /**
   * Fallback: remove last path segment using either '/' or '\' separator.
   */
  private String fallbackParent(String value) {
    // A separator at index 0, or none at all, leaves the value unchanged: "a/b/c.sql" gives "a/b",
    // while "/x" stays "/x".
    int s1 = value.lastIndexOf('/');
    int s2 = value.lastIndexOf('\\');
    int cut = Math.max(s1, s2);
    return (cut > 0) ? value.substring(0, cut) : value;
  }
  
  @Override
  public String getName() {
      // Name under which this status-bar component is known.
      return "cwd";
  }

  @Override
  public String getDescription() { 
      return "Displays the Current Working Directory.";
  }

  @Override
  public void update(Context context) {
      // Each update appends the working directory from FileUtils.getCWD, never a nested script's
      // directory.
      context.append(new AttributedString(FileUtils.getCWD(context.getScriptRunnerContext())));
  }
}
