package oracle.dbtools.raptor.plsql;

/**
 * Parses an editor's text in the background for the PL/SQL insight, folding and code lookup; the
 * worksheet hands its parser to the actions through the worksheet context.
 */
public abstract class BackgroundParser {
}
