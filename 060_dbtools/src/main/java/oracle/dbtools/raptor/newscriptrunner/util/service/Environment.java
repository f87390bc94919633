package oracle.dbtools.raptor.newscriptrunner.util.service;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * What a command's parser and transformers read of the place they run in: the locale of their
 * messages and of the values they read.
 */
public interface Environment
{
   Locale getLocale();

   /** The script runner context the command runs in (its connection, its settings); null outside one. */
   default oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext getCtx()
   {
      return null;
   }

   /** The path as an absolute path, a relative one taken from the working directory. */
   default Path getAbsolutePath(String path)
   {
      return Paths.get(path).toAbsolutePath();
   }
}
