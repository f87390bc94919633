package oracle.dbtools.migration.generate;

/** The generation of a converted model's script failed. */
public class GenerateException extends Exception {
    public GenerateException(Throwable cause) {
        super(cause);
    }
}
