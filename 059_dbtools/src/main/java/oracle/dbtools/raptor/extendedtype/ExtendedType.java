package oracle.dbtools.raptor.extendedtype;

/**
 * A value of a type that the database extends SQL with (XMLType and kin), shown by its own
 * handler instead of as a plain object.
 *
 * @param <T> the type of the value as the driver gave it
 */
public interface ExtendedType<T> {
    /** The value as the driver gave it. */
    T getOrigValue();

    /** The value's bytes: read from the database (fromDatabase true or null), else from the file it was loaded from. */
    java.io.InputStream getBinaryStream(Boolean fromDatabase) throws Exception;

    /** A deep copy of the value, where the type makes one. */
    void duplicate() throws java.sql.SQLException;

    /** The value's characters, as a stream. */
    java.io.InputStream getCharStream() throws java.sql.SQLException;

    /** Writes the value to the column of the row (by row id; by its SCN too when verifyRowScn); the statements run go to sqlList. */
    boolean saveToDb(java.sql.Connection conn, String table, String colName, String rowId, String rowScn, boolean verifyRowScn, java.util.List<String> sqlList) throws java.sql.SQLException, java.io.IOException;

    /** Writes the value to the file dir/file.ext; false where the type is not saved to disk. */
    boolean saveToDisk(String dir, String file, String ext, String subcause, boolean overwrite) throws java.sql.SQLException, java.io.IOException;

    /** The stream that saveToDisk writes to instead of a file. */
    void setToDiskStream(java.io.OutputStream os);
}
