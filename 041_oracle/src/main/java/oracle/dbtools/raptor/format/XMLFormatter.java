package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * The rows as an XML document: RESULTS, a ROW a row, a COLUMN a value named by its column.
 */
public class XMLFormatter extends ResultsFormatter {
    public static final String TYPE = "xml"; //$NON-NLS-1$

    public XMLFormatter() {
        super(TYPE, Messages.getString("XMLFormatter.FILTER"), TYPE); //$NON-NLS-1$
    }

    /** The rows are named by their columns, not by a table. */
    @Override
    public void setTableName(String tableName) {
    }

    @Override
    public void start() throws IOException {
        write("<?xml version='1.0' encoding='UTF-8' ?>" + getLineTerminator() + "<RESULTS>" + getLineTerminator());
    }

    @Override
    public void startRow() throws IOException {
        write("\t<ROW>" + getLineTerminator());
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
        Object value = col == null ? null : getValue(col);
        String text = value == null ? "" : value.toString().replace("]]>", "]]]]><![CDATA[>");
        write("\t\t<COLUMN NAME=\"" + getColumnName(viewIndex).replace("\"", "&quot;") + "\"><![CDATA[" + text + "]]></COLUMN>"
                + getLineTerminator());
    }

    @Override
    public void endRow() throws IOException {
        write("\t</ROW>" + getLineTerminator());
    }

    @Override
    public void end() throws IOException {
        write("</RESULTS>" + getLineTerminator());
    }
}
