/*
 * A results formatter of type DATAPUMP, extension "dpmp", whose start, startRow, printColumn,
 * endRow and end hooks are all empty, so it writes no rows itself. It accepts LOB columns and
 * reports that its column list cannot be filtered.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;

public class DataPumpFormatter extends ResultsFormatter {
	final public static String TYPE = "DATAPUMP";
    final public static String EXT = "dpmp";

    public DataPumpFormatter() {
        // The display name is looked up in the message bundle under the key "DataPumpFormatter.0".
        super(TYPE, Messages.getString("DataPumpFormatter.0"), EXT);
    }

    @Override
    public void start() throws IOException {
    }

    @Override
    public void startRow() throws IOException {
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
    }

    @Override
    public void endRow() throws IOException {
    }

    @Override
    public void end() throws IOException {
    }

    @Override
    public boolean isColumnListFilterable() {
        return false;
    }

    @Override
    public boolean allowsLobs() {
        return true;
    }

	@Override
	public void setTableName(String tName) {
		// not used
	}

}
