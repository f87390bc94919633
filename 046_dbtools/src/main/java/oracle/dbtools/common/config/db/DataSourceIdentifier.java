/*
 * Identifies one database data source by pool name, pool type, an optional schema with its schema
 * type, and an optional container or service, of which at most one is set. Instances are built
 * only through Builder, whose setters keep container and service exclusive, lowercase the pool
 * name and drop the schema for APEX_LISTENER pools; modify() reopens an instance as a Builder.
 * toString writes a pipe-separated text that parse reads. conf() maps the identifier to its pool's
 * Configuration and wraps it so that the identifier's service is supplied as db.servicename when
 * the pool defines a service name suffix.
 */
package oracle.dbtools.common.config.db;

import java.io.Serializable;
import java.util.Properties;

import oracle.dbtools.common.config.AsAssociativeArray;
import oracle.dbtools.common.config.ConfigurationBase;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.plugin.api.conf.Configuration;

public final class DataSourceIdentifier implements Serializable{

	private final String container;
	private final String pool;
	private final PoolType poolType;
	private final String schema;
	private final SchemaType schemaType;
	private final String service;
	
	private static final long serialVersionUID = -5705217220515111449L;

	/**
	 * Rejects a null pool or pool type, so every instance has both; schema, container and service
	 * may be null, while Builder never passes a null schemaType.
	 */
	private DataSourceIdentifier(String pool, PoolType poolType, String schema, SchemaType schemaType, String container, String service) {
		super();
		if(pool== null) throw new NullPointerException();
		if(poolType== null) throw new NullPointerException();
		this.pool = pool;
		this.poolType = poolType;
		this.schema = schema;
		this.schemaType=schemaType;
		this.container = container;
		this.service = service;
	}

	/**
	 * Looks the configuration up under poolType.poolName(pool) and returns null when confs has no
	 * entry; a non-Configuration entry makes the cast fail. Wrapping happens only when the pool's
	 * configuration defines db.serviceNameSuffix, whatever its value, and this identifier carries
	 * a service.
	 */
	public Configuration conf(Configurations confs){
		String confName = poolType.poolName(pool);
		Object o= confs.get(confName);
		if(o != null){
			String serviceNameSuffix = ((Configuration)o).get("db.serviceNameSuffix");
			if(serviceNameSuffix != null && service != null){
				// Wrap the pool configuration so that the service name overrides
				// the one from the original configuration
				o = new ServiceConfiguration((Configuration)o, service);	
			}
		}
		return (Configuration)o;
	}
	
	public String container() {
		return container;
	}

	/**
	 * Compares all six fields, the two enum fields by identity, matching the fields hashCode
	 * combines.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DataSourceIdentifier))
			return false;
		DataSourceIdentifier other = (DataSourceIdentifier) obj;
		if (container == null) {
			if (other.container != null)
				return false;
		} else if (!container.equals(other.container))
			return false;
		if (pool == null) {
			if (other.pool != null)
				return false;
		} else if (!pool.equals(other.pool))
			return false;
		if (poolType != other.poolType)
			return false;
		if (schema == null) {
			if (other.schema != null)
				return false;
		} else if (!schema.equals(other.schema))
			return false;
		if (schemaType != other.schemaType)
			return false;
		if (service == null) {
			if (other.service != null)
				return false;
		} else if (!service.equals(other.service))
			return false;
		return true;
	}

	/**
	 * Folds the same six fields as equals with the multiply-by-31 scheme, so equal identifiers
	 * hash alike and can serve as map keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((container == null) ? 0 : container.hashCode());
		result = prime * result + ((pool == null) ? 0 : pool.hashCode());
		result = prime * result + ((poolType == null) ? 0 : poolType.hashCode());
		result = prime * result + ((schema == null) ? 0 : schema.hashCode());
		result = prime * result + ((schemaType == null) ? 0 : schemaType.hashCode());
		result = prime * result + ((service == null) ? 0 : service.hashCode());
		return result;
	}

	/**
	 * Only container and schema feed the label; pool, the two types and service do not change it.
	 */
	public Properties label() {
		Properties label = Connections.getInstance().label(container,schema);
		return label;
	}

	/**
	 * Setter order matters: schema is set after poolType and schemaType after schema, so the
	 * instance's values survive the clearing those setters do; container and service cannot clash
	 * because an instance holds at most one of them.
	 */
	public Builder modify(){
		return new Builder().container(container).pool(pool).poolType(poolType).schema(schema).schemaType(schemaType).service(service);
	}

