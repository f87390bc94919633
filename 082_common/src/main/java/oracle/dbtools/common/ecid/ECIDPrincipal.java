package oracle.dbtools.common.ecid;

import java.io.Serializable;
import java.security.Principal;

/**
 * A request's execution context id, held among the request's principals; its name is the id.
 */
public final class ECIDPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final ECID ecid;

	public ECIDPrincipal(final ECID ecid) {
		this.ecid = ecid;
	}

	public ECID ecid() {
		return ecid;
	}

	@Override
	public String getName() {
		return ecid.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof ECIDPrincipal && getName().equals(((ECIDPrincipal) obj).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
