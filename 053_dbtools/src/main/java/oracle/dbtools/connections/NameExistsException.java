package oracle.dbtools.connections;

/** A connection of that name and type is in the store already. */
public class NameExistsException extends StorageException {
    public NameExistsException(String name, String type) {
        super("A " + type + " connection named " + name + " exists already");
    }
}