	public String pool() {
		return pool;
	}
	
	public PoolType poolType() {
		return poolType;
	}		
	
	public String schema() {
		return schema;
	}
	
	public SchemaType schemaType(){
		return this.schemaType;
	}

	public String service() {
		return service;
	}

	/**
	 * Writes prefix and schema, pool name, type token and location, separated by '|'. The prefix
	 * is '-' for APEX, '+' for ORDS, '*' for ORDS_AND_APEX and nothing for UNKNOWN; with no schema
	 * the first field is empty. For example schema hr of type ORDS, pool type ORDS_PUBLIC_USER and
	 * container cdb1 gives +hr|N|pu|:cdb1, where N is what PLSQL.poolName returns for the pool.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if(schema != null){
			if(SchemaType.APEX == schemaType){
				b.append('-');	
			}else if(SchemaType.ORDS == schemaType){
				b.append('+');	
			}else if(SchemaType.ORDS_AND_APEX == schemaType){
				b.append('*');	
			}
			b.append(schema);
		}
		b.append('|');
		// The pool field always uses the PLSQL naming whatever this identifier's pool type; the
		// type travels separately in the next field.
		String poolName= PoolType.PLSQL.poolName(pool);
		b.append(poolName);
		b.append('|');
		// PLSQL and any other type without a token leave this field empty, which parse reads back
		// as PLSQL.
		switch(poolType){
		case APEX_LISTENER:
			b.append("al");
			break;
		case APEX_REST_PUBLIC_USER:
			b.append("rt");
			break;
		case ORDS_PUBLIC_USER:
			b.append("pu");
			break;
		default:
			break;
		}
		
		b.append('|');
		// A container is written after ':' and a service after '/'; with neither, the text ends at
		// the last '|'.
		if(container != null)
		{
			b.append(':');	
			b.append(container);
		}else if(service != null){
			b.append('/');
			b.append(service);
		}
		return b.toString();
	}
	
	/**
	 * Keeps only pool, pool type and service, so identifiers differing only in schema, schema type
	 * or container give equal pool identifiers.
	 */
	DataSourceIdentifier poolIdentifier() {
		return new Builder().pool(pool).poolType(poolType).service(service).build();
	}

	
	/**
	 * Reads the four '|'-separated fields toString writes. A missing separator, nothing after the
	 * first or second '|', or a location not starting with ':' or '/' raises
	 * IllegalArgumentException. Trace: -hr|Apex|al|/svc gives schema hr of type APEX, pool apex
	 * after the builder lowercases it, type APEX_LISTENER and service svc; build then drops the
	 * schema and resets its type to UNKNOWN because the pool type is APEX_LISTENER.
	 */
	public static DataSourceIdentifier parse(String text) throws IllegalArgumentException{

		String schema=null; SchemaType schemaType= SchemaType.UNKNOWN;
		int start=0;
		int end=text.indexOf('|');
		if(end != -1) {
			// A leading '|' leaves the schema null and its type UNKNOWN.
			if(end > 0){
				schema= text.substring(start, end);
				if(schema.startsWith("*")){
					schemaType = SchemaType.ORDS_AND_APEX;
					schema=schema.substring(1);
				}else if(schema.startsWith("+")){
					schemaType = SchemaType.ORDS;
					schema=schema.substring(1);
				}else if(schema.startsWith("-")){
					schemaType = SchemaType.APEX;
					schema=schema.substring(1);
				}else{
					schemaType= SchemaType.UNKNOWN;
				}
			}
			
			start=end+1;
			if(start >= text.length()){
				throw new IllegalArgumentException(text);
			}
			
		}else{
			throw new IllegalArgumentException(text);
		}
		end=text.indexOf('|',start);
		if(end != -1 && end != 0){
		String pool= text.substring(start, end);
		start=end+1;
		if(start >= text.length()){
			throw new IllegalArgumentException(text);
		}

		end=text.indexOf('|',start);
		if(end != -1 && end != 0){
			String token= text.substring(start, end);
			// Any token other than al, rt or pu, the empty one included, yields PLSQL.
			PoolType poolType=PoolType.PLSQL;
			switch(token){
			case "al":
				poolType=PoolType.APEX_LISTENER;
				break;
			case "rt":
				poolType=PoolType.APEX_REST_PUBLIC_USER;
				break;
			case "pu":
				poolType=PoolType.ORDS_PUBLIC_USER;
				break;
			default:
				poolType=PoolType.PLSQL;
				break;
			}
			
			start=end+1;
			String service=null;
			String container=null;
			// A location is read only when at least two characters follow the third '|', so a lone
			// ':' or '/' there is ignored rather than rejected.
			if(start < (text.length()-1)){
				String token2 = text.substring(start);
				if(token2.startsWith(":")){
					container=token2.substring(1);
				}else if(token2.startsWith("/")){
					service=token2.substring(1);
				}else{
					throw new IllegalArgumentException(text);
				}

			}
			return new Builder().poolType(poolType).pool(pool).schemaType(schemaType).schema(schema).container(container).service(service).build();				
		}else{
			throw new IllegalArgumentException(text);
		}
		}else{
			throw new IllegalArgumentException(text);
		}
		
	}

	
	public interface Attributes {
		
