package oracle.dbtools.migration.datamove.online;

import java.util.logging.Level;

import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

/**
 * A message a data move drone keeps for the table it moves, logged when the table is done: its
 * level, text, table and schema, and how many times it came (once when first kept).
 */
public class DataMoveLogWrapper {
    private MdTable m_table;
    private MdSchema m_schema;
    private Level m_level;
    private String m_message;
    private int m_counter = 1;

    public MdTable getTable() {
        return m_table;
    }

    public void setTable(MdTable table) {
        m_table = table;
    }

    public MdSchema getSchema() {
        return m_schema;
    }

    public void setSchema(MdSchema schema) {
        m_schema = schema;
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

    public int getCounter() {
        return m_counter;
    }

    public void setCounter(int counter) {
        m_counter = counter;
    }
}
