package oracle.dbtools.raptor.plsql;

/**
 * An editor whose text a background parser parses.
 */
public interface EquippedWithParser {
    BackgroundParser getParser();
}
