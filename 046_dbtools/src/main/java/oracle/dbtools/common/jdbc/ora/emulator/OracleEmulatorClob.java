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
 * is kept here, written by setString, its character stream or truncate, and read as a SerialClob of it.
 */
final class OracleEmulatorClob implements InvocationHandler {

    private final StringBuilder text = new StringBuilder();

    private OracleEmulatorClob() {
    }

    static Clob create() {
        return (Clob) Proxy.newProxyInstance(Clob.class.getClassLoader(), new Class<?>[] { Clob.class }, new OracleEmulatorClob());
    }

    /** The text written at the position (from 1), over what stands there. */
    private void write(long position, String s) {
        int at = (int) position - 1;
        text.replace(at, Math.min(text.length(), at + s.length()), s);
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
                public void write(char[] chars, int offset, int length) {
                    OracleEmulatorClob.this.write(position, new String(chars, offset, length));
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
            return null;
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
