package oracle.dbtools.data.loadservice;

/** Is told how a load goes: the rows loaded and failed so far. */
public interface LoadServiceProgress {
    void progress(long rowsProcessed, long rowsError);
}
