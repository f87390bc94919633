/*
 * Creates Oracle UCP pool data sources through a fluent builder obtained from a shared singleton.
 * The Builder implements the two hooks of DataSourceBuilderBase: createDataSource makes a new
 * PoolDataSourceImpl, and configure copies each supplied setting onto it. Its setter overrides
 * only call the base setter and return this typed as Builder, so chained calls keep the
 * UCP-specific type.
 */
package oracle.dbtools.ucp;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.dbtools.jdbc.DataSourceBuilderBase;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceImpl;

/**
 * Builder for UCP PoolDataSources.
 */
public class PoolDataSources {
	
	/**
	 * Builds PoolDataSource instances; each setter override returns this typed as Builder so calls
	 * can keep chaining on the subtype.
	 */
	public static class Builder extends DataSourceBuilderBase<PoolDataSource> {
		
		/**
		 * Creates a Builder instance to create PoolDataSource instances. 
		 */
		protected Builder() {}
		
		/**
		 * Each setting is applied only when non-null, so an absent value leaves the pool's own
		 * default untouched. The null check also keeps the unboxing of fastConnectionFailover from
		 * failing. An SQLException from any setter propagates to the caller.
		 */
		@Override
		protected void configure(
			PoolDataSource dataSource,
			String url,
			String user,
			String password,
			Properties properties,
			SSLContext sslContext,
			Boolean fastConnectionFailover,
			String onsConfiguration
		) throws SQLException {
			if (url != null)
				dataSource.setURL(url);
			
			if (user != null)
				dataSource.setUser(user);
			
			if (password != null)
				dataSource.setPassword(password);
			
			if (sslContext != null)
				dataSource.setSSLContext(sslContext);
			
			if (fastConnectionFailover != null)
				dataSource.setFastConnectionFailoverEnabled(fastConnectionFailover.booleanValue());
			
			if (onsConfiguration != null)
				dataSource.setONSConfiguration(onsConfiguration);
			
			if (properties != null)
				dataSource.setConnectionProperties(properties);
		}
		
        @Override
        public Builder connectionProperties(Properties connectionProperties) {
        	super.connectionProperties(connectionProperties);
        	return this;
        }
        
		@Override
		protected PoolDataSource createDataSource() {
			// Returns a new, unconfigured pool on every call, so no two built data sources share
			// state.
			return new PoolDataSourceImpl();
		}
		
        @Override
        public Builder fastConnectionFailover(Boolean enabled) {
        	super.fastConnectionFailover(enabled);
        	return this;
        }
        
        @Override
        public Builder onsConfiguration(String onsConfig) {
        	super.onsConfiguration(onsConfig);
        	return this;
        }
        
        @Override
        public Builder password(String password) {
        	super.password(password);
        	return this;
        }
        
        @Override
        public Builder serviceAlias(String serviceAlias) {
        	super.serviceAlias(serviceAlias);
        	return this;
        }
        
        @Override
        public Builder sslContext(SSLContext sslContext) {
        	super.sslContext(sslContext);
        	return this;
        }
        
        @Override
        public Builder url(String url) {
        	super.url(url);
        	return this;
        }
        
        @Override
        public Builder user(String user) {
        	super.user(user);
        	return this;
        }
	}

	/** Class instance. */
	private static final PoolDataSources INSTANCE = new PoolDataSources();
	
	/**
	 * Gets the class instance representing the default values for all configurations.
	 */
	public static PoolDataSources instance() {
		// The single shared instance; the private constructor prevents others from being made.
		return INSTANCE;
	}
	
	/**
	 * Creates an instance of the class with the default configurations. 
	 */
	private PoolDataSources() {}
	
	/**
	 * Creates new PoolDataSource builder with the default values.
	 */
	public Builder builder() throws SQLException {
		// Each call returns a fresh builder, so settings made on one builder do not carry over to
		// another.
		return new Builder();
	}
}
