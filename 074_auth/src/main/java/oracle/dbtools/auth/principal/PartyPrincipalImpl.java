/*
 * Holds a name, identity domain and party type that are fixed once built. Instances are made only
 * through the nested builder, and subclasses reuse its protected constructors and fields. modify()
 * seeds a builder from an existing principal so a changed copy can be built. Equality, hash code
 * and text all come from the same three values.
 */
package oracle.dbtools.auth.principal;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * Default {@link PartyPrincipal}: a name, its identity domain and its party type.
 */
public class PartyPrincipalImpl implements PartyPrincipal, Serializable {

	/**
	 * Builder of a party principal; subclasses build their own kinds from the same state.
	 */
	public static class Builder implements PartyPrincipal.Builder {
		/**
		 * Starts from an existing principal: its name, and its domain and type where it has them.
		 */
		protected Builder(Principal existing) {
			this(existing.getName());
			identityDomain = IdentityDomain.identityDomain(existing);
			// The type stays at the builder's END_USER default unless the source principal is
			// itself a party principal.
			if (existing instanceof PartyPrincipal) {
				partyType = ((PartyPrincipal) existing).partyType();
			}
		}

		protected Builder(String name) {
			this.name = name;
		}

		@Override
		public PartyPrincipal build() {
			return new PartyPrincipalImpl(name, identityDomain, partyType);
		}

		@Override
		public Builder identityDomain(IdentityDomain identityDomain) {
			// A null domain becomes IdentityDomain.none(), the same default the field starts with,
			// so this setter never leaves a null domain for build().
			this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
			return this;
		}

		@Override
		public Builder identityDomain(String identityDomainName, String identityServiceName) {
			return identityDomain(IdentityDomain.identityDomain(identityDomainName, identityServiceName));
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder partyType(PartyType partyType) {
			this.partyType = partyType;
			return this;
		}

		protected String name;
		protected IdentityDomain identityDomain = IdentityDomain.none();
		protected PartyType partyType = PartyType.END_USER;
	}

	protected PartyPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType) {
		// A builder whose name was never set, or was set to null, fails here with a
		// NullPointerException when build() is called.
		this.name = Objects.requireNonNull(name);
		this.identityDomain = identityDomain;
		this.partyType = partyType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This is an instanceof test rather than a class comparison, so a subclass instance with
		// the same three values equals this one. It uses the same fields as hashCode.
		if (!(obj instanceof PartyPrincipalImpl)) {
			return false;
		}
		PartyPrincipalImpl other = (PartyPrincipalImpl) obj;
		return name.equals(other.name) && Objects.equals(identityDomain, other.identityDomain)
				&& partyType == other.partyType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, identityDomain, partyType);
	}

	@Override
	public IdentityDomain identityDomain() {
		return identityDomain;
	}

	@Override
	public PartyPrincipal.Builder modify() {
		return new Builder(this);
	}

	@Override
	public PartyType partyType() {
		return partyType;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		toString(b);
		return b.toString();
	}

	/**
	 * Subclasses can override this to append their own fields to the text that toString() builds.
	 */
	protected void toString(StringBuilder b) {
		b.append("name: ").append(name).append(", type: ").append(partyType);
		// The domain is appended only when it reports one, so a principal built with
		// IdentityDomain.none() prints as "name: admin, type: END_USER".
		if (identityDomain != null && identityDomain.hasIdentityDomain()) {
			b.append(", ").append(identityDomain);
		}
	}

	private static final long serialVersionUID = 1L;

	private final String name;
	private final IdentityDomain identityDomain;
	private final PartyType partyType;
}
