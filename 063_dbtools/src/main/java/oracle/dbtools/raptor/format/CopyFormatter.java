/*
 * A results formatter of type COPY, extension "copy", whose start, startRow, printColumn, endRow
 * and end hooks are all empty, so it writes no data itself. It accepts LOB columns and does not
 * let the column list be filtered.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;

public class CopyFormatter extends ResultsFormatter {
	final public static String TYPE = "COPY";
    final public static String EXT = "copy";

    public CopyFormatter() {
        // The display name is looked up in the message bundle rather than fixed in code.
        super(TYPE, Messages.getString("CopyFormatter.0"), EXT);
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
