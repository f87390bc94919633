package oracle.dbtools.migration.generate;

import java.io.PrintStream;

/**
 * The script file of one object or one object type: its statements as they come, each object's
 * written through to the file when it ends.
 */
public class FileDumpGenerationOutputStream extends SimpleGenerationOutputStream {

    public FileDumpGenerationOutputStream(PrintStream out) {
        super(out);
    }

    @Override
    public void endObject() {
        getPrintStream().flush();
    }
}
