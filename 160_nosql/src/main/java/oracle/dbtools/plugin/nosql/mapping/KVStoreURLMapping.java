/*
 * Binds one KV store configuration to a request mapper and, for each request it handles, adds the
 * store, its configuration and a target identifier built from the configuration name to the
 * request's extended service scope. Any exception raised while doing that, including while
 * obtaining the store, is turned into a TargetNotAvailableException marked as a bad configuration.
 * The nested builder recreates an equivalent mapping from a mapper and a configuration, and
 * modify() uses it to hand back an editable copy.
 */
package oracle.dbtools.plugin.nosql.mapping;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.nosql.NoSQLMessages;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingBase;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;
import oracle.kv.KVStore;

class KVStoreURLMapping extends URLMappingBase {
	private final KVStoreConfiguration conf;

	KVStoreURLMapping(RequestMapper mapper, KVStoreConfiguration conf) {
		super(mapper);
		this.conf = conf;
	}

	@Override
	public void addServices(ServletRequest request, Services.Builder extendedScope) {
		try {
			// The store is obtained before any service is added, so a failure to get it reaches
			// the catch block with nothing yet added to the scope.
			extendedScope.add(KVStore.class, conf.getStore(), DependencyConstraints.NO_CONSTRAINTS);
			extendedScope.add(KVStoreConfiguration.class, conf, DependencyConstraints.NO_CONSTRAINTS);
			extendedScope.set(URLMappingTargetIdentifier.class, new KVStoreURLMappingTargetIdentifier(conf.name()),
					DependencyConstraints.NO_CONSTRAINTS);
		} catch (Exception e) {
			// The store name and the cause's message fill the "StoreConfigurationError" text, and
			// the same message is reused as the reason keyed by the store name.
			Translatable msg = new TranslatableMessage(NoSQLMessages.class, "StoreConfigurationError", "",
					new Object[] { conf.storeName(), e.getMessage() });
			throw new TargetNotAvailableException(ServiceUnavailableError.BAD_CONFIGURATION, msg, e,
					new Reason[] { Reason.reason(conf.storeName(), msg) });
		}
	}

	@Override
	public Builder modify() {
		// Seeds a fresh builder with this mapping's mapper and configuration so a caller can
		// replace either one and build a new mapping.
		return new KVStoreURLMapping.Builder().mapper(mapper()).conf(conf);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KVStoreTarget [conf=");
		builder.append(conf);
		builder.append("]");
		return builder.toString();
	}

	static class Builder extends URLMappingBase.BuilderBase {
		/**
		 * Stays null until conf() is called, and build() passes it on unchecked.
		 */
		private KVStoreConfiguration conf;

		@Override
		public URLMapping build() {
			return new KVStoreURLMapping(mapper(), conf);
		}

		@Override
		public KVStoreURLMapping.Builder mapper(RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		KVStoreURLMapping.Builder conf(KVStoreConfiguration conf) {
			this.conf = conf;
			return this;
		}
	}
}