		Attributes container(String container);
		
		Attributes pool(String pool);
		
		Attributes poolType(PoolType poolType);
		
		Attributes schema(String schema);
		
		Attributes schemaType(SchemaType schemaType);
		
		Attributes service(String service);
		
	}
	
	/**
	 * Starts with pool type PLSQL, schema type UNKNOWN and all else null; pool must be set before
	 * build, since the constructor rejects a null pool.
	 */
	public static final class Builder implements Attributes {
	
		/**
		 * Repeats the APEX_LISTENER clearing because schema or schemaType may have been set after
		 * poolType.
		 */
		public DataSourceIdentifier build() {
			if(PoolType.APEX_LISTENER == poolType){
				schemaType = SchemaType.UNKNOWN;
				schema=null;
			}
			return new DataSourceIdentifier(pool, poolType, schema, schemaType, container, service);
		}

		/**
		 * A non-null container clears any service, and service() does the reverse, so the last
		 * non-null one set wins.
		 */
		@Override
		public Builder container(String container) {
			this.container = container;
			if(container != null){
				service = null;
			}
			return this;
		}

		@Override
		public Builder pool(String pool) {
			// Lowercasing lets equals and hashCode treat Apex and APEX as the same pool.
			if(pool == null) throw new NullPointerException();
			this.pool = pool.toLowerCase();
			return this;
		}

		@Override
		public Builder poolType(PoolType poolType) {
			this.poolType = poolType;
			if(PoolType.APEX_LISTENER == poolType){
				schemaType=SchemaType.UNKNOWN;
				schema=null;
			}
			return this;
		}

		/**
		 * Clearing the schema also resets its type to UNKNOWN, so schemaType must come after
		 * schema when both are set.
		 */
		@Override
		public Builder schema(String schema) {
			this.schema = schema;
			if(schema == null){
				schemaType=SchemaType.UNKNOWN;
			}
			return this;
		}

		/**
		 * A null type is stored as UNKNOWN, which keeps schemaType non-null.
		 */
		@Override
		public Builder schemaType(SchemaType schemaType) {
			if(null == schemaType){
				schemaType=SchemaType.UNKNOWN;
			}
			this.schemaType=schemaType;
			return this;
		}
		
		@Override
		public Builder service(String service) {
			this.service = service;
			if(service != null){
				container = null;
			}
			return this;
		}
		
		/**
		 * Builds a full identifier to render it, so it throws NullPointerException when no pool
		 * has been set.
		 */
		@Override
		public String toString() {
			return build().toString();
		}

		private String container=null;
		private String pool=null;
		private PoolType poolType=PoolType.PLSQL;
		private String schema=null;
		private SchemaType schemaType=SchemaType.UNKNOWN;
		private String service=null;
	}
	
	/**
	 * Configuration view over a pool's configuration that adds the identifier's service as the
	 * db.servicename value.
	 */
	private static class ServiceConfiguration extends ConfigurationBase{

		private final String serviceName;
		private final Configuration target;
		
		private ServiceConfiguration(Configuration conf, String serviceName) {
			super();
			this.target=conf;
			this.serviceName=serviceName;
		}

		/**
		 * Passes a one-entry array of db.servicename and the service as merge's first argument and
		 * the wrapped configuration as its second; which side wins on that key is decided by
		 * merge.
		 */
		@Override
		protected AssociativeArray<String, String> values() {
			return AssociativeArrays.merge(
					AssociativeArrays.asArray(new String[] { DatabaseConstants.DB_SERVICENAME, serviceName }), 
					AsAssociativeArray.asAssociativeArray(target)); 
		}
		
		
	}
}
