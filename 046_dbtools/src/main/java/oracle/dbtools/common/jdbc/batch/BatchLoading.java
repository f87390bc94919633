/*
 * Declares one method that starts a batch load builder for a given schema.
 */
package oracle.dbtools.common.jdbc.batch;

public interface BatchLoading {
    public BatchLoad.Builder batchLoad(String schema);

}
