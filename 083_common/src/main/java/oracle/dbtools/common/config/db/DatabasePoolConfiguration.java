package oracle.dbtools.common.config.db;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Associate a database pool with its configuration.
 * 
 * 
 */
public class DatabasePoolConfiguration implements Configuration {

	private final Configuration conf;

	private final Instant created;

	private final DataSourceIdentifier id;

	DatabasePoolConfiguration(DataSourceIdentifier id, Instant created, Configuration conf) {
		Objects.requireNonNull(id);
		Objects.requireNonNull(created);
		Objects.requireNonNull(conf);
		this.id = id;
		this.created = created;
		this.conf = conf;
	}

	/**
	 * Return the pool creation time, in UTC.
	 * 
	 * @return the pool creation time, in UTC.
	 */
	public Instant created() {
		return created;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashing come only from the wrapped configuration, so two instances with
		// different ids or creation times but equal settings compare equal.
		return conf.equals(obj);
	}

	@Override
	public String get(String name) {
		return conf.get(name);
	}

	@Override
	public String getPassword(String name) {
		return conf.getPassword(name);
	}

	@Override
	public int hashCode() {
		return conf.hashCode();
	}

	/**
	 * Return an object representing the database pool.
	 * 
	 * @return an object representing the database pool.
	 */
	public DataSourceIdentifier id() {
		return id;
	}

	/**
	 * Return a builder which wraps the current state of this
	 * <code>DatabasePoolConfiguration</code>.
	 * 
	 * @return builder which wraps the current state.
	 */
	public Builder modify() {
		// The builder starts with this instance's id, creation time and configuration, so a caller
		// changes only what it sets before build().
		return new Builder().id(id).created(created).conf(conf);
	}

	@Override
	public Iterable<String> propertyNames() {
		return conf.propertyNames();
	}

	@Override
	public String toString() {
		return "DatabasePoolConfiguration [id=" + id + ", created=" + created + ", conf=" + conf + "]";
	}

	/**
	 * Get a pool name made of the pool identifier and its creation time.
	 * 
	 * @return name that is unique
	 */
	public String uniquePoolName() {
		StringBuilder b = new StringBuilder(id().toString());
		b.append('-');
		// The creation instant keeps the name distinct when a pool with the same id is rebuilt
		// after a change.
		b.append(created());
		return b.toString();
	}

	/**
	 * Get an absolute path for the wallet folder.
	 * 
	 * @param baseWalletFolder
	 *            base wallet folder for all wallets
	 * @return wallet folder for this pool
	 */
	public Path walletFolder(Path baseWalletFolder) {
		// With no base folder there is no wallet folder, and callers get null instead of an
		// exception.
		if (baseWalletFolder == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		b.append(id.pool());
		switch (id.poolType()) {
		case PLSQL:
			b.append("_pl");
			break;
		case LOCAL:
			b.append("_lo");
			break;
		case REMOTE:
			b.append("_re");
			break;
		case APEX_LISTENER:
			b.append("_al");
			break;
		case APEX_REST_PUBLIC_USER:
			b.append("_rt");
			break;
		case ORDS_PUBLIC_USER:
			b.append("_pu");
			break;
		// Other pool types get no suffix, so the name is just the pool, any service, and the time.
		default:
			break;
		}
		if (id.service() != null) {
			b.append('_');
			b.append(id.service());
		}
		b.append('_');
		// Instant.toString gives ISO-8601 text such as 2020-01-02T03:04:05Z; colons become dashes,
		// giving 2020-01-02T03-04-05Z, so the name is usable as a folder name on Windows.
		b.append(created.toString().replace(':', '-'));
		return baseWalletFolder.resolve(b.toString());
	}

	/**
	 * Used to construct <code>DatabasePoolConfiguration</code>.
	 * 
	 * 
	 * @see DatabasePoolConfiguration
	 */
	public static class Builder {

		private Configuration conf;

		private Instant created;

		private DataSourceIdentifier id;

		private Builder() {
		}

		/**
		 * The constructor rejects a null id, creation time or configuration, so build() throws
		 * NullPointerException if any setter was skipped.
		 */
		public DatabasePoolConfiguration build() {
			return new DatabasePoolConfiguration(id, created, conf);
		}

		public Builder conf(Configuration conf) {
			this.conf = conf;
			return this;
		}

		public Builder created(Instant created) {
			this.created = created;
			return this;
		}

		public Builder id(DataSourceIdentifier id) {
			this.id = id;
			return this;
		}

	}

}
