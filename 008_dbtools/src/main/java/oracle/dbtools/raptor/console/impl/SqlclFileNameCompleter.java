/*
 * Completes file names for the file-oriented commands @, @@, !, start, host, load, cd, get, save
 * and store by delegating to JLine's FileNameCompleter. Paths resolve against the first directory
 * recorded by the script's cd command. invokeCompleter temporarily sets the user.dir system
 * property to that directory and restores the old value in a finally block, so the change is
 * visible process-wide while completion runs.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.File;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.builtins.Completers;
import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

class SqlclFileNameCompleter implements Completer {

    final private ScriptRunnerContext _ctx;
    final private Completer jlineCompleter;

    SqlclFileNameCompleter(ScriptRunnerContext ctx) {
        jlineCompleter = new Completers.FileNameCompleter();
        _ctx = ctx;
    }

    @Override
    public void complete(LineReader reader, ParsedLine pl, List<Candidate> list) {
        List<String> words = pl.words();
        if (words.isEmpty()) {
            return;
        }
        String firstWord = words.get(0).trim().toLowerCase();
        switch(firstWord) {
        case "@":
        case "!":
        case "@@":
            // While the first word is being typed, the command symbol itself is the only candidate
            // and the break stops the fall-through; in later words these symbols fall through to
            // file name completion.
            if (pl.wordIndex() == 0) {
                list.add(new Candidate(firstWord));
                break;
            }
            // otherwise complete the file name like the commands below
        case "start":
        case "host":
        case "load":
        case "cd":
        case "get":
        case "save":
        case "store":
            invokeCompleter(reader, pl, list);
       }
   }

    private void invokeCompleter(LineReader reader, ParsedLine pl, List<Candidate> list) {
        String userDir =  System.getProperty("user.dir");
        String cdPath = getCdPath();
        // The property is swapped only when a cd path exists and differs from the current value;
        // the finally block restores the saved value even if completion throws.
        boolean setUserDir = cdPath != null && !cdPath.equals(userDir);
        if (setUserDir) {
            System.setProperty("user.dir", cdPath);
        }
        try {
            jlineCompleter.complete(reader, pl, list);
        } finally {
            if (setUserDir) {
                System.setProperty("user.dir", userDir);
            }
        }
    }
    
    private String getCdPath() {
        String cdPath = null;
        // The property may hold several paths joined by the platform path separator, and only the
        // first is used; when the property is absent the result is null and user.dir is left
        // alone.
        Object pathProperty = _ctx.getProperty("script.runner.cd_command");
        if (pathProperty != null){
            String [] pathArray = pathProperty.toString().split(File.pathSeparator);
            if (pathArray.length > 0){
                cdPath = pathArray[0];
            }
        }
        return cdPath;
    }
}
