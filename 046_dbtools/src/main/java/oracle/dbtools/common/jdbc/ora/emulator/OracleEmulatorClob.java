package oracle.dbtools.common.jdbc.ora.emulator;

import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

/**
 * The connection's new CLOB (createClob): the maker's temporary CLOB lasts the session, JavaDB's is gone at the next
 * commit (the LB command's generator writes an object's text into one, commits another row, then binds it). Its text
 * is kept here, written by setString, its character stream or truncate, and read as a SerialClob of it (its ASCII stream
 * here). So is a CLOB of a row read (JavaDB's is gone at the commit too); one selected FOR UPDATE writes its row's column.
 */
final class OracleEmulatorClob implements InvocationHandler {

    /** Where a CLOB's text is also written: the column of the row it was selected from (FOR UPDATE). */
    interface Row {
        void store(String text) throws java.sql.SQLException;
    }

    private final StringBuilder text = new StringBuilder();

    private final Row row;

    private OracleEmulatorClob(String text, Row row) {
        this.text.append(text);
        this.row = row;
    }

    static Clob create() {
        return create("", null);
    }

    /** A row's CLOB selected FOR UPDATE: what is written to it is written to the row, as through the maker's locator. */
    static Clob create(String text, Row row) {
        return (Clob) Proxy.newProxyInstance(Clob.class.getClassLoader(), new Class<?>[] { Clob.class }, new OracleEmulatorClob(text, row));
    }

    /** The text written at the position (from 1), over what stands there. */
    private void write(long position, String s) throws java.sql.SQLException {
        int at = (int) position - 1;
        text.replace(at, Math.min(text.length(), at + s.length()), s);
        if (row != null) {
            row.store(text.toString());
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
        case "setString":
            String s = args.length == 2 ? (String) args[1] : ((String) args[1]).substring((Integer) args[2], (Integer) args[2] + (Integer) args[3]);
            write((Long) args[0], s);
            return s.length();
        case "setCharacterStream":
            long start = (Long) args[0];
            return new Writer() {
                private long position = start;

                @Override
                public void write(char[] chars, int offset, int length) throws java.io.IOException {
                    try {
                        OracleEmulatorClob.this.write(position, new String(chars, offset, length));
                    } catch (java.sql.SQLException e) {
                        throw new java.io.IOException(e);
                    }
                    position += length;
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            };
        case "truncate":
            text.setLength((int) (long) (Long) args[0]);
            write(text.length() + 1, "");
            return null;
        case "getAsciiStream": // each character not of ASCII as a '?'
            return new java.io.ByteArrayInputStream(text.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        case "free":
            return null;
        case "equals":
            return proxy == args[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        default:
            try {
                return method.invoke(new SerialClob(text.toString().toCharArray()), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
