package oracle.dbtools.migration.datamove;

/** Moving a model's data failed. */
public class DataMoveException extends Exception {
    public DataMoveException(Throwable cause) {
        super(cause);
    }
}
