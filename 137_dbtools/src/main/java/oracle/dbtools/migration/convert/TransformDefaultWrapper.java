package oracle.dbtools.migration.convert;

import java.util.logging.Level;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

/**
 * A column whose default value the conversion rewrote, kept to be logged under the rewrite's
 * message: the column, its table and schema, the log level and the entry's text.
 */
public class TransformDefaultWrapper {
    private MdSchema m_schema;
    private MdTable m_table;
    private MdColumn m_column;
    private Level m_level;
    private String m_message;

    public MdSchema getSchema() {
        return m_schema;
    }

    public void setSchema(MdSchema schema) {
        m_schema = schema;
    }

    public MdTable getTable() {
        return m_table;
    }

    public void setTable(MdTable table) {
        m_table = table;
    }

    public MdColumn getColumn() {
        return m_column;
    }

    public void setColumn(MdColumn column) {
        m_column = column;
    }

    public Level getLevel() {
        return m_level;
    }

    public void setLevel(Level level) {
        m_level = level;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }
}
