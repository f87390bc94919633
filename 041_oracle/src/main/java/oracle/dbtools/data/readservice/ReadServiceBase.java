package oracle.dbtools.data.readservice;

/**
 * What the readers share: default column names COLUMN1, COLUMN2, ...
 */
public abstract class ReadServiceBase implements ReadService {

    @Override
    public String[] getDefaultColumnNames(int columnCount) {
        String[] names = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            names[i] = "COLUMN" + (i + 1);
        }
        return names;
    }

    @Override
    public void close() {
    }
}
