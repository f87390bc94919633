/*
 * Stand-in for the maker's SQL value type BFILE (not served by any registry): a pointer to a file
 * in a directory of the database server, named by the directory's alias and the file name. The
 * stand-in reaches no server file system: it finds no such file, and reading it fails.
 */
package oracle.sql;

import java.io.InputStream;
import java.sql.SQLException;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleBfile;

public class BFILE extends Datum implements OracleBfile {

    private final String dirAlias;
    private final String name;
    private boolean open;

    public BFILE(String dirAlias, String name) {
        this.dirAlias = dirAlias;
        this.name = name;
    }

    @Override
    public String getDirAlias() throws SQLException {
        return dirAlias;
    }

    @Override
    public String getName() throws SQLException {
        return name;
    }

    @Override
    public void open(LargeObjectAccessMode mode) throws SQLException {
        if (mode != LargeObjectAccessMode.MODE_READONLY) {
            throw new SQLException("A BFILE opens only for reading");
        }
        open = true;
    }

    @Override
    public void close() throws SQLException {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean fileExists() {
        return false;
    }

    @Override
    public long length() throws SQLException {
        throw missing();
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        throw missing();
    }

    private SQLException missing() {
        return new SQLException("File " + name + " in directory " + dirAlias + " cannot be reached");
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        return "bfilename('" + dirAlias + "', '" + name + "')";
    }
}
