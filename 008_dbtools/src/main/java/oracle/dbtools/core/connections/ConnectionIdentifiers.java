package oracle.dbtools.core.connections;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

import oracle.dbtools.core.connections.api.Connections;

/**
 * Utility methods to create / obtain collaborators for
 * a {@link oracle.dbtools.connections.api.Connections.Identifier}.
 * 
 * There are two scenarios to consider - we either want to
 * reuse an {@link oracle.dbtools.connections.api.Connections.Identifier}
 * that is associated with a named Connection in the interpreter,
 * or we want to create a unique {@link oracle.dbtools.connections.api.Connections.Identifier}.
 */
public class ConnectionIdentifiers {
	
	/**
	 * @param name to use
	 * @return non-unique identifier
	 */
	public static Connections.Identifier createIdentifier(final CharSequence name) {
		// Two identifiers built from the same name are equal and share a hash code, so this maps a
		// connection name onto the same key each time.
		return ConnectionIdentifier.createIdentifier(name);
	}
	
	/**
	 * @return unique identifier
	 */
	public static Connections.Identifier createUniqueIdentifier() {
		// A null name is rejected with IllegalArgumentException, so every identifier carries a
		// non-null name.
		return ConnectionIdentifier.createIdentifier(IdentifierGenerator.getUniqueString());
	}
	
    private static class IdentifierGenerator {
    	
    	private final static SecureRandom entropy;
    	private final static Base64.Encoder encoder;
    	
    	static {
    		entropy = new SecureRandom();
    		// Dropping the padding keeps the trailing '=' out of the string, so every generated
    		// name has the same length.
    		encoder = Base64.getUrlEncoder().withoutPadding();
    	}

    	private static String getUniqueString() {
    		// 16 random bytes give 128 bits; unpadded URL-safe Base64 turns them into a
    		// 22-character string using only letters, digits, '-' and '_'.
    		byte[] bytes = new byte[16];
    		entropy.nextBytes(bytes);
    		return encoder.encodeToString(bytes);
    	}
    }
	
	private final static class ConnectionIdentifier implements Connections.Identifier {

		private final String name;

		static ConnectionIdentifier createIdentifier(final CharSequence name) {
			if (name == null) {
				throw new IllegalArgumentException("name");
			}
			return new ConnectionIdentifier(name);
		}
		
		private ConnectionIdentifier(final CharSequence name) {
			// The name is copied to a String here, so later changes to a mutable CharSequence such
			// as a StringBuilder cannot change equality or the hash code.
			this.name = name.toString();
		}

		/**
	     * {@link ConnectionIdentifier} instances are uniquely identified by
	     * their connection name, so if 2 instances have the same connection
	     * name, they are deemed to be equal.
	     * 
	     * @param   o   the object to compare with.
	     * @return  {@code true} if the objects share the same
	     *          connection name, {@code false} otherwise.
	     */
	    @Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        // Comparing exact classes keeps equals symmetric; the class is final, so no subclass
	        // can be equal.
	        if (o == null || getClass() != o.getClass()) return false;
	        
	        ConnectionIdentifier that = (ConnectionIdentifier) o;
	        return Objects.equals(name, that.name);
	    }

	    /**
	     * Provides a hash code for this object based on the
	     * connection name.
	     * 
	     * @return hash code
	     */
	    @Override
	    public int hashCode() {
	        return Objects.hash(name);
	    }

		public String getConnectionName() {
			return name;
		}

		@Override
		public String toString() {
			return getConnectionName();
		} 
	}
}
