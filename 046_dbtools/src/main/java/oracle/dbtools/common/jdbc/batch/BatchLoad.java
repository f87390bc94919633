package oracle.dbtools.common.jdbc.batch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A load of delimited rows into a table, set up by its {@link Builder}.
 */
public interface BatchLoad {
  /**
   * Loads the rows read from the input into the table and writes the load's report to the output.
   */
  void load(InputStream in, OutputStream out) throws IOException;

  interface Builder {
    /**
     * @param parameters the options of the load, by name
     */
    Builder parameters(Map<String, String> parameters);

    /**
     * @param columnAliases the column of the table each field name of the input stands for
     */
    Builder columnAliases(Map<String, String> columnAliases);

    BatchLoad build();
  }
}
