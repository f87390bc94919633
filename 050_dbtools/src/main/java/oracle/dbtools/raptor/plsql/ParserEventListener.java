package oracle.dbtools.raptor.plsql;

/**
 * Told each time a background parser has parsed its editor's text again.
 */
public interface ParserEventListener {
    void stateChanged(BackgroundParser parser);
}
