/*
 * A JDBC principal identified by a data source identifier and resolved against a set of data
 * source targets. Each call to conf(), connection() or isValid() looks the identifier up in the
 * targets again, so the principal holds no connection itself. The nested builder collects
 * identifier fields and pairs them with the same targets, and modify() starts such a builder from
 * this principal's identifier. The targets are transient and come back from the legacy target set
 * on deserialization.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.LegacyDataSourceTargets;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Names itself by its identifier, so getName() and toString() return the same text.
 */
public class JDBCPrincipalImpl implements JDBCPrincipal {

   /**
    * Builder for {@link JDBCPrincipal}s.
    */
   public static class Builder implements JDBCPrincipal.Builder {

      /**
       * Every setter below writes into this identifier builder and returns the same builder for
       * chaining.
       */
      protected Builder(DataSourceIdentifier.Builder poolIdentifer, DataSourceTargets pools) {
         this.poolIdentifier = poolIdentifer;
         this.pools = pools;
      }

      protected Builder(DataSourceTargets pools) {
         this(new DataSourceIdentifier.Builder(), pools);
      }

      @Override
      public JDBCPrincipalImpl build() {
         // Each build() creates a principal from the identifier builder's current state, so one
         // builder can produce several principals.
         return new JDBCPrincipalImpl(poolIdentifier.build(), pools);
      }

      @Override
      public JDBCPrincipalImpl.Builder container(String container) {
         poolIdentifier.container(container);
         return this;
      }

      @Override
      public Builder pool(String name) {
         poolIdentifier.pool(name);
         return this;
      }

      @Override
      public JDBCPrincipalImpl.Builder poolType(PoolType poolType) {
         poolIdentifier.poolType(poolType);
         return this;
      }

      @Override
      public Builder schema(String schema) {
         poolIdentifier.schema(schema);
         return this;
      }

      @Override
      public JDBCPrincipalImpl.Builder schema(String schema, String password) {
         poolIdentifier.schema(schema, password);
         return this;
      }

      @Override
      public JDBCPrincipalImpl.Builder schemaType(SchemaType schemaType) {
         poolIdentifier.schemaType(schemaType);
         return this;
      }

      @Override
      public JDBCPrincipalImpl.Builder service(String service) {
         poolIdentifier.service(service);
         return this;
      }

      /**
       * Transient like the principal's own targets, so a deserialized builder has null targets.
       */
      private final transient DataSourceTargets pools;

      private final DataSourceIdentifier.Builder poolIdentifier;
   }

   public JDBCPrincipalImpl(DataSourceIdentifier poolIdentifier, DataSourceTargets pools) {
      this.poolIdentifier = poolIdentifier;
      this.pools = pools;
   }

   @Override
   public Configuration conf() {
      // The target is looked up on every call rather than cached.
      final DataSourceTarget ds = pools.target(poolIdentifier);
      return ds.conf();
   }

   @Override
   public Connection connection(String proxyUser) throws SQLException {
      // A proxy user replaces the identifier's schema, so the connection is drawn for that schema
      // through the same targets; null keeps the principal's own identifier.
      DataSourceIdentifier id = poolIdentifier;
      if (proxyUser != null) {
         id = id.modify().schema(proxyUser).build();
      }

      final DataSourceTarget ds = pools.target(id);
      final Connection conn = ds.getConnection();
      return conn;
   }

   @Override
   public String getName() {
      return poolIdentifier.toString();
   }

   @Override
   public boolean isValid() {
      final DataSourceTarget ds = pools.target(poolIdentifier);
      return ds.isValid();
   }

   @Override
   public Builder modify() {
      return new Builder(poolIdentifier.modify(), pools);
   }

   @Override
   public String toString() {
      return poolIdentifier.toString();
   }

   /**
    * Restores the transient targets after default deserialization, always from the legacy target
    * set, whatever set the principal was created with.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      pools = LegacyDataSourceTargets.instance();
   }

   protected final DataSourceIdentifier poolIdentifier;

   protected transient DataSourceTargets pools;

   private static final long serialVersionUID = -3030057605109122346L;

}
