package oracle.dbtools.core.l8n;

/**
 * The message bundle base under the name the command line's message classes use; the work is
 * done by {@link oracle.dbtools.raptor.utils.MessagesBase}.
 */
public abstract class MessagesBase extends oracle.dbtools.raptor.utils.MessagesBase {
    protected MessagesBase(String name, ClassLoader loader) {
        super(name, loader);
    }
}
