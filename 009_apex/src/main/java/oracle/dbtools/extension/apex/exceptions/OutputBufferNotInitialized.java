package oracle.dbtools.extension.apex.exceptions;

/**
 * An export was written before its output was set up.
 */
public class OutputBufferNotInitialized extends Exception {
    private static final long serialVersionUID = 1L;
}
