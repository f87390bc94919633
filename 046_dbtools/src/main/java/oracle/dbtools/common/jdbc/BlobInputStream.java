/*
 * An InputStream over a Blob's binary stream that also keeps the blob's length. It hands the blob,
 * followed by any dependents, to Closeables.AlsoClose along with the stream.
 */
package oracle.dbtools.common.jdbc;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import oracle.dbtools.common.util.Closeables;

public class BlobInputStream extends Closeables.AlsoClose {
    private final long  length;
    
    public BlobInputStream(Blob blob, Object... dependents) throws SQLException {
        // The length is read once, here.
        this(blob.getBinaryStream(), blob.length(), sequence(blob, dependents));
    }

    protected BlobInputStream(InputStream in, long length, Object... dependents) {
        super(in, dependents);
        this.length = length;
    }
    
    public long length() { return length; }
        
    /**
     * Puts primary first. For example, p with dependents [a, b] gives [p, a, b], and empty
     * dependents give [p].
     */
    protected static Object[] sequence(Object primary, Object[] dependents) {
        Object[] deps = new Object[dependents.length + 1];
        deps[0] = primary;
        System.arraycopy(dependents, 0, deps, 1, dependents.length);
        return deps;
    }
}
