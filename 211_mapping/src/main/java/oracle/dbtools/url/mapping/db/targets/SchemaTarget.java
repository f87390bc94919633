/*
 * Defines a read-only view of a schema target, made up of its data source target, crypto keys,
 * numeric id and identity domain. A builder obtained from modify() has setters that return the
 * builder, so a changed copy can be chained and built.
 */
package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.SchemaType;

/**
 * An immutable SchemaTarget.  A modified copy can be derived via {@link #modify()} and {@link SchemaTarget.Builder}.
 *
 */
public interface SchemaTarget {

    DataSourceTarget target();

    CryptoKeys cryptoKeys();

    BigInteger id();

    IdentityDomain identityDomain();

    Builder modify();

    public interface Builder {

        SchemaTarget build();

        Builder cryptoKeys(CryptoKeys cryptoKeys);

        Builder id(BigInteger id);

        Builder identityDomain(IdentityDomain identityDomain);

        Builder schemaType(SchemaType schemaType);

        Builder schema(String schema);
    }

}
