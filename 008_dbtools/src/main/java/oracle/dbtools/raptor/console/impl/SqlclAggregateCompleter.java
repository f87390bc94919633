/*
 * Routes each completion request to other completers by the first words of JLine's parsed line.
 * Lines of the form HELP SET, HELP SHOW or HELP SH, and lines starting with SET, SHOW or SH, go to
 * SettingsCommandCompleter; all other lines go to the command completer first. The command
 * completer and SqlclCompleter share one CompletionProperties. Its command token is cleared before
 * each request and read after the command completer has run, to decide whether file-name and
 * SqlclCompleter candidates are added.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

/**
 * Completer which delegates the completion to other completers depending on 
 * the way the line is parsed.
 *  
 */
class SqlclAggregateCompleter implements Completer {

    private final CompletionProperties m_properties = new CompletionProperties();
    private final Completer m_commandCompleter;
    private final Completer m_settingsCommandCompleter;
    private final Completer m_fileNameCompleter;
    private final Completer m_sqlclCompleter;

    SqlclAggregateCompleter(ScriptRunnerContext ctx ) {
        m_commandCompleter = new CommandCompleter( ctx, m_properties );
        // The settings completer falls back to the command completer for lines it does not handle
        // itself.
        m_settingsCommandCompleter = new SettingsCommandCompleter( ctx, m_commandCompleter );
        m_fileNameCompleter = new SqlclFileNameCompleter( ctx );
        m_sqlclCompleter = new SqlclCompleter( ctx, m_properties );
    }

    @Override
    public void complete( LineReader reader, ParsedLine line, List<Candidate> candidates ) {

        // Clearing the token first means the later check sees only what was recorded during this
        // request.
        m_properties.setCommandToken( null );
        
        final List<String> l_words = line.words();
        final String l_word0 = l_words.isEmpty() ? null : l_words.get(0);
        if ("HELP".equalsIgnoreCase( l_word0 ) && l_words.size() >= 2) {
            final String l_word1 = l_words.get(1);
            if ("SET".equalsIgnoreCase( l_word1 ) || "SHOW".equalsIgnoreCase( l_word1 ) || "SH".equalsIgnoreCase( l_word1 )) {
                m_settingsCommandCompleter.complete( reader,  line,  candidates );
                return;
            }
        }
        if ("SET".equalsIgnoreCase( l_word0 ) || "SHOW".equalsIgnoreCase( l_word0 ) || "SH".equalsIgnoreCase( l_word0 )) {
            m_settingsCommandCompleter.complete( reader,  line,  candidates );
        } else {
            m_commandCompleter.complete( reader,  line,  candidates );
            
            final String l_token = m_properties.getCommandToken();
            
            // File names are offered only when no command token was recorded for this line.
            if (l_token == null) {
                m_fileNameCompleter.complete( reader,  line, candidates );
            }
            
            // May need a different completer
            if (l_token == null || (l_token.startsWith( "CONN" ) && candidates.size() == 0)) {
                // SqlclCompleter also runs when the recorded token starts with CONN and no
                // candidates were produced.
                m_sqlclCompleter.complete( reader,  line,  candidates );
            }
            
        }

    }

}
