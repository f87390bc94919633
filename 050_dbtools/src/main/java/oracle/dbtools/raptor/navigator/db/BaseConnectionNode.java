package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.util.Logger;
import oracle.ide.model.DefaultContainer;

/**
 * A navigator node of one named connection of a kind the subclass opens and closes (a store that
 * is not reached over JDBC): one node per URL, which names the connection. The connection is
 * opened when first asked for and kept until it is closed.
 */
public abstract class BaseConnectionNode<T> extends DefaultContainer implements IConnectionNode {
    private static final Map<String, BaseConnectionNode<?>> s_nodes = new HashMap<String, BaseConnectionNode<?>>();

    private T m_connection;

    /** What opening the connection failed with, handed on as an IOException. */
    public static class ExceptionWrapper extends IOException {
        public ExceptionWrapper(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /** The node of the URL, or null when none was made. */
    protected static synchronized BaseConnectionNode<?> findConnectionNodeImpl(URL url) {
        return s_nodes.get(url.toString());
    }

    /** The node of the URL, made (of the class given) if there is none. */
    protected static synchronized BaseConnectionNode<?> findOrCreateConnectionNodeImpl(URL url, Class<? extends BaseConnectionNode> cls) {
        BaseConnectionNode<?> node = s_nodes.get(url.toString());
        if (node == null) {
            try {
                node = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            node.setURL(url);
            s_nodes.put(url.toString(), node);
        }
        return node;
    }

    protected abstract T openConnectionImpl() throws IOException;

    /** Closes the connection; false when it stays open. */
    protected abstract boolean closeConnectionImpl();

    /** The connection, opened if need be. */
    public synchronized T getConnection() throws IOException {
        if (m_connection == null) {
            m_connection = openConnectionImpl();
        }
        return m_connection;
    }

    /** Opens the connection; false when it cannot be opened (the reason is logged). */
    public boolean openConnection() {
        try {
            getConnection();
            return true;
        } catch (IOException e) {
            Logger.warn(getClass(), e);
            return false;
        }
    }

    public synchronized boolean isConnectionOpen() {
        return m_connection != null;
    }

    /**
     * Forgets the connection. With {@code closeImpl} the subclass closes it first; otherwise it was
     * closed elsewhere. The node is closed too: its rows let their children go, and are read anew
     * (the connection opened again) when expanded.
     */
    public boolean closeConnection(boolean closeImpl) {
        if (closeImpl && !closeConnectionImpl()) {
            return false;
        }
        synchronized (this) {
            m_connection = null;
        }
        try {
            close();
        } catch (IOException e) {
            Logger.warn(getClass(), e);
        }
        return true;
    }
}
