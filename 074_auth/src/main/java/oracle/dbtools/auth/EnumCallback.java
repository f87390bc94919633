package oracle.dbtools.auth;

import javax.security.auth.callback.Callback;

/**
 * Asks for a value of an enumeration (e.g. the {@link AuthenticationScope} of an authentication).
 */
public class EnumCallback<E extends Enum<E>> implements Callback {
	public EnumCallback(final Class<E> type) {
		this.type = type;
	}

	public E get() {
		return value;
	}

	public void set(final E value) {
		this.value = value;
	}

	public Class<E> type() {
		return type;
	}

	private final Class<E> type;
	private E value;
}
