/*
 * Implements the schema target as an immutable value whose fields are set only through the nested
 * builder. modify() seeds a builder with the current values. The builder's schema and schemaType
 * setters do not store fields of their own; they replace the held data source target with a
 * rebuilt copy. toString masks the key material, so logging a target does not print it.
 */
package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;

/**
 * Immutable schema target.
 *
 */
class SchemaTargetImpl implements SchemaTarget {

    private final CryptoKeys      cryptoKeys;
    private final BigInteger      id;
    private final IdentityDomain  identityDomain;
    private final DataSourceTarget target;

    /**
     * Private so instances come only from Builder.build(), where identityDomain is never null
     * because of the builder's default and its null handling.
     */
    private SchemaTargetImpl(DataSourceTarget target, BigInteger id, CryptoKeys cryptoKeys, IdentityDomain identityDomain) {
        this.target = target;
        this.id = id;
        this.cryptoKeys = cryptoKeys;
        this.identityDomain = identityDomain;
    }

    @Override
    public CryptoKeys cryptoKeys() {
        return cryptoKeys;
    }

    @Override
    public BigInteger id() {
        return id;
    }

    @Override
    public IdentityDomain identityDomain() {
        return identityDomain;
    }

    /**
     * The schema name and schema type live inside target, so the copy keeps them without separate
     * setter calls.
     */
    @Override
    public Builder modify() {
        return new Builder(target)
            .cryptoKeys(cryptoKeys)
            .id(id)
            .identityDomain(identityDomain)
            ;
    }

    @Override
    public DataSourceTarget target() {
        return target;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("metadata: cryptoKeys=");
        // don't print keys material since it is secret!
        b.append("******");
        b.append(", id=");
        b.append(id);
        b.append(", identityDomain=");
        b.append(identityDomain);
        b.append(", target=");
        b.append(target);
        b.append("]");

        return b.toString();
    }

    static class Builder implements SchemaTarget.Builder  {
        private CryptoKeys              cryptoKeys;
        private BigInteger              id;
        /**
         * Defaults to IdentityDomain.none(), so a target built without an identity domain does not
         * hold null here.
         */
        private IdentityDomain identityDomain = IdentityDomain.none();
        private DataSourceTarget           target;

        Builder(DataSourceTarget target) {
          this.target = target;
        }

        @Override
        public SchemaTarget build() {
            return new SchemaTargetImpl(target, id, cryptoKeys, identityDomain);
        }

        @Override
        public Builder cryptoKeys(CryptoKeys cryptoKeys) {
            this.cryptoKeys = cryptoKeys;
            return this;
        }

        @Override
        public Builder id(BigInteger id) {
          this.id = id;
          return this;
        }

        @Override
        public Builder identityDomain(IdentityDomain identityDomain) {
            // A null argument resets to the none domain, which keeps build() from producing a null
            // identity domain.
            if (identityDomain == null) {
                this.identityDomain = IdentityDomain.none();
            } else {
                this.identityDomain = identityDomain;
            }
            return this;
        }

        @Override
        public Builder schema(String schema) {
            // Rebuilds the data source target with the new schema name; an earlier schemaType
            // change survives because it is already part of target.
            target = target.modify().schema(schema).build();
            return this;
        }

        @Override
        public Builder schemaType(SchemaType schemaType) {
            DataSourceTarget.Builder b = target.modify();

            // the schema type is carried by the data source target rather than by this schema target
            b.schemaType(schemaType);

            // An APEX schema type also switches the pool type to APEX_REST_PUBLIC_USER; other
            // types keep the pool type target already had.
            if (SchemaType.APEX == schemaType) {
                b.poolType(PoolType.APEX_REST_PUBLIC_USER);
            }
            target = b.build();
            return this;
        }
    }

}
