package oracle.dbtools.auth.file;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * A user of the credentials file: its name, the salt and salted hash of its password, and its roles.
 */
final class FileUser {
	FileUser(final String name, final byte[] salt, final byte[] hash, final String[] roles) {
		this.name = name;
		this.salt = salt.clone();
		this.hash = hash.clone();
		this.roles = Arrays.asList(roles.clone());
	}

	String name() {
		return name;
	}

	List<String> roles() {
		return roles;
	}

	/**
	 * @return true when the password is the user's
	 */
	boolean validate(final char[] password) {
		return password != null && MessageDigest.isEqual(hash, SSHA.hash(password, salt));
	}

	@Override
	public String toString() {
		return name + " " + roles;
	}

	private final byte[] hash;
	private final String name;
	private final List<String> roles;
	private final byte[] salt;
}
