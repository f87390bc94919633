package oracle.dbtools.raptor.newscriptrunner.util.completer;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Completes a file name: the files and directories (these ending in the separator) of the
 * directory the typed prefix names, taken from the script's current directory, whose names start
 * with the rest of the prefix.
 */
public class FileCompleter implements SemanticCompleter
{
   @Override
   public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options)
   {
      String typed = prefix == null ? "" : prefix;
      int slash = Math.max(typed.lastIndexOf('/'), typed.lastIndexOf(File.separatorChar));
      String dirPart = slash < 0 ? "" : typed.substring(0, slash + 1);
      String namePart = typed.substring(slash + 1);
      Path dir = ctx != null ? ctx.getEnvironment().getAbsolutePath(dirPart.isEmpty() ? "." : dirPart)
            : Path.of(dirPart.isEmpty() ? "." : dirPart).toAbsolutePath();
      List<CompletionItem> items = new ArrayList<>();
      if (!Files.isDirectory(dir))
         return items;
      try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir))
      {
         for (Path entry : entries)
         {
            String name = entry.getFileName().toString();
            if (name.startsWith(namePart))
               items.add(new CompletionItem(dirPart + name + (Files.isDirectory(entry) ? File.separator : ""), CompletionItem.Type.FILE));
         }
      }
      catch (IOException e)
      {
         // an unreadable directory offers nothing
      }
      items.sort((a, b) -> a.entry.compareTo(b.entry));
      return items;
   }
}
