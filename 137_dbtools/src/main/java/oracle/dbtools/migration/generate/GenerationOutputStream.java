package oracle.dbtools.migration.generate;

/**
 * Where the generation writes its script: the lines of each object's statements, the end of each
 * object, and the end of the script.
 */
public interface GenerationOutputStream {
    void println(String text);

    /** Ends the statements of one object. */
    void endObject();

    void close();
}
