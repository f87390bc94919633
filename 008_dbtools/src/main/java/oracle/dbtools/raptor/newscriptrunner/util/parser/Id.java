package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * The name of a command or of one of its options; usually an enum constant. Names are typed in
 * any case.
 */
public interface Id {
    /** The constant's name (enums supply it). */
    String name();

    /** The name as it is typed. */
    default String getName() {
        return name();
    }

    /** The key of its help text. */
    default String getHelpId() {
        return getName();
    }
}
